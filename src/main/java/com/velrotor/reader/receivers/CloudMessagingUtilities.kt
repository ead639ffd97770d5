package com.velrotor.reader.receivers

import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import push.PushService

/**
 * The device's push registration: its id from the push service, and the titles registered for it.
 */
object CloudMessagingUtilities {
    @JvmStatic
    fun getRegistrationId(): String = PushService.getToken()

    @JvmStatic
    fun register(registrationId: String) {
        PushService.register(registrationId, ReaderPreferenceUtilities.getString("push_titles", ""))
    }

    /** Pushes reach this device again for its titles. */
    @JvmStatic
    fun enablePushMessaging() = register(getRegistrationId())

    /** No more pushes reach this device. */
    @JvmStatic
    fun disablePushMessaging() = PushService.unregister(getRegistrationId())
}
