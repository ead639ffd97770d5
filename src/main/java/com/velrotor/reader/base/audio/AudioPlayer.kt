package com.velrotor.reader.base.audio

import android.media.MediaPlayer
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.mvvm.core.DialogHelper

/**
 * The app's audio: the narrations of the stored issues (the library), the playlist kept in
 * AudioPreferences, and playback on Android's MediaPlayer. The status callbacks hear what starts,
 * stops and leaves the playlist.
 */
object AudioPlayer {
    private val callbacks = mutableListOf<AudioPlayerStatusCallback>()
    private var player: MediaPlayer? = null
    private var current: AudioItem? = null

    fun addStatusCallback(callback: AudioPlayerStatusCallback) {
        callbacks += callback
    }

    fun getCurrentItem(): AudioItem? = current

    /** A narration of a stored issue by its media id. */
    fun getItem(mediaId: String): AudioItem? = DatabaseHelper.getDatabaseHelper().getNarratedArticle(mediaId)

    fun getPlaylist(): AudioPlayer = this

    fun add(mediaId: String, source: AudioTrackingSource, playNext: Boolean) {
        val queue = AudioPreferences(ContextHolder.getInstance().getContext()).getQueue().filter { it.first != mediaId }
        val entry = Pair(mediaId, source)
        AudioPreferences(ContextHolder.getInstance().getContext()).setQueue(if (playNext) listOf(entry) + queue else queue + entry)
    }

    fun remove(mediaId: String) {
        val preferences = AudioPreferences(ContextHolder.getInstance().getContext())
        preferences.setQueue(preferences.getQueue().filter { it.first != mediaId })
        getItem(mediaId)?.let { item -> callbacks.forEach { it.onItemRemoved(item) } }
    }

    /** Plays a narration from its start; a narration that cannot be played leaves the player stopped. */
    fun play(item: NarratedArticle, position: Any?, source: AudioTrackingSource, dialogHelper: DialogHelper?, start: Boolean) {
        player?.release()
        current = item
        player = MediaPlayer().apply {
            setOnPreparedListener { if (start) it.start() }
            setOnCompletionListener { stopped() }
            setOnErrorListener { _, _, _ -> stopped(); true }
            setDataSource(item.url)
            prepareAsync()
        }
        callbacks.forEach { it.isPlayingNow(true, item) }
    }

    private fun stopped() {
        val item = current
        current = null
        callbacks.forEach { it.isPlayingNow(false, item) }
    }
}
