/*
 * Shows a two-page pager of contacts and messages, and shows an interstitial ad when the messages
 * tab is selected and the shared MainActivity.clicks counter becomes even. onCreate creates the ad
 * and starts loading it before onCreateView runs, so the tab listener can check isReady. The
 * listener callbacks reload the ad after it is hidden or fails to display, and a failed load is
 * retried after a growing delay. Tab titles, icons and the badge are set in a posted runnable.
 */
package com.altanex.blackpinkchat.messenger

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.altanex.blackpinkchat.messenger.ui.ContactListFragment
import com.altanex.blackpinkchat.messenger.ui.MessageListFragment
import com.altanex.blackpinkchat.messenger.ui.ViewPageStateAdapter
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.android.material.tabs.TabLayout

import java.util.concurrent.TimeUnit
import kotlin.math.pow

class TabListFragment : Fragment(), MaxAdListener {
    private lateinit var interstitialAd: MaxInterstitialAd
    /**
     * Counts failed loads since the last success, and is reset in onAdLoaded; it is a Double so it
     * can go straight into pow.
     */
    private var retryAttempt = 0.0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_tab_list, container, false)
        val viewPager: ViewPager = view.findViewById(R.id.viewPager)
        val adapter = ViewPageStateAdapter(childFragmentManager)

        adapter.addFragment(ContactListFragment())
        adapter.addFragment(MessageListFragment())

        viewPager.adapter = adapter
        view.findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Position 1 is the messages page, the second fragment added to the adapter.
                if(tab != null && tab.position == 1) {
                    MainActivity.clicks++
                    if(MainActivity.clicks % 2 == 0)
                        if (interstitialAd.isReady) {
                            interstitialAd.showAd()
                        }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        // setupWithViewPager rebuilds the tabs from the adapter, so the titles, icons and custom
        // view must be set after it or they would be replaced; the getTabAt(...)!! calls rely on
        // the adapter's two pages.
        view.findViewById<TabLayout>(R.id.tabLayout).post {
            view.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(
                this@TabListFragment.view?.findViewById<ViewPager>(
                    R.id.viewPager
                )
            )

            view.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.setText("Contacts")
                .setIcon(R.drawable.ic_contacts)
            view.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.setText("Messages")
                .setIcon(R.drawable.ic_msg)

            val tabBadge: View =
                LayoutInflater.from(requireContext()).inflate(R.layout.tab_item_badge, null)
            tabBadge.findViewById<TextView>(R.id.badgeNb).text = App.randomProfileNb.toString()
            view.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.setCustomView(tabBadge)
            // Only the messages tab, which carries the badge, is resized.
            setTabWidthAsWrapContent(view.findViewById<TabLayout>(R.id.tabLayout), 1)

        }


        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        interstitialAd = MaxInterstitialAd("YOUR_AD_UNIT_ID", activity)
        interstitialAd.setListener(this)
        interstitialAd.loadAd()
    }

    private fun setTabWidthAsWrapContent(tabLayout: TabLayout, tabPosition: Int) {
        // Relies on the TabLayout's first child being the LinearLayout strip with one view per
        // tab; the cast throws otherwise.
        val tabStrip = tabLayout.getChildAt(0) as LinearLayout
        val tabView = tabStrip.getChildAt(tabPosition)
        val layoutParams = tabView.layoutParams as LinearLayout.LayoutParams
        // A weight of 0 stops the strip from stretching this tab to an equal share, so
        // WRAP_CONTENT sets its width.
        layoutParams.weight = 0.0f
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
        tabView.layoutParams = layoutParams
    }

    override fun onAdLoaded(ad: MaxAd) {
        // Reset retry attempt
        retryAttempt = 0.0
    }

    /**
     * Loads the next ad as soon as this one closes, so a later even click can find one ready.
     */
    override fun onAdHidden(ad: MaxAd) {
        interstitialAd.loadAd()
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        // Example: the first failure waits 2 s, the third waits 8 s, and from the sixth onward
        // each waits 64 s.
        retryAttempt++
        // Exponential backoff, capped at 2^6 seconds
        val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(Math.min(6.0, retryAttempt))
            .toLong())

        // Handler() binds to the current thread's looper, so the retry runs on the thread that
        // received this callback.
        Handler().postDelayed(
            { interstitialAd.loadAd() },
            delayMillis
        )
    }

    override fun onAdClicked(ad: MaxAd?) {
    }

    override fun onAdDisplayed(ad: MaxAd?) {
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        interstitialAd.loadAd()
    }


}
