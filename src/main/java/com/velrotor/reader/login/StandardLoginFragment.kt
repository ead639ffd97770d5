package com.velrotor.reader.login

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.tracking.TrackingUtilities

/**
 * The base of the login screens: the app resources, the login state and the login tracking.
 */
open class StandardLoginFragment : Fragment() {
    private val loginTracker = LoginTracker()

    fun getAppResources(): AppResources = ContextHolder.getInstance().appResources

    fun getViewModel(): LoginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)

    fun getLoginTracker(): LoginTracker = loginTracker

    class LoginTracker {
        fun track(event: String) {
            TrackingUtilities.trackLogin(event)
        }
    }
}
