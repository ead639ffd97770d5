/*
 * Shows one configured web page as a list module and routes the links opened inside it.
 * createViewHolder picks a fullscreen or a normal layout from the interactive flag and resolves
 * the url. bindViewHolder then styles the title, sets up the WebView through setupWebView, and
 * loads either the region override url or the resolved url. After the first page finishes,
 * navigations go through handleUrl, which filters by domain and sends each url to an intent, the
 * in-app web activity or the browser. The mutable fields set while views are created and bound are
 * shared by every item this module instance binds.
 */
package webview

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast
import androidx.webkit.WebViewClientCompat
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.json.modules.WebviewModuleConfiguration
import com.velrotor.reader.base.modules.VLModule
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.view.CheckModuleTitle
import com.velrotor.reader.base.view.TransformationUnitDisplay
import com.velrotor.reader.base.view.fonts.LocalFonts
import com.velrotor.reader.ui.WebActivity
import de.berlinermorgenpost.android.R

open class WebviewModule : VLModule<WebviewViewHolder, WebviewModuleConfiguration>() {
    private val tag = WebviewModule::class.java.simpleName

    /**
     * Both are lateinit, so getUrl throws until setUrl has run; createViewHolder and setupWebView
     * both call it.
     */
    private lateinit var webView: WebView
    private lateinit var url: String
    private var defaultHeight: Int = 9

    private val transformationDisplay = TransformationUnitDisplay()
    private val titleChecker = CheckModuleTitle()
    /**
     * Set to true only in createViewHolder for interactive configurations and never set back, so
     * it stays true for later binds of this instance.
     */
    private var fixedHeight: Boolean = false
    /**
     * When true (a non-interactive configuration), touches on the WebView open the module url
     * instead of scrolling the page; it is assigned in setupWebView.
     */
    private var interceptTouches: Boolean = false

    fun setUrl(url: String) {
        this.url = url
    }

    fun getUrl() = url

    fun setWebView(webView: WebView) {
        this.webView = webView
    }

    override fun getDefaultHeight(): Int = defaultHeight

