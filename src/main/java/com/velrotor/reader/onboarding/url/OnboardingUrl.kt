/*
 * Shows a remote onboarding page in a WebView and lets its links end onboarding or open elsewhere.
 * onCreate binds the views, shows or hides the close button from a boolean resource, then calls
 * initWebView. initWebView loads the configured address and, once the first page finishes, swaps
 * in a second client so that only later navigations go through handleUrl. handleUrl drops links
 * outside the allowed address, which isAllowedUrl checks. A link containing "close" stores the
 * onboarding state and starts the home screen; any other link opens in WebActivity or an external
 * app.
 */
package com.velrotor.reader.onboarding.url

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.webkit.WebViewClientCompat
import com.velrotor.reader.R
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.onboarding.util.OnBoardingUtil
import com.velrotor.reader.ui.WebActivity
import com.velrotor.reader.utilities.ActivityUtility
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class OnboardingUrl : Hilt_OnboardingUrl() {

    /**
     * Bound in onCreate after setContentView; reading any of these earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onboardingWebView: WebView
    lateinit var closeOnBoarding: Button
    lateinit var progressBar: ProgressBar
    lateinit var errorMessage: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_onboarding_url)

        onboardingWebView = findViewById(R.id.onboardingWebView)
        closeOnBoarding = findViewById(R.id.closeOnBoarding)
        progressBar = findViewById(R.id.progressBar)
        errorMessage = findViewById(R.id.errorMessage)

        // When false, the button stays hidden, and in this class onboarding state is then stored
        // only through a "close" link sent to handleUrl.
        val closeEnabled = appResources.getBoolean(R.bool.onboarding_show_close_button)

        if (closeEnabled) {
            closeOnBoarding.isVisible = true
            closeOnBoarding.setOnClickListener {
                // State is stored before leaving, so shouldShowOnboarding returns false on the
                // next check; finish removes this screen from the back stack.
                OnBoardingUtil.storeOnboardingState(appResources)
                ActivityUtility.startHomeActivity(this)
                finish()
            }
        } else {
            closeOnBoarding.isVisible = false
        }

        initWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {

        // Script, file and content access are enabled for the onboarding page.
        onboardingWebView.settings.javaScriptEnabled = true
        onboardingWebView.settings.allowFileAccess = true
        onboardingWebView.settings.allowContentAccess = true

        // The spinner stays visible until onPageFinished or onReceivedError hides it.
        progressBar.isVisible = true
        onboardingWebView.loadUrl(appResources.getString(R.string.onboarding_url))
        onboardingWebView.webViewClient = WebViewClientCompat()
        // This client overrides no URL loading, so redirects during the first load stay inside the
        // WebView.
        onboardingWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Because the client is replaced below, this runs only for the first finished
                // page.
                progressBar.isVisible = false
                onboardingWebView.isVisible = true

                // Link clicks are only intercepted once the initial page has loaded
                onboardingWebView.webViewClient = object : WebViewClient() {
                    // Returns handleUrl's result, which is true on every path, so the WebView
                    // never loads clicked links itself; the internal flag is read again on each
                    // click.
                    override fun shouldOverrideUrlLoading(
                        webView: WebView,
                        url: String,
                    ): Boolean =
                        handleUrl(url, appResources.getBoolean(R.bool.onboarding_open_links_internally))
                }
            }

            @Suppress("DEPRECATION")
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?,
            ) {
                progressBar.isVisible = false
                // The WebView is not revealed here, so only the error text shows.
                errorMessage.isVisible = true
                errorMessage.text = appResources.getString(R.string.onboarding_load_error)
                super.onReceivedError(view, errorCode, description, failingUrl)
            }
        }
    }

    /**
     * An empty allowed-address resource turns filtering off, so every link passes on to the close,
     * internal or external branch.
     */
    fun handleUrl(url: String, internal: Boolean): Boolean {
        val context = ContextHolder.getInstance().getContext()
        val validUrl = ContextHolder.getInstance().getAppResources().getString(R.string.onboarding_allowed_url)
        // Links outside the configured address are swallowed
        if (validUrl.isNotEmpty() && !isAllowedUrl(url, validUrl)) return true

        try {
            if (url.contains("close")) {
                OnBoardingUtil.storeOnboardingState(appResources)
                ActivityUtility.startHomeActivity(this)
                finish()
            } else {
                if (internal) {
                    openInWebActivity(url, context)
                } else {
                    openExternal(url, context)
                }
            }
        } catch (activityNotFoundException: ActivityNotFoundException) {
            // Thrown when no app resolves the intent; the user sees a generic error toast, and the
            // link still counts as handled.
            val notFoundMessage = context.getString(R.string.error)
            Toast.makeText(context, notFoundMessage, Toast.LENGTH_SHORT).show()
            L.i("Error at Webview module", activityNotFoundException.message, activityNotFoundException)
        }
        return true
    }

    private fun isAllowedUrl(url: String, allowed: String): Boolean {
        val hasScheme = allowed.contains("://")
        val allowedUri = Uri.parse(if (hasScheme) allowed else "https://$allowed")
        val allowedHost = allowedUri.host?.lowercase() ?: return false
        val target = Uri.parse(url)
        val targetHost = target.host?.lowercase() ?: return false
        if (hasScheme && !allowedUri.scheme.equals(target.scheme, ignoreCase = true)) return false
        if (targetHost != allowedHost && !targetHost.endsWith(".$allowedHost")) return false
        return target.path.orEmpty().startsWith(allowedUri.path.orEmpty())
    }

    private fun openExternal(url: String, context: Context) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
            // Needed because the Context comes from ContextHolder rather than necessarily an
            // activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }

    private fun openInWebActivity(url: String, context: Context) {
        val title = ""
        // The title extra is empty, and the links flag is set under WebActivity's extra keys.
        val intent = WebActivity.createIntent(context, url, "").apply {
            putExtra("com.velrotor.reader.title", title)
            putExtra("com.velrotor.reader.web_view_handles_links", true)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        context.startActivity(intent)
    }

    companion object {
        private val TAG = OnboardingUrl::class.java.simpleName
    }
}
