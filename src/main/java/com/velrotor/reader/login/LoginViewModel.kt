package com.velrotor.reader.login

import androidx.lifecycle.ViewModel
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.TrackingUtilities

/**
 * The login screen's state: the issue the user wanted when asked to sign in, and the signed-in user.
 */
class LoginViewModel : ViewModel() {
    var provisionalItem: ProvisionalItem? = null
        private set

    fun setProvisionalItem(item: ProvisionalItem?) {
        provisionalItem = item
    }

    fun onSignedIn(userName: String, customerNumber: String?) {
        UserPreferences.getInstance().setUserId(userName)
        customerNumber?.let { UserPreferences.getInstance().setCustomerNumber(it) }
        TrackingUtilities.trackUserChange()
    }
}
