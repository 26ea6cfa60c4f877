/*
 * Runs a scripted chat screen for one profile. A JSON scenario node supplies the contact's lines,
 * which are posted one per second after an initial 1.5 s delay. It also offers two answer choices,
 * and picking one moves the scenario to that choice's first child. Messages live in one list
 * shared with the adapter, with the newest at index 0 under a reversed layout. Send and back stay
 * disabled while incoming lines are posted. Leaving shows an interstitial when one is ready, and
 * the ad's hide or fail callbacks then perform the back navigation.
 */
package com.altanex.blackpinkchat.messenger.ui

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.altanex.blackpinkchat.messenger.App
import com.altanex.blackpinkchat.messenger.R
import com.altanex.blackpinkchat.messenger.model.DiscussionMessage
import com.altanex.blackpinkchat.messenger.model.Profile
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd

import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlin.math.pow

import org.json.JSONObject

class DiscussionFragment : Fragment(), MaxAdListener {

    /**
     * The key is chosen once, when the fragment is built, from App.lang; anything other than EN or
     * FR falls to the Arabic key. answerTag below follows the same rule.
     */
    val askTag = if (App.lang == App.Lang.EN) "ask" else if (App.lang == App.Lang.FR) "ask_fr" else "ask_ar"
    val answerTag = if (App.lang == App.Lang.EN) "answer" else if (App.lang == App.Lang.FR) "answer_fr" else "answer_ar"
    /**
     * The newest message is always inserted at index 0, so list order is newest first.
     */
    var discussionList = ArrayList<DiscussionMessage>()
    /**
     * Current scenario node; each answer choice replaces it with a deeper node.
     */
    private var scenario: JSONObject? = null
    /**
     * Set in onCreate, which runs before onCreateView, so the click handlers there can use it.
     */
    private lateinit var interstitialAd: MaxInterstitialAd

