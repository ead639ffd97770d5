package com.velrotor.reader.base.network

/**
 * Builds the URLs of the configuration and the content server.
 */
object URLHelper {
    @JvmStatic
    fun buildUrl(url: String?): String = url ?: ""
}
