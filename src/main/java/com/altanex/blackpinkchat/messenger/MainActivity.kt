/*
 * Hosts the chat screens under a toolbar and a navigation drawer, starting with NameFragment in
 * hostFragment. The drawer opens links in a Custom Tab or a share chooser. The rate dialog writes
 * the same "rated" preference that SplashScreenActivity reads at launch. Background music runs in
 * MediaService: App.bgMusicEnabled, set by the switch, decides whether onPause and onResume stop
 * and restart it, while onDestroy always stops it. Any touch hides the soft keyboard before the
 * event is dispatched.
 */
package com.altanex.blackpinkchat.messenger

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.Switch

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.altanex.blackpinkchat.messenger.service.MediaService
import com.altanex.blackpinkchat.messenger.ui.NameFragment
import com.google.android.material.navigation.NavigationView

class MainActivity : AppCompatActivity() {

    private lateinit var musicServiceIntent: Intent
    private lateinit var browserIntent: CustomTabsIntent
    /**
     * Must match the file name SplashScreenActivity uses, or the rated flag written here would not
     * be seen at the next launch.
     */
    private val sharedPrefFile = "kotlinsharedpreference"

    /**
     * Process-wide values; showRate and clicks start at 0, and rated holds the saved "Y" or "N",
     * or null when nothing had been saved before this launch.
     */
    companion object {
        var showRate = 0
        var clicks = 0
        var rated: String? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Only below API 23 are the status and navigation bars painted this fixed grey.
        if (Build.VERSION.SDK_INT < 23) {
            window.statusBarColor = Color.parseColor("#747474")
            window.navigationBarColor = Color.parseColor("#747474")
        }
        setContentView(R.layout.activity_main)

        // One Custom Tab intent, with a primary-colour toolbar and a URL bar that hides on scroll,
        // is reused for every link this activity opens.
        browserIntent = CustomTabsIntent.Builder().setToolbarColor(
            ContextCompat.getColor(
                this, R.color.colorPrimary
            )
        ).enableUrlBarHiding().build()

        initAds()
        // Assigns the lateinit musicServiceIntent, which the switch listener and the lifecycle
        // methods read, and starts the music service.
        initMusicBg()

        val navView: NavigationView = findViewById(R.id.nav_view)

        // Each branch closes the drawer before handing off to the browser tab or the share
        // chooser.
        navView.setNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.appsMenuItem -> {
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)

                    browserIntent.launchUrl(
                        this,
                        "https://play.google.com/store/apps/developer?id=Example+Studio".toUri()
                    )
                }
                R.id.policyMenuItem -> {
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                    browserIntent.launchUrl(
                        this,
                        "https://privacy.example/chat-policy".toUri()
                    )
                }
                R.id.rateMenuItem -> {
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                    browserIntent.launchUrl(
                        this,
                        "https://play.google.com/store/apps/details?id=com.example.chatapp".toUri()
                    )
                }
                R.id.shareMenuItem -> {
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Black Pink")
                    shareIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "Black Pink Application\nhttps://play.google.com/store/apps/details?id=com.example.chatapp"
                    )
                    startActivity(Intent.createChooser(shareIntent, "Share Black Pink"))
                }
            }
            // Returning false leaves the tapped item unmarked as selected in the drawer.
            return@setNavigationItemSelectedListener false
        }

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        // Only the toggle item opens the drawer, but every toolbar item click is reported as
        // handled.
        toolbar.setOnMenuItemClickListener { menuItem ->
            if (menuItem.itemId == R.id.toggleNavigationDrawer) {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
            }
            return@setOnMenuItemClickListener true
        }


        // The flag is stored along with the start or stop, so onPause and onResume follow the
        // user's choice from then on.
        findViewById<Switch>(R.id.bgMusicToggle).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                App.bgMusicEnabled = true
                startService(musicServiceIntent)
            } else {
                App.bgMusicEnabled = false
                stopService(musicServiceIntent)
            }
        }

        // set NameFragment
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // replace removes whatever fragment the container holds, so a recreated activity does not
        // end up with two fragments in hostFragment.
        fragmentTransaction.replace(R.id.hostFragment, NameFragment())
        fragmentTransaction.commit()
    }

    /**
     * The dialog is not cancelable, so it closes only through its two buttons. The inflated layout
     * must contain rateBtn and notNowBtn; a null lookup assigned to the non-null Button
     * declarations throws.
     */
    fun showRateDialog() {
        val promptView = layoutInflater.inflate(R.layout.layout_rate_app, null)
        val dialogBuilder = AlertDialog.Builder(this)

        dialogBuilder.setView(promptView)
        val alertDialog = dialogBuilder.setCancelable(false).create()
        val rateBtn: Button = promptView.findViewById(R.id.rateBtn)
        val notNowBtn: Button = promptView.findViewById(R.id.notNowBtn)

        // Rating records "Y" both in preferences, for later launches, and in the companion rated,
        // for this process, then opens the store page and dismisses the dialog.
        rateBtn.setOnClickListener { v ->
            val sharedPreferences = this.getSharedPreferences(sharedPrefFile, MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.apply {
                putString("rated", "Y")
            }.apply()
            editor.commit()
            rated = "Y"
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            browserIntent.launchUrl(this, "https://play.google.com/store/apps/details?id=com.example.chatapp".toUri())
            alertDialog.dismiss()
        }

        notNowBtn.setOnClickListener { v ->
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    /**
     * With TabListFragment in the host, back sends the whole task to the background and the
     * activity stays alive; any other fragment gets the default back handling.
     */
    override fun onBackPressed() {
        val fragmentInHost = supportFragmentManager.findFragmentById(R.id.hostFragment) as Fragment
        if (fragmentInHost is TabListFragment) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed()
        }
    }

    private fun initAds() {
    }

    private fun initMusicBg() {
        musicServiceIntent = Intent(this, MediaService::class.java)
        startService(musicServiceIntent)
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume: music stops when the activity leaves the foreground and restarts
        // on return, but only while the switch is on.
        if (App.bgMusicEnabled) stopService(musicServiceIntent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopped whatever the flag says, so the service does not keep running once the activity
        // is gone.
        stopService(musicServiceIntent)
    }

    override fun onResume() {
        super.onResume()
        if (App.bgMusicEnabled) startService(musicServiceIntent)
    }

    /**
     * A touch anywhere hides the soft keyboard while some view has focus, then the event is
     * dispatched as usual, so taps still reach their views.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }
}
