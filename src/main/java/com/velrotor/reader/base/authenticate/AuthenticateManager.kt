package com.velrotor.reader.base.authenticate

import android.app.Activity
import android.content.Intent
import com.velrotor.reader.login.StandardAuthenticationProvider
import com.velrotor.reader.ui.LoginBuyActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Holds the authentication provider in use. Observers get the provider's name, once for each
 * change of name.
 */
class AuthenticateManager {
    private val providerNames = PublishSubject.create<AuthenticationProvider.ProviderName>()
    private var providerName: AuthenticationProvider.ProviderName? = null

    var authenticationProvider: AuthenticationProvider? = null
        private set

    fun setAuthenticationProvider(provider: AuthenticationProvider) {
        authenticationProvider = provider
        if (provider.getName() != providerName) {
            providerName = provider.getName()
            providerNames.onNext(provider.getName())
        }
    }

    fun observeProviderName(): Observable<AuthenticationProvider.ProviderName> = providerNames

    /**
     * Opens the sign-in screen.
     */
    fun login(activity: Activity) {
        activity.startActivity(Intent(activity, LoginBuyActivity::class.java))
    }

    /**
     * Signs the user out through the provider in use.
     */
    fun logout(activity: Activity) {
        (authenticationProvider as? StandardAuthenticationProvider)?.startAuthentication(activity)
    }

    object AuthenticateSecretCache {
        private val secrets = HashMap<String, String>()

        fun putSecret(catalog: String, secret: String) {
            secrets[catalog] = secret
        }

        fun getSecret(catalog: String): String? = secrets[catalog]
    }
}
