package com.velrotor.reader.base.utils

import com.velrotor.reader.base.preferences.UserPreferences

object User {
    @JvmStatic
    fun getUserId(): String? = UserPreferences.getInstance().getUserId()

    /** The publisher whose titles the user reads: the customer of the picked region's first title that names one. */
    @JvmStatic
    fun getClient(): String? = UserConfig.getDefaultTitles().firstOrNull { it.contains('/') }?.substringBefore('/')

    @JvmStatic
    fun getUserName(): String? = UserPreferences.getInstance().getUserName()
}
