/*
 * Sends debug, warning, error and verbose messages to Android's log. While the enabled switch is
 * on, it also appends each message to a per-run file in the app's external files folder. Every
 * logging method calls write after its Log call, so the file gets the same message as logcat, but
 * without the throwable.
 */
package com.velrotor.reader.base.utils

import android.util.Log
import com.velrotor.reader.base.ContextHolder
import java.io.File

object L {
    /** Debug output, switched on from the version screen; while on, it also goes to the log file. */
    @JvmStatic
    var enabled = false

    /**
     * Set by the first write of the process that finds a folder, after it has moved the last run's
     * file aside; later writes append to the same current.log.
     */
    private var rotated = false

    /** Appends to this run's log file, current.log; the last run's becomes previous.log. */
    @JvmStatic
    fun write(tag: String, message: String?) {
        // While the switch is off, nothing is written and the rotation waits.
        if (!enabled) return
        // With no context or no external storage, the message stays in logcat only.
        val dir = ContextHolder.getInstance()?.getContext()?.getExternalFilesDir(null)
        if (dir != null) {
            if (!rotated) {
                File(dir, "current.log").renameTo(File(dir, "previous.log"))
                rotated = true
            }
            // A failing append is caught here and does not reach the caller.
            runCatching { File(dir, "current.log").appendText("${System.currentTimeMillis()} $tag: $message\n") }
        }
    }

    @JvmStatic
    fun isDebug(): Boolean = enabled

    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
        write(tag, message)
    }

    @JvmStatic
    fun w(tag: String, message: String) {
        Log.w(tag, message)
        write(tag, message)
    }

    @JvmStatic
    fun error(tag: String, message: String) {
        Log.e(tag, message)
        write(tag, message)
    }

    @JvmStatic
    fun error(tag: String, message: String?, throwable: Throwable) {
        Log.e(tag, message, throwable)
        write(tag, message)
    }

    @JvmStatic
    fun f(tag: String, message: String) {
        Log.v(tag, message)
        write(tag, message)
    }

    @JvmStatic
    fun i(tag: String, message: String?, throwable: Throwable) {
        Log.i(tag, message, throwable)
        write(tag, message)
    }
}
