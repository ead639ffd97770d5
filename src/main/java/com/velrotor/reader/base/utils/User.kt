package com.velrotor.reader.base.utils

import com.velrotor.reader.base.preferences.UserPreferences

object User {
    @JvmStatic
    fun getUserId(): String? = UserPreferences.getInstance().getUserId()

    @JvmStatic
    fun getUserName(): String? = UserPreferences.getInstance().getUserName()
}
