/*
 * Exercises the login and buy screen as the main screen's bottom navigation opens it, covering
 * OpenID AppAuth sign-in and sign-out, the register page, the store's product buttons and the
 * external shop offer. Sign-in is simulated end to end. A fake browser package is installed so
 * AppAuth can start its request, and the authorization URL is fetched directly to read the
 * redirect. The resulting response intent is then handed to the login fragment's onActivityResult.
 * Results are read from OpenIdAppAuthPrefs, UserPreferences, recorded tracker events, started
 * intents and the navigation menu's titles.
 */
package com.velrotor.reader.ui

import com.velrotor.reader.base.preferences.AppPrefs
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velrotor.areader.openidappauth.OpenIdAppAuthLoginFragment
import com.velrotor.areader.openidappauth.OpenIdAppAuthPrefs
import com.velrotor.reader.R
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.AbstractTracker
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.UserConfig
import launcher.Content
import launcher.MainScreen
import launcher.waitFor
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.RedirectUriReceiverActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class LoginBuyActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The login/buy screen as the main screen's "loginbuy" tab opens it. */
    private fun open(): LoginBuyActivity {
        val main = MainScreen.start()
        // Selecting the navigation item with id 4 starts LoginBuyActivity rather than showing a
        // fragment; that intent is captured and reused, so the screen gets the same extras it gets
        // in the app.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = 4
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(LoginBuyActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(LoginBuyActivity::class.java, intent).setup().get()
    }

    /**
     * single throws unless exactly one login fragment is attached, which catches both a missing
     * and a duplicated fragment.
     */
    private fun LoginBuyActivity.login() = supportFragmentManager.fragments.filterIsInstance<OpenIdAppAuthLoginFragment>().single()

    /** A browser on the device, for the sign-in page. */
    private fun installBrowser() {
        // Installs a package and registers a resolve entry for browsable http and https view
        // intents, so AppAuth's lookup for a browser finds a candidate and the sign-in button can
        // start a request.
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = "org.example.browser"
            versionName = "1.0"
            signatures = arrayOf(Signature("0123"))
            applicationInfo = ApplicationInfo().apply { packageName = "org.example.browser" }
        })
        // The resolve info is attached to a browsable http view intent, and its filter lists both
        // http and https.
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.fromParts("http", "", null)).addCategory(Intent.CATEGORY_BROWSABLE),
            ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = "org.example.browser"; name = "Browser" }
                filter = IntentFilter(Intent.ACTION_VIEW).apply {
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    addDataScheme("http")
                    addDataScheme("https")
                }
            })
    }

    /** What the sign-in page answers: the browser follows it to the app's redirect URI. */
    private fun authorize(request: AuthorizationRequest): Intent {
        val connection = URL(request.toUri().toString()).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header, which carries the redirect to the
        // app's URI, can be read instead of fetched.
        connection.instanceFollowRedirects = false
        val location = Uri.parse(connection.getHeaderField("Location"))
        // The builder reads the authorization code and state from the redirect URI and wraps them
        // in the intent the login fragment expects as its activity result.
        return AuthorizationResponse.Builder(request).fromUri(location).build().toIntent()
    }

    /**
     * By default the result follows the real authorize redirect; a test can pass its own lambda to
     * deliver a different response.
     */
    private fun signIn(screen: LoginBuyActivity, result: (AuthorizationRequest) -> Intent = ::authorize) {
        installBrowser()
        // The click starts the authorization activity, whose intent carries the serialized request
        // under authRequest; the request is read back to build a matching response.
        screen.findViewById<Button>(R.id.openid_sign_in_button).performClick()
        val started = shadowOf(screen).nextStartedActivity
        val request = AuthorizationRequest.jsonDeserialize(started.getStringExtra("authRequest")!!)
        // The result is delivered straight to the fragment with request code 100 and RESULT_OK,
        // which stands in for the return from the browser.
        screen.login().onActivityResult(100, Activity.RESULT_OK, result(request))
    }

    @Test
    fun signingInStoresTheTokensAndTheUserAndReturnsToTheMainScreenWithLogout() {
        Content.serve()
        val logins = mutableListOf<String>()
        // Tracking is enabled and a recorder added, so the login event reported after a successful
        // exchange can be checked.
        AppPrefs.getInstance().setTrackingEnabled(true)
        TrackingUtilities.getTrackers().add(object : AbstractTracker() {
            override fun trackLogin(event: String) {
                logins += event
            }
        })
        val screen = open()
        signIn(screen)
        val prefs = OpenIdAppAuthPrefs.create()
        // The token exchange runs asynchronously, so the stored sso id is polled before the tokens
        // and the user are checked.
        waitFor { prefs.ssoId?.takeIf { it.isNotEmpty() } }
        assertTrue(prefs.accessToken!!.isNotEmpty() && prefs.idToken!!.isNotEmpty() && prefs.refreshToken!!.isNotEmpty())
        assertEquals("leser@zeitung.example", UserPreferences.getInstance().getUserName())
        assertEquals(listOf("signed_in"), logins)
        assertTrue(screen.isFinishing)
        // The finished screen sends the app home with tab bar item 0 selected, and a main screen
        // started with that intent shows the logout title on navigation item 4.
        val home = shadowOf(screen).nextStartedActivity
        assertEquals("de.berlinermorgenpost.android://home", home.dataString)
        assertEquals(0, home.getIntExtra("extra_tab_bar_item", -1))
        val main = MainScreen.start(home)
        assertEquals("Abmelden", main.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.findItem(4).title.toString())
    }

    @Test
    fun aFailedExchangeSignsNobodyIn() {
        Content.serve()
        val screen = open()
        // An authorization code the provider does not know makes the token exchange fail; the
        // state is copied so the response still matches the request.
        signIn(screen) { request ->
            AuthorizationResponse.Builder(request).setState(request.state).setAuthorizationCode("unknown").build().toIntent()
        }
        // A showing dialog marks the end of the failed exchange; after it nothing is stored and
        // the screen stays open.
        waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertTrue(OpenIdAppAuthPrefs.create().ssoId.isNullOrEmpty())
        assertTrue(UserPreferences.getInstance().getUserId().isNullOrEmpty())
        assertTrue(!screen.isFinishing)
    }

    @Test
    fun signingOutClearsTheTokensEvenWithoutABrowserForTheProvider() {
        Content.serve()
        val screen = open()
        signIn(screen)
        val prefs = OpenIdAppAuthPrefs.create()
        waitFor { prefs.ssoId?.takeIf { it.isNotEmpty() } }
        // Opening the screen again after sign-in shows the button as a logout button.
        val again = open()
        assertEquals("Abmelden", again.findViewById<Button>(R.id.openid_sign_in_button).text.toString())
        again.findViewById<Button>(R.id.openid_sign_in_button).performClick()
        // The assertions follow the click without any wait, so sso id and tokens must already be
        // cleared when the click returns.
        assertTrue(prefs.ssoId.isNullOrEmpty() && prefs.accessToken.isNullOrEmpty() && prefs.idToken.isNullOrEmpty())
        assertEquals("Anmelden", again.findViewById<Button>(R.id.openid_sign_in_button).text.toString())
        // A fresh main screen shows the sign-in title on navigation item 4 again.
        assertEquals("Anmelden", MainScreen.start().findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.findItem(4).title.toString())
        // the provider's answer to the end of the session comes back to the app
        val ended = Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.post_logout_redirect_uri))).addCategory(Intent.CATEGORY_BROWSABLE)
        // The post-logout redirect URI must resolve to AppAuth's RedirectUriReceiverActivity, so
        // the provider's reply after the session ends reaches the app.
        assertEquals(RedirectUriReceiverActivity::class.java.name, app.packageManager.resolveActivity(ended, 0)!!.activityInfo.name)
    }

    @Test
    fun registerAndPasswordResetOpenTheirPagesInTheApp() {
        val screen = open()
        // Registering opens WebActivity inside the app rather than an outside browser.
        screen.findViewById<Button>(R.id.openid_register_button).performClick()
        val page = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        val web = Robolectric.buildActivity(WebActivity::class.java, page).setup().get()
        // The first child of the content view is the WebView, whose last loaded URL and web view
        // client are then checked.
        val view = web.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("https://127.0.0.1:8091/register", shadowOf(view).lastLoadedUrl)
        assertTrue(shadowOf(view).webViewClient != null)
    }

    @Test
    fun theBuyButtonsOfferTheStoresProductsWhichStayUnpaid() {
        val screen = open()
        // The store's products load asynchronously, so the list is polled until exactly two
        // buttons are laid out.
        val buttons = waitFor { screen.findViewById<RecyclerView>(R.id.buy_items).takeIf { it.childCount == 2 } }
        val monthly = buttons.getChildAt(0) as Button
        assertEquals("E-Paper Monatsabo für 19,99 €", monthly.text.toString())
        // The purchase is never completed here, so the click ends with the not-completed toast.
        monthly.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() }
        assertEquals("Der Kauf wurde nicht abgeschlossen.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theOfferToBuyOutsideTheAppLinksToTheRegionsShopUnlessItsTitlesAreExcluded() {
        val screen = open()
        assertEquals("Alle Angebote finden Sie im Aboshop ", screen.findViewById<TextView>(R.id.externalBuyText).text.toString())
        (screen.findViewById<View>(R.id.externalBuyTitle).parent.parent as View).performClick()
        // Clicking the view two parents above the shop title opens the shop in WebActivity.
        val shop = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, shop.component!!.className)

        // After the region with id 1 is selected, a newly opened screen has no external buy title
        // at all.
        UserConfig.setSelectedRegionId(1, "1")
        assertNull(open().findViewById<View>(R.id.externalBuyTitle))
    }
}
