package com.velrotor.reader.base.utils

import android.util.Log

object L {
    @JvmStatic
    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    fun i(tag: String, message: String?, throwable: Throwable) {
        Log.i(tag, message, throwable)
    }
}
