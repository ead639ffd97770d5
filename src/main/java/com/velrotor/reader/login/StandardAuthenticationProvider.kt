/*
 * Provides the default login behaviour, which subclasses may override: the standard login
 * fragment, a start hook that does nothing, and a call that forwards the form fields to
 * AuthenticateApi.
 */
package com.velrotor.reader.login

import android.app.Activity
import androidx.fragment.app.Fragment
import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.authenticate.AuthenticateResponseKt
import com.velrotor.reader.base.authenticate.AuthenticationProvider

/**
 * Checks access with the user's stored credentials on the publisher's server.
 */
open class StandardAuthenticationProvider : AuthenticationProvider() {
    /**
     * The path carries appendSsoId's result as the extra parameter as given, e.g. input abc gives
     * authenticate.php?extra=abc, and null gives an empty extra. The last argument is the device's
     * Android release string.
     */
    open suspend fun authenticate(
        authenticateApi: AuthenticateApi, customer: String?, catalog: Int?, email: String?, password: String?,
        subscriptionsNumber: String?, voucher: String?, alternativeInput: String?, publicationDate: String?
    ): AuthenticateResponseKt = authenticateApi.authenticate(
        "authenticate.php?extra=${appendSsoId(alternativeInput)}", customer, catalog, email, password,
        subscriptionsNumber, voucher, null, android.os.Build.VERSION.RELEASE
    )

    open fun startAuthentication(activity: Activity) {}

    open fun createLoginFragment(): Fragment = StandardLoginFragment()

    /**
     * By default the input passes through unchanged, and null becomes an empty string.
     */
    open fun appendSsoId(alternativeInput: String?): String = alternativeInput ?: ""
}
