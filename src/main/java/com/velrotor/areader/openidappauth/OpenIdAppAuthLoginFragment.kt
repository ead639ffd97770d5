/*
 * Runs an OpenID Connect sign-in screen with the AppAuth library. The sign-in button starts an
 * authorization request, onActivityResult receives the returned code, and handleTokenRequest
 * exchanges that code at the token endpoint. The tokens, and the subject read from a decoded JWT,
 * are stored in the OpenIdAppAuth prefs. The view model is then told of the sign-in, and the host
 * activity finishes and opens a deep link. authState is created fresh for each sign-in request and
 * is serialized into prefs after every update. The stored SSO id decides whether the button signs
 * in or signs out through the authenticate manager.
 */
package com.velrotor.areader.openidappauth

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.auth0.android.jwt.DecodeException
import com.velrotor.reader.Application
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.login.StandardLoginFragment
import com.velrotor.reader.openidappauth.R
import com.velrotor.reader.ui.VoucherFragment
import com.velrotor.reader.ui.WebActivity
import com.velrotor.reader.utilities.ActivityUtility

import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ClientSecretBasic

import org.json.JSONException

import com.auth0.android.jwt.JWT

open class OpenIdAppAuthLoginFragment : StandardLoginFragment() {
    /**
     * Set in onViewCreated or by the first getOrInitAuthenticateManager call; reading it before
     * either throws UninitializedPropertyAccessException.
     */
    lateinit var authenticateManager: AuthenticateManager
    /**
     * Stays null until startSignInRequest runs, so a response handled before any request updates
     * nothing and stores null in prefs.
     */
    var authState: AuthState? = null

    /**
     * Created once, when the fragment instance is constructed.
     */
    val prefs = OpenIdAppAuthPrefs.create()

    /**
     * Calls the /token - endpoint with the returned auth code. If the request was successful,
     * the tokens are read from the response and saved in prefs.
     */
    open fun handleTokenRequest(resp: AuthorizationResponse) {
        // Without a code there is nothing to exchange, so no request is sent and the UI is left
        // unchanged.
        if (resp.authorizationCode == null) {
            return
        }

        // Authenticates the client at the token endpoint with HTTP Basic, using the configured
        // client secret.
        val tokenExchangeRequest = ClientSecretBasic(
            getAppResources().getString(R.string.openid_client_secret)
        )
        // The callback runs once the network exchange finishes. authState and prefs are updated
        // before the null check, so a failed exchange still has its error stored in the serialized
        // state.
        authService.performTokenRequest(resp.createTokenExchangeRequest(), tokenExchangeRequest) { tokenResponse, authException ->
            authState?.update(tokenResponse, authException)
            prefs.openidAuthState = authState?.jsonSerializeString()
            // A failed exchange signs nobody in
            if (tokenResponse == null) {
                // showAuthError falls back to the generic message when the description is null or
                // empty.
                showAuthError(authException?.errorDescription)
                return@performTokenRequest
            }

            getTitleTextView()?.visibility = View.GONE
            getInfoTextView()?.visibility = View.VISIBLE
            getRetryButton()?.visibility = View.VISIBLE

            // The defaults stand for tokens the response leaves out; without an id and an access
            // token parseUserIdentity returns an empty user name and SSO id.
            var idToken: String = ""
            var accessToken: String = ""
            var refreshToken: String = ""

            try {
                if (tokenResponse != null) {
                    val tokenJson = tokenResponse.jsonSerialize()
                    idToken = tokenJson.optString("id_token", "")
                    accessToken = tokenJson.optString("access_token", "")
                    refreshToken = tokenJson.optString("refresh_token", "")
                    if (accessToken.isNotEmpty()) {
                        // Building a JWT decodes it at once; a malformed access token throws
                        // DecodeException, which is handled below. A missing preferred_username
                        // claim stores an empty name.
                        val jwt = JWT(accessToken)
                        UserPreferences.getInstance().setUserName(jwt.getClaim("preferred_username").asString().orEmpty())
                    }

                }

                // The first value is the user name and the second is the SSO id; decoding here can
                // also throw DecodeException.
                val (userName, ssoId) = parseUserIdentity(idToken, accessToken)

                // Stored even when empty, which makes the button below read sign in.
                prefs.ssoId = ssoId

                if (idToken.isNotBlank()) {
                    prefs.idToken = idToken
                }

                getSignInButton()?.let {
                    // Update the sign in button text from the stored SSO id
                    if (prefs.ssoId.isNullOrBlank()) {
                        getSignInButton()!!.text = resources.getString(R.string.openid_sign_in)
                    } else {
                        getSignInButton()!!.text = resources.getString(R.string.openid_sign_out)
                    }
                }
                // Both tokens are overwritten every time, so a response without a refresh token
                // replaces any earlier one with an empty string.
                prefs.accessToken = accessToken
                prefs.refreshToken = refreshToken
                getLoginTracker().track("signed_in")
                getViewModel().onSignedIn(userName, null)

                // Finish the activity and open the deep link
                this.activity?.also { activity ->
                    activity.finish()
                    activity.startActivity(context?.let { safeContext ->
                        deepLinkIntent(safeContext, com.velrotor.reader.base.R.string.deep_link_destination) {
                            putExtra("extra_tab_bar_item", 0)
                        }
                    })
                }

            } catch (jsonEx: JSONException) {
                // A token response that can't be read is ignored
            } catch (decodeEx: DecodeException) {
                // Shows the generic error and logs which of the response and the exception were
                // present. It then hides the retry button that was made visible above.
                showAuthError()

                Logging.debug(this, "Decode Exception, invalid token")
                if (tokenResponse != null) {
                    Logging.debug(this, "Decode Exception, auth response received")
                } else {
                    Logging.debug(this, "Decode Exception, auth response was null")
                }
                if (authException != null) {
                    Logging.error(this, "Decode Exception, auth response error: ", authException)
                }

                getRetryButton()?.visibility = View.GONE
            }
        }
    }

