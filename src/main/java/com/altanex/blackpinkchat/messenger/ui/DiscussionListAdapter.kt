/*
 * Binds discussion messages to a RecyclerView. It picks the incoming or outgoing bubble layout
 * from each message's type, then fills in the text and the HH:mm time, plus the sender's thumbnail
 * for incoming messages only.
 */
package com.altanex.blackpinkchat.messenger.ui

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.altanex.blackpinkchat.messenger.App
import com.altanex.blackpinkchat.messenger.R
import com.altanex.blackpinkchat.messenger.model.DiscussionMessage

import java.text.SimpleDateFormat
import java.util.Locale

class DiscussionListAdapter(private val activity: Activity, private val discussionList: List<DiscussionMessage>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * The view type is the enum's ordinal, and onCreateViewHolder compares that int with
     * INCOMING_MSG's ordinal. Any other type gets the outgoing layout.
     */
    override fun getItemViewType(position: Int): Int = discussionList[position].type.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == App.MsgType.INCOMING_MSG.ordinal) R.layout.incoming_msg_item else R.layout.outgoing_msg_item
        // This is an anonymous holder, so views are looked up with findViewById on every bind
        // rather than cached.
        return object : RecyclerView.ViewHolder(activity.layoutInflater.inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = discussionList[position]
        holder.itemView.findViewById<TextView>(R.id.msgText).text = message.text
        holder.itemView.findViewById<TextView>(R.id.msgTime).text = timeFormat.format(message.time)
        if (message.type == App.MsgType.INCOMING_MSG) {
            holder.itemView.findViewById<ImageView>(R.id.msgThumb).setImageResource(message.thumb)
        }
    }

    /**
     * The list is held by reference, not copied, so changes made by the caller show up after the
     * adapter is notified.
     */
    override fun getItemCount(): Int = discussionList.size
}