    /**
     * Created in onCreateView and released and cleared in onDestroyView.
     */
    var mediaPlayer: MediaPlayer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.discussion_fragment, container, false)

        // Both buttons stay disabled until getAsk has posted its last line.
        rootView.findViewById<ImageButton>(R.id.discussionSend).isEnabled = false
        rootView.findViewById<ImageButton>(R.id.goBack).isEnabled = false

        // Both arguments are required; a missing bundle throws here.
        val profileId = arguments!!.getInt("profileId")
        val newMsg = arguments!!.getBoolean("newMsg")

        // profileId indexes this list and also App.scenario, so the two must line up entry for
        // entry.
        val usedProfileList = if (newMsg) App.profiles else App.newMsgProfiles

        val profileName: TextView = rootView.findViewById(R.id.profileName)
        profileName.text = usedProfileList[profileId].name

        val profileFunction: TextView = rootView.findViewById(R.id.profileFunction)
        profileFunction.text = usedProfileList[profileId].function

        val thumbView = rootView.findViewById<ImageView>(R.id.discussionThumb)
        thumbView.setImageResource(usedProfileList[profileId].thumb)



        rootView.findViewById<ImageButton>(R.id.goBack).setOnClickListener {
            // With an ad ready, closing it leaves the screen; without one, back leaves at once.
            if (interstitialAd.isReady()) {
                interstitialAd.showAd()
            } else {
                activity?.onBackPressed()
            }
        }


        val adapter = DiscussionListAdapter(requireActivity(), discussionList)

        val llm = LinearLayoutManager(requireContext())

        // Reversed layout with inserts at 0 keeps the newest message at the bottom, and
        // scrollToPosition(0) brings it into view.
        llm.reverseLayout = true

        rootView.findViewById<RecyclerView>(R.id.discussionListView).layoutManager = llm

        rootView.findViewById<RecyclerView>(R.id.discussionListView).adapter = adapter

        // If App.scenario is null, this stays null and the !! on the next line throws.
        scenario = App.scenario?.getJSONObject(profileId)

        // Without an ask key, getAsk never runs, so nothing here re-enables send or back.
        if (scenario!!.has(askTag)) {
            getAsk(usedProfileList, profileId, adapter, llm, rootView)
        }

        adapter.notifyItemInserted(0)

        llm.scrollToPosition(0)

        rootView.findViewById<ImageButton>(R.id.discussionSend).setOnClickListener {
            // A node with children still has answers to offer; a node without them ends the
            // discussion.
            if (scenario!!.has("children")) {
                val view = layoutInflater.inflate(R.layout.answer_choice, null)
                val answerChoice = AlertDialog.Builder(activity).setView(view).create()

                // Only the first two children are read, and each shows the first string of its
                // answer array.
                val fopt = scenario!!.getJSONArray("children").getJSONObject(0)
                if (fopt.has(answerTag)) {
                    view.findViewById<TextView>(R.id.fchoiceText).text = fopt.getJSONArray(answerTag).getString(0)
                }

                val sopt = scenario!!.getJSONArray("children").getJSONObject(1)
                if (sopt.has(answerTag)) {
                    view.findViewById<TextView>(R.id.schoiceText).text = sopt.getJSONArray(answerTag).getString(0)
                }

                view.findViewById<LinearLayout>(R.id.fchoice).setOnClickListener {
                    // Disabled at once so a second tap cannot add another answer before getAsk
                    // finishes.
                    rootView.findViewById<ImageButton>(R.id.discussionSend).isEnabled = false
                    // The literal "${username}" placeholder is replaced, so "Hi ${username}" with
                    // username Sam becomes "Hi Sam".
                    discussionList.add(0, DiscussionMessage(Calendar.getInstance().time, fopt.getJSONArray(answerTag).getString(0).replace("\${username}", App.username), App.MsgType.OUTGOING_MSG))
                    adapter.notifyItemInserted(0)
                    llm.scrollToPosition(0)
                    // Moves to the chosen option's first child, whose ask lines getAsk posts next.
                    scenario = fopt.getJSONArray("children").getJSONObject(0)
                    getAsk(usedProfileList, profileId, adapter, llm, rootView)
                    answerChoice.dismiss()
                }

                view.findViewById<LinearLayout>(R.id.schoice).setOnClickListener {
                    rootView.findViewById<ImageButton>(R.id.discussionSend).isEnabled = false
                    discussionList.add(0, DiscussionMessage(Calendar.getInstance().time, sopt.getJSONArray(answerTag).getString(0).replace("\${username}", App.username), App.MsgType.OUTGOING_MSG))
                    adapter.notifyItemInserted(0)
                    llm.scrollToPosition(0)
                    scenario = sopt.getJSONArray("children").getJSONObject(0)
                    getAsk(usedProfileList, profileId, adapter, llm, rootView)
                    answerChoice.dismiss()
                }

                answerChoice.show()
            } else {
                // End of the script: the leave label becomes an exit that follows the same
                // ad-or-back rule as goBack.
                Toast.makeText(activity, "Your discussion has ended!", Toast.LENGTH_SHORT).show()
                rootView.findViewById<TextView>(R.id.leaveDiscussion).text = "Leave discussion"
                rootView.findViewById<TextView>(R.id.leaveDiscussion).setTextColor(Color.parseColor("#f8ad00"))
                rootView.findViewById<TextView>(R.id.leaveDiscussion).setOnClickListener {
                    if (interstitialAd.isReady()) {
                        interstitialAd.showAd()
                    } else {
                        activity?.onBackPressed()
                    }
                }
            }
        }

        // The beep sound reused for every incoming line.
        mediaPlayer = MediaPlayer.create(activity, R.raw.bip)
        mediaPlayer!!.setVolume(50.0f, 50.0f)


        val img = rootView.findViewById<ImageView>(R.id.writingImg)
        // The writing image's drawable must be an AnimationDrawable or this cast throws; stopping
        // first makes start begin from the first frame.
        val wAnim = img.drawable as AnimationDrawable
        if (wAnim.isRunning) {
            wAnim.stop()
        }
        wAnim.start()

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The banner loads once the view exists.
        view.findViewById<MaxAdView>(R.id.bannerApplovin).loadAd()
    }

    /**
     * Posts the current node's ask lines as incoming messages and re-enables send and back after
     * the last one. The array is captured at call time, and the counter i lives in the closure
     * across posts. For three lines, they appear at about 1.5 s, 2.5 s and 3.5 s, and the controls
     * unlock with the third.
     */
    private fun getAsk(usedProfileList: List<Profile>, profileId: Int, adapter: DiscussionListAdapter, llm: LinearLayoutManager, rootView: View) {

        val myAsk = scenario!!.getJSONArray(askTag)
        var i = 0
        // The no-argument Handler uses the calling thread's looper, which is the UI thread here,
        // so the posted runnables may touch views.
        val handler = Handler()

        // Posts the incoming messages one by one, then re-enables the controls
        handler.postDelayed({
            val postasks = object : Runnable {

                override fun run() {
                    rootView.findViewById<ImageView>(R.id.writingImg).visibility = View.VISIBLE
                    rootView.findViewById<ImageButton>(R.id.discussionSend).isEnabled = false
                    rootView.findViewById<ImageButton>(R.id.goBack).isEnabled = false

                    // Each line is tagged with the profile's thumbnail for the incoming bubble.
                    discussionList.add(0, DiscussionMessage(Calendar.getInstance().time, myAsk.getString(i).replace("\${username}", App.username), App.MsgType.INCOMING_MSG, usedProfileList[profileId].thumb))
                    adapter.notifyItemInserted(0)
                    llm.scrollToPosition(0)

                    // The switch is read at each post, so toggling it mid-sequence affects only
                    // later lines.
                    if (rootView.findViewById<Switch>(R.id.bipMediaEnabled).isChecked) {
                        mediaPlayer?.start()
                    }
                    i++
                    if (i < myAsk.length()) handler.postDelayed(this, 1000)
                    else {
                        rootView.findViewById<ImageView>(R.id.writingImg).visibility = View.GONE
                        rootView.findViewById<ImageButton>(R.id.discussionSend).isEnabled = true
                        rootView.findViewById<ImageButton>(R.id.goBack).isEnabled = true
                    }
                }
            }
            postasks.run()
        }, 1500)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        interstitialAd = MaxInterstitialAd("YOUR_AD_UNIT_ID", activity)
        // With this fragment as listener, the callbacks below drive both reloading and leaving the
        // screen.
        interstitialAd.setListener(this)
        interstitialAd.loadAd()
    }

    override fun onAdLoaded(ad: MaxAd?) {
        // Reset retry attempt
        retryAttempt = 0.0
    }


    override fun onAdDisplayed(ad: MaxAd?) {}

    /**
     * A new ad is loaded for the next exit; closing this one then leaves the screen.
     */
    override fun onAdHidden(ad: MaxAd?) {
        interstitialAd.loadAd()
        // Closing the interstitial is what leaves the screen when an ad was shown.
        activity?.onBackPressed()
    }

    override fun onAdClicked(ad: MaxAd?) {}

    /**
     * The delay is 2 to the power of min(6, attempts) seconds: the first failure waits 2 s, the
     * third 8 s, and the sixth and later 64 s.
     */
    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        // Interstitial ad failed to load
        // Retry with exponentially higher delays, up to 64 seconds
        retryAttempt++
        val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(Math.min(6.0, retryAttempt)).toLong())

        Handler().postDelayed({ interstitialAd.loadAd() }, delayMillis)
    }

    /**
     * Even when the ad cannot be shown, the screen is left so the exit still happens.
     */
    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        interstitialAd.loadAd()
        activity?.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The field is cleared after release, so the delayed posts' mediaPlayer?.start() does
        // nothing afterwards.
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * Held as a Double so it feeds pow directly; onAdLoaded resets it to zero.
     */
    private var retryAttempt = 0.0
}
