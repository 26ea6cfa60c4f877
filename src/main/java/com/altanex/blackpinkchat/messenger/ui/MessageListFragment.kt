package com.altanex.blackpinkchat.messenger.ui

import com.altanex.blackpinkchat.messenger.App
import com.altanex.blackpinkchat.messenger.model.Profile

/**
 * Lists the profiles that sent a new message; DiscussionFragment then reads App.newMsgProfiles.
 */
class MessageListFragment : ContactListFragment() {

    override val profileList: List<Profile> get() = App.newMsgProfiles
    /**
     * Rows come from App.newMsgProfiles, and the discussions open with newMsg false.
     */
    override val newMsg = false
}
