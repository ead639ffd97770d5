/*
 * Hears from AudioPlayer when playback starts or stops and when items leave.
 */
package com.velrotor.reader.base.audio

import com.velrotor.reader.base.model.room.AudioItem

interface AudioPlayerStatusCallback {
    fun isPlayingNow(isPlaying: Boolean, item: AudioItem?)

    fun onItemRemoved(audioItem: AudioItem)
}
