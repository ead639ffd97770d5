package com.velrotor.reader.base.utils

import com.velrotor.reader.base.ContextHolder

/**
 * A URL or text template whose [NAME] placeholders are filled in one by one; values go in as
 * given, so encode URL values first.
 */
class Replace private constructor(private var text: String) {
    fun replace(name: String, value: CharSequence?): Replace = apply { text = text.replace("[$name]", value?.toString() ?: "") }

    fun replace(name: String, value: Int): Replace = replace(name, value.toString())

    fun build(): String = text

    companion object {
        @JvmStatic
        fun `in`(template: String): Replace = Replace(template)

        @JvmStatic
        fun fromResource(id: Int): Replace = Replace(ContextHolder.getInstance().getAppResources().getString(id))
    }
}
