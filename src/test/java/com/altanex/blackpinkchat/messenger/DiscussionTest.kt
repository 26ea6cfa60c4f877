/*
 * Plays scenarios through the discussion UI and checks each message against the scenario JSON.
 * receive steps virtual time so incoming lines arrive one a second after a half-second pause. The
 * first test follows the first answer at each node until a node has no children, then checks the
 * end toast and the leave link. The second test uses French lines, a failed ad load and the back
 * arrow.
 */
package com.altanex.blackpinkchat.messenger

import android.os.Looper
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.altanex.blackpinkchat.messenger.ui.DiscussionFragment

import java.time.Duration

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DiscussionTest {
    private val looper = shadowOf(Looper.getMainLooper())

    /** Lets the node's lines arrive, one a second after a pause, and checks each with the bip. */
    private fun receive(discussion: DiscussionFragment, lines: List<String>, send: ImageButton) {
        // Sizes are counted from before the exchange, so earlier messages don't matter. Each new
        // line is expected at index 0, the newest first.
        val before = discussion.discussionList.size
        looper.idleFor(Duration.ofMillis(500))
        for ((i, line) in lines.withIndex()) {
            assertFalse(send.isEnabled)
            looper.idleFor(Duration.ofSeconds(1))
            assertEquals(before + i + 1, discussion.discussionList.size)
            // The username placeholder is replaced by the name entered in openTabList before
            // comparing.
            assertEquals(line.replace("\${username}", "Mia"), discussion.discussionList[0].text)
            assertEquals(App.MsgType.INCOMING_MSG, discussion.discussionList[0].type)
        }
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(discussion.mediaPlayer).state)
        assertTrue(send.isEnabled)
    }

    /**
     * Reads a node's string array under a key such as ask, ask_fr or answer.
     */
    private fun lines(node: JSONObject, tag: String) =
        node.getJSONArray(tag).let { array -> (0 until array.length()).map { array.getString(it) } }

    @Test
    fun scenarioPlaysThroughTheChosenAnswersToItsEnd() {
        val activity = openTabList("Mia", R.id.langEn)
        val discussion = openContact(activity, 0)
        val send = activity.findViewById<ImageButton>(R.id.discussionSend)
        var node = App.scenario!!.getJSONObject(0)
        receive(discussion, lines(node, "ask"), send)

        // A node's first two children fill the two choices of the dialog. The reply to the first
        // choice is that child's own first child.
        while (node.has("children")) {
            send.performClick()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            val first = node.getJSONArray("children").getJSONObject(0)
            val second = node.getJSONArray("children").getJSONObject(1)
            assertEquals(lines(first, "answer")[0], dialog.findViewById<TextView>(R.id.fchoiceText).text)
            assertEquals(lines(second, "answer")[0], dialog.findViewById<TextView>(R.id.schoiceText).text)

            // The chosen answer is added at once as an outgoing message, before any reply arrives.
            dialog.findViewById<LinearLayout>(R.id.fchoice).performClick()
            assertEquals(lines(first, "answer")[0], discussion.discussionList[0].text)
            assertEquals(App.MsgType.OUTGOING_MSG, discussion.discussionList[0].type)
            node = first.getJSONArray("children").getJSONObject(0)
            receive(discussion, lines(node, "ask"), send)
        }
        // Idling lets the RecyclerView lay out, so position 0 has a holder showing the newest
        // message.
        looper.idle()
        val shown = activity.findViewById<RecyclerView>(R.id.discussionListView).findViewHolderForAdapterPosition(0)!!
        assertEquals(discussion.discussionList[0].text, shown.itemView.findViewById<TextView>(R.id.msgText).text)

        // With no node left, send shows the end toast instead of a choice dialog.
        send.performClick()
        assertEquals("Your discussion has ended!", ShadowToast.getTextOfLatestToast())
        val leave = activity.findViewById<TextView>(R.id.leaveDiscussion)
        assertEquals("Leave discussion", leave.text)
        leave.performClick()
        looper.idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.hostFragment) is TabListFragment)
    }

    @Test
    fun frenchLinesShowAndTheBackArrowLeavesThroughTheInterstitial() {
        val activity = openTabList("Mia", R.id.langFr)
        val discussion = openContact(activity, 1)
        // a failed ad load keeps the discussion open
        discussion.onAdLoadFailed("YOUR_AD_UNIT_ID", null)
        looper.idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.hostFragment) is DiscussionFragment)
        // Profile 1's first node is read from ask_fr because French was chosen.
        receive(discussion, lines(App.scenario!!.getJSONObject(1), "ask_fr"), activity.findViewById(R.id.discussionSend))

        // The goBack button leaves the discussion, and the host ends on the tab list once the
        // looper has run.
        activity.findViewById<ImageButton>(R.id.goBack).performClick()
        looper.idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.hostFragment) is TabListFragment)
    }
}