    override fun bindViewHolder(holder: WebviewViewHolder, position: Int) {
        // Set the title
        titleChecker.check(getConfiguration().getTitle(), holder.getView().findViewById(R.id.webview_module_title))
        applyTitleLayout(holder.getView().context, holder.titleView)
        applyTitleColor(holder.titleView)

        // Allow links in webview to be visible in app
        holder.webView.webViewClient = WebViewClientCompat()

        // Set margins of title section
        applyMarginAboveTitle(holder.getView())

        // Enable javascript in webview
        val webSettings = holder.webView.settings
        webSettings.javaScriptEnabled = true

        // Interactive modules keep the height of their fullscreen layout. Otherwise a positive
        // configured height, for example 600, is written to the item view's layout params, and
        // zero or below keeps the layout's own height.
        if (!fixedHeight && getConfiguration().getHeight() > 0) {
            holder.getView().layoutParams.height = getConfiguration().getHeight()
        }

        // Triggered when resource/page is loaded
        holder.webView.webViewClient = PageFinishedClient(holder, this)

        // Enable local files
        webSettings.allowFileAccess = true
        webSettings.allowContentAccess = true

        // Set up webview
        setupWebView(holder.webView)

        // If the region configuration has a url, load that url in the webview instead
        val urlOverride = getRegionItemConfiguration()?.webViewUrl
        // The region url is loaded as it is, without going through URLHelper.buildUrl.
        if (urlOverride != null) {
            holder.webView.loadUrl(urlOverride)
        } else {
            // The url is set in onCreateViewHolder and setupWebView
            holder.webView.loadUrl(getUrl())
        }
    }

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): WebviewViewHolder {
        val itemView: View
        if (getConfiguration().getInteractive()) {
            fixedHeight = true
            itemView = inflater.inflate(R.layout.webview_module_fullscreen_layout, parent, false)
        } else {
            itemView = inflater.inflate(R.layout.webview_module_layout, parent, false)
        }
        setUrl(URLHelper.buildUrl(getConfiguration().getUrl()))

        // Only interactive modules that are not set to open internally make the whole item a click
        // target that opens the external browser.
        if (fixedHeight && !(getConfiguration().getOpenInternally())) {
            itemView.setOnClickListener { openInBrowser(getUrl(), parent.context) }
        }
        return WebviewViewHolder(itemView)
    }

    fun setupWebView(webView: WebView) {
        if (getConfiguration().getUrl() == null) {
            getConfiguration().getUrl().equals("")
        }

        setWebView(webView)
        setUrl(URLHelper.buildUrl(getConfiguration().getUrl()))

        if (getConfiguration().getHardwareAcceleration()) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        // With caching turned off, each load goes to the network instead of using cached
        // responses.
        if (!getConfiguration().getCacheEnabled()) {
            webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            webView.settings.allowFileAccess = true
        }

        // Determines if the webview should catch links or not
        interceptTouches = !getConfiguration().getInteractive()

        // Every touch on the WebView is passed to handleTouch together with this module, which
        // reads and writes the module's touch fields.
        webView.setOnTouchListener { view, event ->
            handleTouch(this, webView, view, event)
        }
    }

    /**
     * Returns true on every path, so when called from shouldOverrideUrlLoading the WebView never
     * loads the url itself and the navigation is handed to intents instead. A url outside the
     * allowed domain is dropped without any message.
     */
    fun handleUrl(url: String, openInternally: Boolean): Boolean {
        val context = ContextHolder.getInstance().getContext()
        val appResources = ContextHolder.getInstance().getAppResources()
        val urlScheme = appResources.getString(R.string.url_scheme)
        val allowedDomain = appResources.getString(R.string.allowed_domain)
        // Urls outside the allowed domain are not loaded
        if (allowedDomain.isNotEmpty() && !isInAllowedDomain(url, allowedDomain)) {
            return true
        }
        try {
            if (url.startsWith(INTERNAL_SCHEME)) {
                val parsedUrl = Uri.parse(url)
                val url = parsedUrl.getQueryParameter(URL)
                val title = parsedUrl.getQueryParameter(TITLE_PREFIX)
                val gotoTab = parsedUrl.getQueryParameter(GOTO_TAB_PREFIX)
                if (url != null && title != null) {
                    handleInternalLink(url, title, gotoTab)
                }
            } else if (url.startsWith("$urlScheme://")) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
                // Activity.
                context.startActivity(intent)
            } else if (url.startsWith("mailto:")) {
                context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } else if (openInternally) {
                openInWebActivity(url, context)
            } else {
                openInBrowser(url, context)
            }
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show()
            L.i("Error at Webview module", e.message, e)
        }
        return true
    }

    private fun isInAllowedDomain(url: String, allowedDomain: String): Boolean {
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase()
        if (url.startsWith(INTERNAL_SCHEME)) {
            return uri.getQueryParameter(URL)?.let { isInAllowedDomain(it, allowedDomain) } ?: false
        }
        if (scheme != "http" && scheme != "https") {
            return url.substringBefore('?').contains(allowedDomain)
        }
        val host = uri.host?.lowercase() ?: return false
        val domain = allowedDomain.lowercase()
        return host == domain || host.endsWith(".$domain")
    }

    fun handleInternalLink(url: String, title: String, gotoTab: String?) {
        val context = ContextHolder.getInstance().getContext()
        // With a gototab value present, this call does nothing.
        if (gotoTab == null) {
            openInBrowser(url, context)
        }
    }

    fun openInBrowser(url: String, context: Context) {
        // The click is tracked before the intent starts. If no app can handle the url,
        // startActivity throws ActivityNotFoundException; handleUrl catches it, but the item click
        // listener and handleTouch do not.
        trackModuleClick(getConfiguration().getTitle())
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    fun openInWebActivity(url: String, context: Context) {
        trackModuleClick(getConfiguration().getTitle())
        val intent = WebActivity.createIntent(context, url, "")
        intent.putExtra("com.velrotor.reader.title", "")
        // The url goes to WebActivity with empty title extras, and the boolean extra is passed
        // along with it.
        intent.putExtra("com.velrotor.reader.web_view_handles_links", true)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    fun applyTitleLayout(context: Context, titleView: TextView?) {
        // Set Title text size and font if custom title is valid
        try {
            // Styling runs only when the title view has text. Any exception, such as a
            // ClassCastException when the layout params are not MarginLayoutParams, is logged and
            // stops the rest of the styling.
            if (titleView != null && titleView.text != null && titleView.text.isNotEmpty()) {
                titleView.textSize = getConfiguration().getTitleSize()
                if (getConfiguration().getTitleFont().isNotEmpty()) {
                    LocalFonts().applyLocalFont(context, getConfiguration().getTitleFont(), titleView)
                }
                val topMargin = (titleView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
                val marginBelowTitle = transformationDisplay.toPixels(getConfiguration().getMarginBelowTitle())
                val params = titleView.layoutParams as MarginLayoutParams
                // The left margin comes from the configured horizontal margin, the top and right
                // margins are kept, and the bottom margin becomes the margin below the title,
                // converted to pixels.
                params.setMargins(
                    getHorizontalMargin(titleView),
                    topMargin,
                    (titleView.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0,
                    marginBelowTitle
                )
                titleView.layoutParams = params
            }
        } catch (exception: Exception) {
            Logging.debug(this, "Parsing custom title error web view module")
        }
    }

    fun applyTitleColor(titleView: TextView?) {
        // Replace title color with the custom one
        try {
            // A color string that cannot be parsed throws, which leaves the current text color and
            // only logs the error.
            titleView?.setTextColor(Color.parseColor(getConfiguration().getTitleColor()))
        } catch (e: Exception) {
            Logging.debug(
                this,
                "Parsing error custom title color module called $tag"
            )
        }
    }

    fun applyMarginAboveTitle(itemView: View) {
        // set the marginAboveTitle
        try {
            val marginAboveTitle = transformationDisplay.toPixels(getConfiguration().getMarginAboveTitle())
            val params = itemView.layoutParams as MarginLayoutParams
            params.setMargins(
                params.leftMargin,
                marginAboveTitle,
                params.rightMargin,
                params.bottomMargin
            )
            itemView.layoutParams = params
        } catch (e: NumberFormatException) {
            Logging.debug(this, "Parsing marginAboveTitle error webview module")
        }
    }

    override fun onViewAttached(holder: WebviewViewHolder) {}

    override fun onViewDetached(holder: WebviewViewHolder) {}

    /**
     * bindViewHolder installs this client. The first onPageFinished replaces it, so navigations
     * before the first page finishes use the WebView's default handling, and every later one goes
     * through handleUrl.
     */
    class PageFinishedClient constructor(
        private val holder: WebviewViewHolder,
        private val webviewModule: WebviewModule
    ) :
        WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            // When page finished loading, set the client that handles url loading
            holder.webView.webViewClient = UrlLoadingClient(webviewModule)
        }

        class UrlLoadingClient(private val webviewModule: WebviewModule) : WebViewClient() {
            /**
             * Returns handleUrl's result, which is always true, so the WebView itself never
             * follows the link.
             */
            override fun shouldOverrideUrlLoading(view: WebView, url: String) =
                webviewModule.handleUrl(url, webviewModule.getConfiguration().getOpenInternally())
        }
    }

    companion object {
        const val INTERNAL_SCHEME = "vlinternal://"
        private const val URL = "url"
        private const val TITLE_PREFIX = "title"
        private const val GOTO_TAB_PREFIX = "gototab"

        /**
         * Returning true consumes the event. For a non-interactive module every ACTION_MOVE is
         * consumed, so the page cannot scroll. Every other case returns false, so the WebView
         * still receives the event.
         */
        fun handleTouch(
            module: WebviewModule,
            webview: WebView,
            view: View,
            event: MotionEvent
        ): Boolean {
            if (module.interceptTouches && event.action == MotionEvent.ACTION_MOVE) {
                return true
            } else {
                val parent = view.parent

                webview.isFocusable = true

                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        module.touchStartY = event.y
                        module.touchStartX = event.x
                    }
                    MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                        // Moves were already consumed above when intercepting, so in this branch
                        // only ACTION_UP, the end of a tap, opens the module url.
                        if (module.interceptTouches) {
                            if (!module.getConfiguration().getOpenInternally()) {
                                module.openInBrowser(
                                    module.getUrl(),
                                    webview.context
                                )
                            } else {
                                module.openInWebActivity(
                                    module.getUrl(),
                                    ContextHolder.getInstance().getContext()
                                )
                            }
                        } else {
                            // For interactive modules the WebView asks its parents not to
                            // intercept touches, so the list does not take over the gesture and
                            // the page itself scrolls.
                            webview.requestDisallowInterceptTouchEvent(true)
                            webview.isScrollContainer = true
                            webview.bringToFront()
                            webview.isScrollbarFadingEnabled = true
                            webview.isVerticalScrollBarEnabled = true
                            webview.isHorizontalScrollBarEnabled = true
                            webview.settings.setUseWideViewPort(true)
                        }
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        // A cancelled gesture lets the parent intercept touches again.
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
            return false
        }
    }

    fun getHorizontalMargin(titleView: View): Int {
        // Converts the configured horizontal margin to pixels with TransformationUnitDisplay.
        return transformationDisplay.toPixels(getConfiguration().getHorizontalMargin())
    }

    /**
     * Both are written on each ACTION_DOWN that reaches the when block in handleTouch.
     */
    private var touchStartY: Float = 0f
    private var touchStartX: Float = 0f
}
