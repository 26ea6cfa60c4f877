/*
 * Plays a raw audio resource on a loop as a started, unbound service. It resumes from
 * App.bgMusicValue and saves the position back there when destroyed, so the next start continues
 * where playback stopped.
 */
package com.altanex.blackpinkchat.messenger.service

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.IBinder

import com.altanex.blackpinkchat.messenger.App
import com.altanex.blackpinkchat.messenger.R

class MediaService : Service() {

    var mediaPlayer: MediaPlayer? = null

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        mediaPlayer = MediaPlayer.create(this, R.raw.slowmotion)
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        mediaPlayer!!.setLooping(true)
        mediaPlayer!!.setVolume(50F, 50F)
        // A value of 0 means no saved position, so playback starts from the beginning.
        if(App.bgMusicValue > 0)
            mediaPlayer?.seekTo(App.bgMusicValue)
        mediaPlayer!!.start()
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        App.bgMusicValue = mediaPlayer!!.currentPosition
        mediaPlayer!!.release()
    }
}
