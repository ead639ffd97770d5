/*
 * Sign-in provider that feeds stored OpenID tokens into the app's authentication call and handles
 * sign-out. authenticate reads the access token from OpenIdAppAuthPrefs, takes an evolver id from
 * its claim, adds SSO-dependent query extras and caches the returned secret per catalog.
 * startAuthentication resets local user data when no access token is stored. When a token is
 * stored, it sends an end-session request through a custom-tab browser and then clears the stored
 * OpenID values.
 */
package com.velrotor.areader.openidappauth

import android.app.Activity
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import net.openid.appauth.browser.BrowserAllowList
import net.openid.appauth.browser.VersionedBrowserMatcher
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticateResponseKt
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.login.StandardAuthenticationProvider
import com.velrotor.reader.openidappauth.R
import com.velrotor.reader.ui.LoginBuyActivity
import com.auth0.android.jwt.JWT
import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.EndSessionRequest

open class OpenIdAppAuthProvider : StandardAuthenticationProvider() {
    /**
     * Created on first use, so the context in ContextHolder only has to be ready by then.
     */
    val openIdPrefs  by lazy { OpenIdAppAuthPrefs.create() }

    var accessToken = ""
    /**
     * Only overwritten when a non-empty access token is stored, so otherwise it keeps the value
     * from an earlier call.
     */
    var evolverId = ""

    override suspend fun authenticate(authenticateApi: AuthenticateApi, customer: String?, catalog: Int?, email: String?, password: String?, subscriptionsNumber: String?, voucher: String?, alternativeInput: String?, publicationDate: String?): AuthenticateResponseKt {
        val version: String = android.os.Build.VERSION.RELEASE
        val localShelf = UserPreferences.getInstance().getLocalShelf()

        accessToken = openIdPrefs.accessToken.toString()
        if ( accessToken.length > 0) {
            // The evolver id is carried as the "evolverid" claim of the access token
            evolverId = JWT(accessToken).getClaim("evolverid").asString().toString()
        }

        // With no SSO id the extra is just an empty evolverid parameter; with one, for example
        // evolverId e1 and publicationDate p, it becomes &evolverid=e1&publicationDate=p.
        val evolverid = if ((openIdPrefs.ssoId.isNullOrBlank())) {
            "&evolverid="
        } else {
            "&evolverid=${evolverId}&publicationDate=${publicationDate}"
        }
        // The extras ride on the path argument, and the evolver id is passed again in the
        // parameter position named email.
        val response = authenticateApi.authenticate("authenticate.php?extra=$evolverid", customer, catalog, evolverId, password, subscriptionsNumber, voucher, localShelf, version)
        // With no catalog, nothing is cached; a missing secret is stored as an empty string under
        // the catalog number's text.
        catalog?.let {
            AuthenticateManager.AuthenticateSecretCache.putSecret(catalog.toString(), response.getSecret() ?: "")
        }
        return response
    }

    override fun startAuthentication(activity: Activity) {
        super.startAuthentication(activity)
        val resources = getAppResources(activity)

        accessToken = openIdPrefs.accessToken.toString()
        // With no stored token, only tracking, user name, password and customer number are reset,
        // and the current user id is kept as the last one.
        if ( accessToken.isEmpty()) {
            TrackingUtilities.trackLogout()
            TrackingUtilities.clearUserTracking()
            UserPreferences.getInstance().setLastUserId(UserPreferences.getInstance().getUserId())
            UserPreferences.getInstance().setUserName("")
            UserPreferences.getInstance().setUserPassword("")
            UserPreferences.getInstance().setCustomerNumber("")
        } else {
            val serviceConfig = AuthorizationServiceConfiguration(
                Uri.parse(resources.getString(R.string.authorization_endpoint)),
                Uri.parse(resources.getString(R.string.token_endpoint)),
                Uri.parse(resources.getString(R.string.registration_endpoint)),
                Uri.parse(resources.getString(R.string.end_session_endpoint))
            )
            // Only Chrome and Samsung custom tabs may open the end-session page.
            val clientConfig =
                AppAuthConfiguration.Builder()
                    .setBrowserMatcher(BrowserAllowList(VersionedBrowserMatcher.CHROME_CUSTOM_TAB, VersionedBrowserMatcher.SAMSUNG_CUSTOM_TAB))
                    .build()

            val appAuthService = AuthorizationService(activity, clientConfig)
            val intent = Intent(activity, LoginBuyActivity::class.java)
                .setAction("android.intent.action.VIEW")
                .addCategory(Intent.CATEGORY_BROWSABLE)
            // Immutable pending intent that reopens LoginBuyActivity after logout;
            // FLAG_UPDATE_CURRENT reuses a matching pending intent with this request code and
            // updates its extras.
            val pendingIntent = PendingIntent.getActivity(
                activity,
                1234,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Ends the session at the identity provider before the stored tokens are cleared
            val authRequest = EndSessionRequest.Builder(serviceConfig)
                .setIdTokenHint(openIdPrefs.idToken)
                .setPostLogoutRedirectUri(Uri.parse(resources.getString(R.string.post_logout_redirect_uri)))
                .build()
            try {
                appAuthService.performEndSessionRequest(authRequest, pendingIntent)
                appAuthService.dispose()
            } catch (e: ActivityNotFoundException) {
                // No browser can end the session at the identity provider; the app signs out anyway
                Logging.error(this, "No browser for the end-session request", e)
            }
            // Runs whether or not a browser was found, so the local OpenID state is cleared in
            // both cases.
            clearOpenIdPrefs()
        }
    }

    override fun createLoginFragment(): Fragment {
        return OpenIdAppAuthLoginFragment()
    }

    /**
     * Example: super returns x and ssoId is abc, giving x&ssoid=abc; a blank ssoId leaves the
     * parent's result unchanged.
     */
    override fun appendSsoId(alternativeInput: String?): String {
        var extra = "${super.appendSsoId(alternativeInput)}"

        if (!openIdPrefs.ssoId.isNullOrBlank()) {
            extra = "$extra&ssoid=${openIdPrefs.ssoId}"
        }
        return extra
    }

    fun getAppResources(activity: Activity): AppResources =
        if (activity is BaseKtActivity) {
            activity.getAppResources()
        } else {
            // Any activity that is neither type fails this cast with ClassCastException.
            activity as BaseActivity
            activity.getAppResources()
        }

    /**
     * Sets the SSO id, ID token, auth state and access token to null; the refresh token is not
     * touched.
     */
    fun clearOpenIdPrefs() {
        openIdPrefs.openidAuthState = null
        openIdPrefs.ssoId = null
        openIdPrefs.idToken = null
        openIdPrefs.accessToken = null
    }
}
