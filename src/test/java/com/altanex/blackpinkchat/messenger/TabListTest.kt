/*
 * Checks that the name screen leads to the tab list with the entered name and language. It covers
 * the Contacts and Messages tabs listing App.profiles and App.newMsgProfiles, the badge count, and
 * back staying on the tab list. It also checks that an empty name keeps the default and that
 * tapping a contact opens its discussion.
 */
package com.altanex.blackpinkchat.messenger

import android.widget.TextView

import com.google.android.material.tabs.TabLayout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TabListTest {

    /**
     * Reads each row's name text on a page, in row order.
     */
    private fun names(activity: MainActivity, page: Int) =
        listItems(activity, page).map { it.findViewById<TextView>(R.id.profileItemName).text.toString() }

    @Test
    fun nameAndLanguageLeadToTheContactsAndMessagesTabs() {
        val activity = openTabList("Mia", R.id.langFr)
        assertEquals("Mia", App.username)
        assertEquals(App.Lang.FR, App.lang)

        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals("Contacts", tabs.getTabAt(0)!!.text)
        assertEquals(App.profiles.map { it.name }, names(activity, 0))
        assertEquals("Messages", tabs.getTabAt(1)!!.text)
        assertEquals(App.newMsgProfiles.map { it.name }, names(activity, 1))
        assertEquals(App.randomProfileNb.toString(), activity.findViewById<TextView>(R.id.badgeNb).text)

        // back on the tab list sends the app to the background instead of closing it
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.hostFragment) is TabListFragment)
    }

    @Test
    fun anEmptyNameKeepsSweetie() {
        // Set beforehand, so the check does not depend on what an earlier test left in App.
        App.username = "Sweetie"
        openTabList("", R.id.langEn)
        assertEquals("Sweetie", App.username)
        assertEquals(App.Lang.EN, App.lang)
    }

    @Test
    fun tappingAContactOpensItsDiscussion() {
        val activity = openTabList("Mia", R.id.langEn)
        openContact(activity, 2)
        // Tapping row 2 opens the discussion whose header shows profile 2's name.
        assertEquals(App.profiles[2].name, activity.findViewById<TextView>(R.id.profileName).text)
    }
}
