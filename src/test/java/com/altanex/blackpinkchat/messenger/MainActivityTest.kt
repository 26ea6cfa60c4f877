/*
 * Checks MainActivity's behaviour beyond discussions: the background-music service and its switch,
 * the toolbar drawer with its policy and share items, the every-third-discussion rating prompt
 * with its saved answer, and hiding the keyboard on touch. The rating test first resets showRate
 * and rated, which live on the class and so are shared by every activity.
 */
package com.altanex.blackpinkchat.messenger

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Switch

import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.altanex.blackpinkchat.messenger.service.MediaService
import com.google.android.material.navigation.NavigationView

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val looper = shadowOf(Looper.getMainLooper())

    @Test
    fun musicLoopsFromTheSavedPositionAndFollowsTheSwitch() {
        val controller = launchApp()
        val activity = shadowOf(controller.get())
        // Robolectric only records the start, so the test builds and starts the service itself.
        assertEquals(MediaService::class.java.name, activity.nextStartedService.component!!.className)

        // bgMusicValue is the playback position the service resumes from, here 300 ms.
        App.bgMusicValue = 300
        val service = Robolectric.buildService(MediaService::class.java, Intent()).create().startCommand(0, 1)
        val player = service.get().mediaPlayer!!
        assertTrue(player.isLooping && player.isPlaying)
        assertEquals(300, player.currentPosition)
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(Intent(), 0, 1))
        service.destroy()
        assertEquals(300, App.bgMusicValue)

        controller.get().findViewById<Switch>(R.id.bgMusicToggle).isChecked = false
        // Turning the switch off stops the service at once. The later pause then records no
        // further stop.
        assertEquals(MediaService::class.java.name, activity.nextStoppedService.component!!.className)
        controller.pause()
        assertNull(activity.nextStoppedService)
        controller.get().findViewById<Switch>(R.id.bgMusicToggle).isChecked = true
        assertEquals(MediaService::class.java.name, activity.nextStartedService.component!!.className)
    }

    @Test
    fun toolbarOpensTheDrawerWhosePolicyAndShareItemsWork() {
        val activity = launchApp().get()
        // The drawer opens from a toolbar menu action, not a navigation icon.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.toggleNavigationDrawer, 0)
        // the host draws no frames: let the drawer's slide settle as a frame would
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        looper.idleFor(Duration.ofSeconds(1))
        // Idling first lets the slide's time pass. computeScroll then settles it, and the last
        // idle runs what that posts.
        drawer.computeScroll()
        looper.idle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))

        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        menu.performIdentifierAction(R.id.policyMenuItem, 0)
        // Both items start activities, so the recorded intents are inspected.
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("https://privacy.example/chat-policy", page.dataString)

        menu.performIdentifierAction(R.id.shareMenuItem, 0)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Black Pink Application"))
    }

    /**
     * Each round opens contact it (0, 1, 2, …) and presses back, adding one to showRate.
     */
    private fun openAndLeaveDiscussions(activity: MainActivity, count: Int) = repeat(count) {
        openContact(activity, it)
        activity.onBackPressed()
        looper.idle()
    }

    @Test
    fun everyThirdDiscussionAsksForARatingUntilTheUserRated() {
        MainActivity.showRate = 0
        MainActivity.rated = null
        var activity = openTabList("Mia", R.id.langEn)
        // Two opens leave showRate at 2, so no dialog appears. The third makes it 3 and brings the
        // prompt.
        openAndLeaveDiscussions(activity, 2)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        openContact(activity, 2)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<Button>(R.id.rateBtn).performClick()
        assertFalse(dialog.isShowing)
        // The rate button saves "Y" under rated, closes the dialog and opens a view intent.
        assertEquals("Y", activity.getSharedPreferences("kotlinsharedpreference", Context.MODE_PRIVATE).getString("rated", null))
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)

        // a new start reads the saved answer, and the prompt no longer comes
        MainActivity.rated = null
        activity = openTabList("Mia", R.id.langEn)
        assertEquals("Y", MainActivity.rated)
        // Three more opens take showRate from 3 to 6, a multiple of three, but rated is "Y". The
        // latest dialog is therefore the one already dismissed.
        openAndLeaveDiscussions(activity, 3)
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun aTouchHidesTheKeyboard() {
        val activity = launchApp().get()
        val input = activity.findViewById<EditText>(R.id.nameInput)
        input.requestFocus()
        // The shadow's current focus is set directly, so the activity sees the field as focused.
        shadowOf(activity).setCurrentFocus(input)
        looper.idle()
        val keyboard = activity.getSystemService(InputMethodManager::class.java)
        keyboard.showSoftInput(input, 0)
        assertTrue(shadowOf(keyboard).isSoftInputVisible)
        // A single down event at (10, 10) is enough to hide the soft keyboard.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        assertFalse(shadowOf(keyboard).isSoftInputVisible)
    }
}
