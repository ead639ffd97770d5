package com.velrotor.reader.base.network

import com.velrotor.reader.base.utils.Replace

/**
 * Builds the URLs of the configuration and the content server from their templates.
 */
object URLHelper {
    @JvmStatic
    fun buildUrl(url: String?): String = Replace.`in`(url ?: "")

    @JvmStatic
    fun from(template: String): Builder = Builder(template)

    /**
     * Puts values in a template's [NAME] placeholders; values go in as given, so encode them first.
     */
    class Builder(private var url: String) {
        fun replace(name: String, value: String): Builder = apply { url = url.replace("[$name]", value) }

        fun replace(name: String, value: Int): Builder = replace(name, value.toString())

        fun build(): String = url
    }
}
