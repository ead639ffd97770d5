/*
 * Reports an update only when the check_for_app_update flag is true and the saved version code
 * differs from the running one.
 */
package com.velrotor.reader

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.preferences.AppPrefs

object CheckForAppUpdate {
    fun isUpdateAvailable(appResources: AppResources): Boolean {
        return if (appResources.getBoolean(R.bool.check_for_app_update) == true) {
            val runningVersion = appResources.getVersionCode()
            val store = AppPrefs.getInstance()
            val installedVersion = store.getSavedVersionCode()
            // Any difference counts, so a lower running version also returns true.
            runningVersion != installedVersion
        } else false
    }
}
