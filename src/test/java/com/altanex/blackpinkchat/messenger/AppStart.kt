package com.altanex.blackpinkchat.messenger

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.EditText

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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer

/** Launches the app as Android does: the launcher activity, then the MainActivity that the splash starts. */
fun launchApp(): MainActivity {
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val splashClass = Class.forName(launch.component!!.className) as Class<Activity>
    val splashController = Robolectric.buildActivity(splashClass, launch).setup()
    val splash = splashController.get()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    val main = shadowOf(splash).nextStartedActivity
    assertEquals(MainActivity::class.java.name, main.component!!.className)
    // MainActivity covers the splash, which finishes itself when paused
    splashController.pause()
    assertTrue(splash.isFinishing)
    val activity = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
    return activity
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun splashOpensTheNameScreenWithOneScenarioPerProfile() {
        val activity = launchApp()
        shadowOf(Looper.getMainLooper()).idle()

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.hostFragment) is NameFragment)
        assertNotNull(activity.findViewById<EditText>(R.id.nameInput))
        assertEquals(App.profiles.size, App.scenario!!.length())
    }
}
