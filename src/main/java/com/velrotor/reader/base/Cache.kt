package com.velrotor.reader.base

import android.content.Context
import com.bumptech.glide.Glide

/**
 * The images held in memory for the screens.
 */
class Cache(private val context: Context) {
    fun release() {
        Glide.get(context).clearMemory()
    }
}
