package com.velrotor.reader.base.utils

import android.util.Log

object L {
    /** Debug output, switched on from the version screen. */
    @JvmStatic
    var enabled = false

    @JvmStatic
    fun isDebug(): Boolean = enabled

    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }

    @JvmStatic
    fun error(tag: String, message: String?, throwable: Throwable) {
        Log.e(tag, message, throwable)
    }

    @JvmStatic
    fun f(tag: String, message: String) {
        Log.v(tag, message)
    }

    @JvmStatic
    fun i(tag: String, message: String?, throwable: Throwable) {
        Log.i(tag, message, throwable)
    }
}
