/*
 * Builds a scrolling column with one inflated row per profile, showing its thumbnail, name and
 * function, and opens a DiscussionFragment in the activity's host container when a row is tapped.
 * Subclasses change what is listed and the flag passed on by overriding the two open properties.
 * profileList is read when the view is built, and newMsg is read on each tap.
 */
package com.altanex.blackpinkchat.messenger.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.altanex.blackpinkchat.messenger.App
import com.altanex.blackpinkchat.messenger.MainActivity
import com.altanex.blackpinkchat.messenger.R
import com.altanex.blackpinkchat.messenger.model.Profile

/**
 * Lists every profile; a discussion opened from here is a new message to that contact.
 */
open class ContactListFragment : Fragment() {

    /**
     * This is a getter, so App is read each time the view is built rather than once when the
     * fragment is constructed.
     */
    open val profileList: List<Profile> get() = App.profiles
    open val newMsg = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val list = LinearLayout(requireContext())
        list.orientation = LinearLayout.VERTICAL

        // The tap handler captures the row's index, not the profile, so it only names the right
        // profile while the list keeps the order it had when the rows were built.
        profileList.forEachIndexed { position, profile ->
            val item = inflater.inflate(R.layout.profile_item, list, false)
            item.findViewById<ImageView>(R.id.profileItemThumb).setImageResource(profile.thumb)
            item.findViewById<TextView>(R.id.profileItemName).text = profile.name
            item.findViewById<TextView>(R.id.profileItemFunction).text = profile.function
            item.setOnClickListener { openDiscussion(position) }
            list.addView(item)
        }

        // The result is a ScrollView whose only child is the column, the shape that the listItems
        // helper walks.
        val scrollView = ScrollView(requireContext())
        scrollView.addView(list)
        return scrollView
    }

    /**
     * The counter is raised on every open, whether or not a prompt shows. From 0, opens 3, 6 and 9
     * prompt, and a null rated counts as not rated.
     */
    private fun openDiscussion(position: Int) {
        val discussion = DiscussionFragment()
        // profileId is the row's position in profileList, not a field of the profile, so one
        // number names different profiles here and in MessageListFragment.
        discussion.arguments = bundleOf("profileId" to position, "newMsg" to newMsg)
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.hostFragment, discussion).addToBackStack(null).commit()

        // Every third discussion opened asks for a rating, until the user has rated
        MainActivity.showRate++
        if (MainActivity.showRate % 3 == 0 && MainActivity.rated != "Y") {
            (requireActivity() as MainActivity).showRateDialog()
        }
    }
}
