package com.velrotor.reader.receivers

import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities

/**
 * The device's push registration and the titles it receives pushes for.
 */
object CloudMessagingUtilities {
    @JvmStatic
    fun getRegistrationId(): String = ReaderPreferenceUtilities.getString("push_registration_id", "")

    @JvmStatic
    fun register(registrationId: String) {
        ReaderPreferenceUtilities.putString(
            "push_registered_titles", registrationId + ":" + ReaderPreferenceUtilities.getString("push_titles", "")
        )
    }
}
