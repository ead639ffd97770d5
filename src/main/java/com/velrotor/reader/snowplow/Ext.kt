/*
 * Helpers for building a user agent with a fixed suffix and for truncating strings safely when
 * they may be null.
 */
package com.velrotor.reader.snowplow

import com.velrotor.reader.base.AppResources

fun AppResources.buildUserAgent(): String = getUserAgent() + " cs_3.23.01_acme"

/**
 * Example: null or "  " gives "N/A", and a 40-character string keeps its first 36 characters.
 */
fun String?.truncate(maxLength: Int = 36): String {
    return when {
        this.isNullOrBlank() -> "N/A"
        this.length > maxLength -> this.substring(0, maxLength)
        else -> this
    }
}
