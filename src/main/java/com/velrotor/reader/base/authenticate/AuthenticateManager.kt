package com.velrotor.reader.base.authenticate

import android.app.Activity
import android.content.Intent
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.login.StandardAuthenticationProvider
import com.velrotor.reader.ui.LoginBuyActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Holds the authentication provider in use. Observers get the provider's name, once for each
 * change of name.
 */
class AuthenticateManager(private val authenticateApi: AuthenticateApi) {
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
     * Signs the user out through the provider in use; no user is signed in afterwards.
     */
    fun logout(activity: Activity) {
        (authenticationProvider as? StandardAuthenticationProvider)?.startAuthentication(activity)
        UserPreferences.getInstance().setUserId("")
    }

    private var articleRefId = ""

    /**
     * The article to open once the issue is open.
     */
    fun setArticleRefId(refId: String) {
        articleRefId = refId
    }

    /**
     * The publisher's access check for an issue, with the signed-in user's data. Access is required:
     * without it this throws, and the secret for the download is kept when granted.
     */
    suspend fun authenticate(customer: String, catalog: Int, alternativeInput: String?, publicationDate: String) {
        val user = UserPreferences.getInstance()
        val provider = authenticationProvider as? StandardAuthenticationProvider ?: throw IllegalStateException("No provider")
        val response = provider.authenticate(
            authenticateApi, customer, catalog, user.getUserName(), user.getUserPassword(), user.getCustomerNumber(),
            user.getVoucher(), alternativeInput, publicationDate
        )
        if (!response.hasAccess()) {
            throw SecurityException("No access!")
        }
        AuthenticateSecretCache.putSecret(catalog.toString(), response.getSecret() ?: "")
    }

    object AuthenticateSecretCache {
        private val secrets = HashMap<String, String>()

        fun putSecret(catalog: String, secret: String) {
            secrets[catalog] = secret
        }

        fun getSecret(catalog: String): String? = secrets[catalog]
    }
}
