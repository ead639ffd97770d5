package com.velrotor.reader.base.utils

import com.velrotor.reader.Application

/**
 * Fills the app-wide placeholders of a URL or text: [PLATFORM] and [APP_VERSION].
 */
object Replace {
    @JvmStatic
    fun `in`(template: String): String =
        template.replace("[PLATFORM]", "android").replace("[APP_VERSION]", Application.getVersionName())
}
