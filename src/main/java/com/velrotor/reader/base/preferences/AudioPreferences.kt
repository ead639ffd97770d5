package com.velrotor.reader.base.preferences

import android.content.Context
import com.velrotor.reader.base.model.AudioTrackingSource

/**
 * The audio queue (playlist), kept across starts: each item's media id and where it was queued
 * from.
 */
class AudioPreferences(context: Context) {
    private val preferences = context.getSharedPreferences("audio_preferences", Context.MODE_PRIVATE)

    fun getQueue(): List<Pair<String, AudioTrackingSource>> =
        preferences.getString("queue", "")!!.lines().filter { it.isNotEmpty() }
            .map { it.substringAfter('|').let { id -> Pair(id, AudioTrackingSource.valueOf(it.substringBefore('|'))) } }

    fun setQueue(queue: List<Pair<String, AudioTrackingSource>>) {
        preferences.edit().putString("queue", queue.joinToString("\n") { "${it.second.name}|${it.first}" }).apply()
    }
}
