/*
 * Provides Robolectric helpers that start the app as the launcher does and drive it to the name
 * screen, the tab list and a discussion, plus a check of the first screen. launchApp comes first
 * in every flow. The other helpers idle the main looper after each click because fragment commits
 * run asynchronously.
 */
package com.altanex.blackpinkchat.messenger

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.ScrollView

import androidx.core.view.children
import androidx.viewpager.widget.ViewPager

import com.altanex.blackpinkchat.messenger.ui.DiscussionFragment
import com.altanex.blackpinkchat.messenger.ui.NameFragment

import java.io.File
import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer

/** Launches the app as Android does: the launcher activity, then the MainActivity that the splash starts. */
fun launchApp(): ActivityController<MainActivity> {
    // Every player created in the test gets a 1000 ms clip with no preparation delay, so the app's
    // players can prepare and play.
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val splashClass = Class.forName(launch.component!!.className) as Class<Activity>
    val splashController = Robolectric.buildActivity(splashClass, launch).setup()
    val splash = splashController.get()
    // Advances virtual time by one second, long enough for the splash to have started
    // MainActivity.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    val main = shadowOf(splash).nextStartedActivity
    assertEquals(MainActivity::class.java.name, main.component!!.className)
    // MainActivity covers the splash, which finishes itself when paused
    splashController.pause()
    assertTrue(splash.isFinishing)
    // Robolectric only records started activities, so the recorded intent is replayed into a fresh
    // controller.
    return Robolectric.buildActivity(MainActivity::class.java, main).setup()
}

/** Goes on from the name screen with this name and language. */
fun openTabList(name: String, langButton: Int): MainActivity {
    val activity = launchApp().get()
    activity.findViewById<EditText>(R.id.nameInput).setText(name)
    activity.findViewById<RadioButton>(langButton).isChecked = true
    activity.findViewById<Button>(R.id.startBtn).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}

/** The items of the tab list's page at this position, pages being laid out from left to right. */
fun listItems(activity: MainActivity, page: Int): List<View> {
    // Sorting by left edge gives page order, whatever order the pager added its views in.
    val pages = activity.findViewById<ViewPager>(R.id.viewPager).children.sortedBy { it.left }.toList()
    // Assumes each page is a ScrollView whose first child holds the rows, as ContactListFragment
    // builds it.
    return ((pages[page] as ScrollView).getChildAt(0) as ViewGroup).children.toList()
}

/** Taps the contact at this position and returns the discussion it opens. */
fun openContact(activity: MainActivity, position: Int): DiscussionFragment {
    listItems(activity, 0)[position].performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return activity.supportFragmentManager.findFragmentById(R.id.hostFragment) as DiscussionFragment
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun splashOpensTheNameScreenWithOneScenarioPerProfile() {
        val activity = launchApp().get()
        shadowOf(Looper.getMainLooper()).idle()

        val root = activity.window.decorView
        // Renders the window into a bitmap and writes it out for inspection. Native graphics mode
        // makes the pixels real.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.hostFragment) is NameFragment)
        assertNotNull(activity.findViewById<EditText>(R.id.nameInput))
        // The scenario holds one top-level node per profile, which the discussion tests index by
        // profile position.
        assertEquals(App.profiles.size, App.scenario!!.length())
    }
}
