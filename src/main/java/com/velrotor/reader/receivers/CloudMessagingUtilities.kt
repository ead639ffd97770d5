package com.velrotor.reader.receivers

import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import push.PushService

/**
 * The device's push registration: its id from the push service, and the titles registered for it.
 */
object CloudMessagingUtilities {
    /** The device's registration id; none while the user has switched push off. */
    @JvmStatic
    fun getRegistrationId(): String =
        if (ReaderPreferenceUtilities.getBoolean("com.velrotor.reader.google_push_messaging", Application.getAppResources().getBoolean(R.bool.push_messaging_default)))
            PushService.getToken()
        else ""

    @JvmStatic
    fun register(registrationId: String) {
        PushService.register(registrationId, ReaderPreferenceUtilities.getString("push_titles", ""))
    }

    /** Pushes reach this device again for its titles. */
    @JvmStatic
    fun enablePushMessaging() = register(PushService.getToken())

    /** No more pushes reach this device. */
    @JvmStatic
    fun disablePushMessaging() = PushService.unregister(PushService.getToken())
}
