package com.velrotor.reader.base.utils

import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities

/**
 * Whether the version screen's debug panel has been opened.
 */
object DebugPrefsUtil {
    @JvmStatic
    fun setDebugInfoEnabled(enabled: Boolean) = ReaderPreferenceUtilities.putBoolean("debug_info_enabled", enabled)
}
