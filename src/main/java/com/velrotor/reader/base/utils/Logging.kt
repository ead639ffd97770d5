/*
 * Logs to Android's log under a tag taken from the source, then copies each message through
 * L.write, which keeps it only while L's file log is on.
 */
package com.velrotor.reader.base.utils

import android.util.Log

object Logging {
    @JvmStatic
    fun debug(source: Any, message: String) {
        Log.d(tagOf(source), message)
        L.write(tagOf(source), message)
    }

    @JvmStatic
    fun logException(exception: Exception, source: Class<*>) {
        Log.e(source.simpleName, exception.message, exception)
        L.write(source.simpleName, exception.message)
    }

    @JvmStatic
    fun info(source: Any, message: String) {
        Log.i(tagOf(source), message)
        L.write(tagOf(source), message)
    }

    @JvmStatic
    fun error(source: Any, message: String) {
        Log.e(tagOf(source), message)
        L.write(tagOf(source), message)
    }

    @JvmStatic
    fun error(source: Any, message: String, throwable: Throwable?) {
        Log.e(tagOf(source), message, throwable)
        L.write(tagOf(source), message)
    }

    /**
     * A String source is the tag itself. Any other object gives the simple name of its runtime
     * class, which is empty for an anonymous class.
     */
    private fun tagOf(source: Any) = source as? String ?: source.javaClass.simpleName
}
