package com.velrotor.reader.base.utils

import java.io.Closeable
import java.io.IOException

object Utils {
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            // nothing to do: the stream is done with
        }
    }
}
