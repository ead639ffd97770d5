/*
 * Shows an external "buy" promotion inside a ViewStub for the selected kiosk, as either an
 * embedded WebView page or an inflated link card with a cover thumbnail and a highlighted title.
 * show2 is the entry point: it fills titleFromSelectedKiosk, which isBuyHidden and loadPicture
 * both read, and then lets bindConfiguration pick between per-kiosk configuration and app
 * resources. After the embedded page first finishes loading, links tapped in it are handed to an
 * external app through a view intent, and the link card opens its URL in WebActivity.
 */
package com.velrotor.reader.ui

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewStub
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.webkit.WebViewClientCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.model.json.configuration.ExposeExternalBuyConfiguration
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.utils.DateHelper
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.Screen
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.base.view.TransformationUnitDisplay
import com.velrotor.reader.utilities.text.addSpan
import com.velrotor.reader.utilities.text.appendDrawable

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExposeExternalBuy(private val kioskRepository: KioskRepository, private val appResources: AppResources) {

    /**
     * Set only by show2. Because it is lateinit, calling isBuyHidden or loadPicture before show2
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var titleFromSelectedKiosk: Array<String>

    /**
     * Returns true on success and on failure alike. When used from shouldOverrideUrlLoading, the
     * WebView therefore never loads the link itself. A missing handler app only produces a toast
     * and a log entry.
     */
    fun openUrl(context: Context, url: String): Boolean = try {
        startViewIntent(context, url)
        true
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show()
        L.i("Error at Webview module", e.message, e)
        true
    }

    /**
     * A null URL is silently ignored.
     */
    fun openInWebActivity(context: Context, wvUrl: String?) {
        if (wvUrl != null)
            WebActivity.start(context, wvUrl)
    }

    fun isBuyHidden(): Boolean {
        val dontShowBuyFor: Array<String> = appResources.getStringArray(R.array.external_buy_hidden_titles)

        // Hide the Buy button when a title of the selected kiosk contains one of the configured entries
        titleFromSelectedKiosk.forEach { publicationTitle ->
            dontShowBuyFor.forEach {
                // The match is a case-sensitive substring test. For example, an entry "Sport"
                // hides the button for a title "Sport Weekly".
                if (publicationTitle.contains(it)) {
                    return true
                }
            }
        }
        return false
    }

    fun show2(externalBuyGroup: ViewStub, fromLoginScreen: Boolean = false) {
        // The titles must be stored before isBuyHidden runs, because that method reads them.
        titleFromSelectedKiosk = UserConfig.getKioskTitles(UserConfig.getSelectedKiosk())
        if (!isBuyHidden()) {
            bindConfiguration(externalBuyGroup, UserConfig.getExposeExternalBuyConfiguration(UserConfig.getSelectedKiosk()), fromLoginScreen)
        }
    }

    fun showBuyLink(buyLayout: ViewStub, url: String?) {
        buyLayout.setLayoutResource(R.layout.expose_external_buy)
        // A ViewStub can be inflated only once. Calling this method or loadWebView a second time
        // on the same stub fails, because the stub has already left its parent.
        buyLayout.inflate()?.apply {
            val buyThumbnail: ImageView = findViewById(R.id.externalBuyPhoto)
            findViewById<TextView>(R.id.externalBuyTitle)?.text = appResources.getString(R.string.external_buy_title)
            findViewById<TextView>(R.id.externalBuyText)?.text = buildTitle()
            // The whole card is clickable and opens the URL in the in-app WebActivity, not in an
            // external browser.
            setOnClickListener { openInWebActivity(it.context, url) }
            loadPicture(buyThumbnail)
        }
    }

    fun bindConfiguration(externalBuyGroup: ViewStub, buyConfig: ExposeExternalBuyConfiguration?, fromLoginScreen: Boolean) {
        // The first matching branch wins, in this order: configured webview URL, configured link,
        // resource webview URL, resource buy URL. If none matches, the stub is never inflated.
        when {
            buyConfig?.webviewUrl != null -> loadWebView(externalBuyGroup, buyConfig.webviewUrl, buyConfig.webviewHeight, fromLoginScreen)
            buyConfig?.link != null -> showBuyLink(externalBuyGroup, buyConfig.link)
            appResources.getString(R.string.external_buy_webview_url).isNotEmpty() -> {
                // On the login screen the resource webview URL shows nothing at all. It also does
                // not fall through to external_buy_url, since this branch has already been chosen.
                if (fromLoginScreen) return
                loadWebView(externalBuyGroup, appResources.getString(R.string.external_buy_webview_url), appResources.getInteger(R.integer.external_buy_webview_height), fromLoginScreen)
            }
            appResources.getString(R.string.external_buy_url).isNotEmpty() -> showBuyLink(externalBuyGroup, appResources.getString(R.string.external_buy_url))
        }
    }

    fun loadPicture(buyThumbnail: ImageView) {
        // The repository call runs on IO in the screen's scope, which ends with the screen; a failed
        // lookup leaves the placeholder. Glide's into() must run on the main thread, hence the
        // switch below.
        val scope = (buyThumbnail.context as? LifecycleOwner)?.lifecycleScope ?: return
        scope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e -> L.i("ExposeExternalBuy", e.message, e) }) {
            val provisionalKiosk = kioskRepository.getProvisional(titleFromSelectedKiosk, null, 1)

            val provisionalPublication: ProvisionalKt.ProvisionalItem? =
                provisionalKiosk.provisionalItems.firstOrNull()
            // HIGH priority is used only when the first item is dated today or yesterday. A null
            // item makes both comparisons false, so it gets NORMAL.
            val showHighPriorityGlide =
                provisionalPublication?.publicationDate == DateHelper.getToday() || provisionalPublication?.publicationDate == DateHelper.getYesterday()

            withContext(Dispatchers.Main) {
                Glide.with(buyThumbnail)
                    .load(provisionalPublication?.coverImageUrl)
                    .apply(
                        RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .placeholder(R.drawable.default_cover)
                            .priority(if (showHighPriorityGlide) Priority.HIGH else Priority.NORMAL)
                    )
                    .transition(DrawableTransitionOptions().crossFade(400))
                    .into(buyThumbnail)
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    fun loadWebView(
        externalBuyGroup: ViewStub,
        webViewUrl: String?,
        heightWebView: Int?,
        isFromLoginScreen: Boolean
    ) {
        externalBuyGroup.setLayoutResource(R.layout.expose_external_buy_webview)
        val view = externalBuyGroup.inflate()
        view?.apply {
            val relativeLayout = findViewById<RelativeLayout>(R.id.externalBuyContainer)
            val webView = findViewById<WebView>(R.id.webViewExternalBuy)
            val errorMsg = findViewById<TextView>(R.id.externalBuyError)
            val progressBar = findViewById<ProgressBar>(R.id.externalBuyProgress)

            // On the login screen or a tablet, the container is set to 280 dp only when
            // heightWebView is non-null; otherwise the layout's own height stays. On every other
            // phone screen it is always 280 dp. Beyond that null check, the value of heightWebView
            // is not read.
            when {
                isFromLoginScreen || Screen.isTablet() -> {

                    if (heightWebView != null)
                        relativeLayout.layoutParams.height = TransformationUnitDisplay().dpToPixels(280)
                }
                else -> relativeLayout.layoutParams.height = TransformationUnitDisplay().dpToPixels(280)
            }

            // This client is replaced by the one assigned below, which is the client that handles
            // the page callbacks.
            webView.webViewClient = WebViewClientCompat()
            webView.settings.javaScriptEnabled = true
            webView.settings.allowFileAccess = true
            webView.settings.allowContentAccess = true
            // The spinner stays visible until the page either finishes loading or reports an
            // error.
            progressBar.visibility = View.VISIBLE
            webViewUrl?.let {
                webView.loadUrl(it)
            }

            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    progressBar.visibility = View.GONE
                    webView.visibility = View.VISIBLE

                    // After the first page finishes, the client is swapped so that later
                    // navigations leave the WebView through openUrl. From then on, neither
                    // callback of the outer client fires, so the spinner and the error view are no
                    // longer updated.
                    webView.webViewClient = object : WebViewClient() {
                        override fun shouldOverrideUrlLoading(view: WebView, request: String): Boolean {
                            return openUrl(webView.context, request)
                        }
                    }
                }

                // This is the older error callback. It hides the spinner and shows the localized
                // load-error message in place of the page.
                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    progressBar.visibility = View.GONE
                    errorMsg.visibility = View.VISIBLE
                    errorMsg.text = appResources.getString(R.string.external_buy_load_error)
                    super.onReceivedError(view, errorCode, description, failingUrl)
                }
            }
        }
    }

    fun startViewIntent(context: Context, url: String) {
        // No package is set, so the system picks the handling app. If no app can handle the URL,
        // ActivityNotFoundException propagates to openUrl.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        context.startActivity(intent)
    }

    /**
     * Builds the title text. Characters between pairs of '#' are underlined and highlighted, and a drawable is appended.
     */
    fun buildTitle(): SpannableStringBuilder {
        // The parity of hashCount decides highlighting, and each '#' itself is dropped. For
        // example, "Buy #now# here" yields "Buy now here" with only "now" underlined and colored.
        // An odd number of '#' characters leaves everything after the last one highlighted.
        var hashCount = 0
        var spannableStringBuilder = SpannableStringBuilder()
        for (c in appResources.getString(R.string.external_buy_text).toCharArray()) {
            val span: SpannableString? = when {
                (c == '#') -> {
                    hashCount++
                    null
                }
                (hashCount % 2) == 0 -> SpannableString(c.toString())
                else -> SpannableString(c.toString()).addSpan(
                    UnderlineSpan()
                ).addSpan(
                    ForegroundColorSpan(
                        appResources.getColor(
                            R.color.external_buy_highlight
                        )
                    )
                )
            }

            span?.run {
                spannableStringBuilder.append(this)
            }
        }

        // The arrow is appended only when the drawable resolves to a non-null value.
        appResources.getDrawable(R.drawable.external_buy_arrow)?.run {
            spannableStringBuilder.appendDrawable(this)
        }
        return spannableStringBuilder
    }

    /**
     * The companion object declares no members.
     */
    companion object

}
