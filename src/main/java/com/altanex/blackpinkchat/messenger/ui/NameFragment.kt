/*
 * Shows the name and language screen. Its start button stores the trimmed name and the chosen
 * language in App, then swaps the host container to the tab list.
 */
package com.altanex.blackpinkchat.messenger.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import com.altanex.blackpinkchat.messenger.App
import com.altanex.blackpinkchat.messenger.R
import com.altanex.blackpinkchat.messenger.TabListFragment

class NameFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_name, container, false)

        view.findViewById<Button>(R.id.startBtn).setOnClickListener {
            // An empty name keeps the default username
            val name = view.findViewById<EditText>(R.id.nameInput).text.toString().trim()
            // Trimming comes first, so a name made only of spaces also keeps the default.
            if (name.isNotEmpty()) App.username = name

            // When no button is checked, checkedRadioButtonId is -1, which falls to English like
            // any unknown id.
            App.lang = when (view.findViewById<RadioGroup>(R.id.langGroup).checkedRadioButtonId) {
                R.id.langFr -> App.Lang.FR
                R.id.langAr -> App.Lang.AR
                else -> App.Lang.EN
            }

            // Not on the back stack: back on the tab list sends the app to the background
            parentFragmentManager.beginTransaction().replace(R.id.hostFragment, TabListFragment()).commit()
        }
        return view
    }
}
