/*
 * Holds one chat message: when it was sent, its text, its App.MsgType and a thumb int. The
 * no-argument constructor stamps the current time and makes an empty incoming message.
 */
package com.altanex.blackpinkchat.messenger.model

import com.altanex.blackpinkchat.messenger.App

import java.util.Calendar
import java.util.Date

class DiscussionMessage {

    constructor() {
        time = Calendar.getInstance().time
        text = ""
        type = App.MsgType.INCOMING_MSG
    }

    /**
     * thumb defaults to 0 when it is left out.
     */
    constructor(time: Date, text: String, type: App.MsgType, thumb: Int = 0) {
        this.time = time
        this.text = text
        this.thumb = thumb
        this.type = type
    }

    var time: Date = Calendar.getInstance().time
    var text: String = ""
    var thumb: Int = 0
    var type: App.MsgType = App.MsgType.INCOMING_MSG
}
