package com.velrotor.reader.base.network

import android.text.TextUtils
import com.velrotor.reader.Application
import com.velrotor.reader.base.utils.Replace
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Builds the URLs of the configuration and the content server from their templates, and fetches
 * them.
 */
object URLHelper {
    private val client = OkHttpClient()

    @JvmStatic
    fun buildUrl(url: String?): String = addDefaults(Replace.`in`(url ?: "")).build()

    /** Fills the app-wide placeholders of a template: [PLATFORM] and [APP_VERSION]. */
    @JvmStatic
    fun addDefaults(template: Replace): Replace =
        template.replace("PLATFORM", "android").replace("APP_VERSION", Application.getVersionName())

    /** A URL of the resources with the app-wide placeholders filled; null stays null. */
    @JvmStatic
    fun resolveUrl(url: String?): String? = url?.let { buildUrl(it) }

    /** The URL as text of an HTML page. */
    @JvmStatic
    fun formatUrl(url: String): String = TextUtils.htmlEncode(url)

    /** A GET of the URL; blocks, and the caller closes the response. */
    @JvmStatic
    fun fetch(url: String): Response = client.newCall(Request.Builder().url(url).build()).execute()
}
