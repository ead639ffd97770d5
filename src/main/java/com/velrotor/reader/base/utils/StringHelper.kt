package com.velrotor.reader.base.utils

import com.velrotor.reader.LocaleManager
import com.velrotor.reader.base.ContextHolder

object StringHelper {
    /** The language the app runs in. */
    @JvmStatic
    fun getLanguage(): String = LocaleManager.resolveLanguage(ContextHolder.getInstance().getContext().resources)

    /** The text with its first letter in upper case. */
    @JvmStatic
    fun capitalize(text: String): String = text.replaceFirstChar { it.uppercaseChar() }
}