    /**
     * Built on first access from two string resources; the endpoints are passed in directly rather
     * than read from a discovery document.
     */
    val serviceConfig by lazy {
        AuthorizationServiceConfiguration(
            Uri.parse(getAppResources().getString(R.string.openid_url_authorization)), // authorization endpoint
            Uri.parse(getAppResources().getString(R.string.openid_url_token)) // token endpoint
        )
    }
    /**
     * Created on first use with requireContext, which throws if the fragment is not attached at
     * that moment.
     */
    val authService by lazy { AuthorizationService(requireContext()) }

    /**
     * Casts the host activity to BaseKtActivity; any other host throws ClassCastException.
     */
    fun getOrInitAuthenticateManager(): AuthenticateManager {
        if (!::authenticateManager.isInitialized) {
            authenticateManager = (activity as BaseKtActivity).getAuthenticateManager()
        }
        return authenticateManager
    }

    /**
     * Shows a dialog on the attached activity. With no activity it falls back to a toast with the
     * generic message, and msg is ignored.
     */
    fun showAuthError(msg: String? = null) {
        activity?.let { activity ->
            val errorMessage: String = run {
                // The literal "No access!" is treated like a missing message and is replaced by
                // the localized generic text.
                if (msg.isNullOrEmpty() || msg == "No access!") {
                    getAppResources().getString(R.string.openid_error_message)
                } else {
                    msg
                }
            }

            val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.openid_error_title)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.openid_ok, null)
                .create()
            // Focus the positive button when the dialog is shown
            dialog.setOnShowListener { dialog.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus() }
            dialog.show()
        } ?: Toast.makeText(Application.getAppContext(), R.string.openid_error_message, Toast.LENGTH_LONG).show()
    }

    fun startSignInRequest() {
        // Each attempt gets a new AuthState, which replaces any earlier one held by this fragment.
        authState = AuthState(serviceConfig)

        // Response type code selects the authorization code flow; handleTokenRequest later
        // exchanges the code.
        val authRequestBuilder = AuthorizationRequest.Builder(
            serviceConfig, // the authorization service configuration
            getAppResources().getString(R.string.openid_client_id), // the client ID
            "code", // the response type
            Uri.parse(getAppResources().getString(R.string.openid_redirect_uri)) // the redirect URI to which the auth response is sent
        )

        // Clearing the verifier builds the request without PKCE parameters, so the later token
        // exchange authenticates with the client secret only.
        authRequestBuilder.setCodeVerifier(null)

        val authRequest = authRequestBuilder
            .setScope(getAppResources().getString(R.string.openid_scope))
            .build()

        Logging.debug(this, "Auth request: ${authRequest.toUri()}")
        launchAuthorizationIntent(authRequest)
    }

    /**
     * Each of these getters looks the view up on every call. Each returns null before the view
     * exists or when the found view is of another type.
     */
    fun getInfoTextView() = view?.findViewById<View>(R.id.openid_info_text) as? TextView

    fun getSignInButton() = view?.findViewById<View>(R.id.openid_sign_in_button) as? Button

    fun getTitleTextView() = view?.findViewById<View>(R.id.openid_title_text) as? TextView

    fun getRetryButton() = view?.findViewById<View>(R.id.openid_retry_button) as? Button

    fun getRegisterButton() = view?.findViewById<View>(R.id.openid_register_button) as? Button

    fun getPasswordResetButton() = view?.findViewById<View>(R.id.openid_password_reset_button) as? Button

    /**
     * Request code 100 must match the check in onActivityResult; the extra repeats that code
     * inside the intent.
     */
    fun launchAuthorizationIntent(request: AuthorizationRequest) {
        try {
            val intent = authService.getAuthorizationRequestIntent(request)
            intent.putExtra("request_code", 100)
            startActivityForResult(intent, 100)
        } catch (err: ActivityNotFoundException) {
            showAuthError(err.message)
        }
    }

    // Access to various view:s
    val frameLayout by lazy {
        view?.findViewById<View>(com.velrotor.reader.R.id.frame_layout) as? FrameLayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_openid_app_auth_login, container, false)
    }

    override fun onDestroy() {
        // Releases the resources the authorization service holds before the fragment goes away.
        authService.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The provisional item is read from the activity intent or the saved state under this key,
        // and may be null.
        val item: ProvisionalItem? = ActivityUtility.getExtra(activity?.intent, savedInstanceState, "loginbuy.provisional_key") as ProvisionalItem?
        getViewModel().setProvisionalItem(item)

        // Initializes the manager on first view creation; afterwards the call reassigns the
        // instance it already holds.
        authenticateManager = getOrInitAuthenticateManager()

        val passwordResetUrl = resources.getString(R.string.openid_url_psw_reset)
        val registerUrl = resources.getString(R.string.openid_url_register)

        // Only layouts that contain frame_layout get a VoucherFragment in
        // openid_voucher_container. The transaction is added to the back stack, so Back first pops
        // the voucher.
        if (frameLayout != null) {
            val voucherFragment = VoucherFragment()
            val transaction = requireFragmentManager().beginTransaction()
            transaction.replace(R.id.openid_voucher_container, voucherFragment)
            transaction.addToBackStack(null)
            transaction.commit()
        }

        if (getSignInButton() != null) {
            // Set up the sign in option based on ssoId
            prefs.ssoId?.also {
                if (it.isNotBlank()) {
                    getSignInButton()!!.text = resources.getString(R.string.openid_sign_out)
                }
            }

            // Reads prefs on every click, so an SSO id stored by handleTokenRequest turns the next
            // click into a logout.
            getSignInButton()?.setOnClickListener { signInButton ->
                // With a stored SSO id the authenticate manager is called, otherwise a sign in request starts
                prefs.ssoId?.also {
                    if (it.isNotBlank()) {
                        authenticateManager.logout(requireActivity())
                        getSignInButton()!!.text = resources.getString(R.string.openid_sign_in)
                    } else {
                        startSignInRequest()
                    }
                } ?: run {
                    startSignInRequest()
                }
            }
        }

        // Both web buttons open their URL in WebActivity in a new task, with the web view set to
        // handle links itself.
        if (getPasswordResetButton() != null) {
            getPasswordResetButton()!!.setOnClickListener {
                val intent = WebActivity.createIntent(context, passwordResetUrl, "")
                intent.putExtra("com.velrotor.reader.web_view_handles_links", true)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context?.startActivity(intent)
            }
        }
        if (getRegisterButton() != null) {
            getRegisterButton()!!.setOnClickListener {
                val intent = WebActivity.createIntent(context, registerUrl, "")
                intent.putExtra("com.velrotor.reader.web_view_handles_links", true)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context?.startActivity(intent)
            }
        }
    }

    fun deepLinkIntent(
        context: Context,
        destinationStringRes: Int,
        configure: (Intent.() -> Unit)?
    ): Intent {
        val data = android.net.Uri.parse("${context.packageName}://${context.getString(destinationStringRes)}")
        return Intent(Intent.ACTION_VIEW, data).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            configure?.invoke(this)
        }
    }

    /**
     * Decodes the id token, or the access token if there is no id token, and returns the user name
     * and the SSO id. The SSO id is the token's subject; the user name is the email claim if present,
     * else the subject.
     */
    fun parseUserIdentity(idToken: String, accessToken: String): Pair<String, String> {
        // Decode preferably the idToken, but the accessToken if the idToken is blank
        val jwt: JWT? = when {
            // Constructing JWT decodes right away and throws DecodeException on malformed input.
            idToken.isNotBlank() -> JWT(idToken)
            accessToken.isNotBlank() -> JWT(accessToken)
            else -> null
        }

        // When both tokens are blank, userName stays the access token, which is then empty, and
        // ssoId stays empty.
        var userName = accessToken
        var ssoId = ""

        jwt?.let {
            // A missing sub claim gives an empty SSO id.
            val subject = it.getClaim("sub")?.asString() ?: ""
            ssoId = subject

            // The email claim wins over the subject. With sub 42 and no email claim, the result is
            // (42, 42).
            userName = if (jwt.getClaim("email").asString() != null) {
                it.getClaim("email")?.asString() ?: ""
            } else {
                subject
            }
        }

        return Pair(userName, ssoId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only results for request code 100 are handled here; all others go straight to super.
        if (requestCode == 100) {
            if (intent != null) {
                val resp = AuthorizationResponse.fromIntent(intent)
                val ex = AuthorizationException.fromIntent(intent)

                // A result with no response but with an error finishes the host activity.
                if (resp == null) {
                    if (ex != null) {
                        this@OpenIdAppAuthLoginFragment.activity?.finish()
                    }
                } else if (ex != null) {
                    // A response paired with an error only records that error in authState and
                    // prefs; no token request runs.
                    authState?.update(resp, ex)
                    prefs.openidAuthState = authState?.jsonSerializeString()
                } else {

                    if (resp.authorizationCode != null) {
                        handleTokenRequest(resp)
                        // The token exchange is asynchronous, so super receives request code 7001
                        // and RESULT_OK before the tokens arrive.
                        super.onActivityResult(7001, Activity.RESULT_OK, intent)
                    }
                }
            }
        }
        // Runs for every result, so a successful sign-in reaches super twice: once with 7001 and
        // once with 100.
        super.onActivityResult(requestCode, resultCode, intent)
    }

    companion object
}
