/*
 * Stores the OpenID sign-in values (SSO id, ID token, auth state, access and refresh tokens) as
 * nullable string properties, each under a fixed key in one preferences store.
 */
package com.velrotor.areader.openidappauth

import android.content.Context
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.preferences.Preferences

class OpenIdAppAuthPrefs(context: Context) : Preferences(context, "open_id_app_auth_prefs") {
    var ssoId: String? by preference("open_id_sso_id", "")

    var idToken: String? by preference("open_id_idtoken", "")

    var openidAuthState: String? by preference("open_id_auth_state", "")

    var accessToken: String? by preference("open_id_access_token", "")

    var refreshToken: String? by preference("open_id_refresh_token", "")

    companion object {
        // Builds an instance from the app-wide context held by ContextHolder.
        fun create() = OpenIdAppAuthPrefs(ContextHolder.getInstance().getContext())
    }
}
