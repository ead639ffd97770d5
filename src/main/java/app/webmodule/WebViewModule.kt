/*
 * Shows a module whose web view uses the default module binding when the configuration has a URL.
 * Without a URL, it sets the web view up through SollazoClient, with region codes chosen from
 * string-array resources by the first region title. createViewHolder picks a fullscreen or regular
 * layout from the interactive flag and stores that choice in the fullscreen field, which the touch
 * handler reads later, so it must run before binding. Binding also writes spread-view values into
 * the "sollazo" preferences file. When there is no activity, or the weeklyLink build flag is off,
 * binding instead hides the web view and title and shows the subtitle.
 */
package app.webmodule

import android.annotation.SuppressLint
import android.content.Context
import com.velrotor.reader.base.network.URLHelper
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.velrotor.reader.Application
import com.velrotor.reader.base.modules.factory.TabBarItemFactory
import com.velrotor.reader.base.view.CheckModuleTitle
import config.BuildConfig
import webview.WebviewModule
import webview.WebviewViewHolder
import sollazo.SollazoClient

class WebViewModule : WebviewModule(){

    /**
     * Set to true by createViewHolder for interactive configurations; nothing in this class sets
     * it back, and handleTouch switches between its two modes on it.
     */
    private var fullscreen: Boolean = false
    /**
     * Position of the last ACTION_DOWN in view pixels, which ACTION_MOVE compares against.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f

    lateinit var tabBarItemFactory: TabBarItemFactory
    /**
     * Used during binding to check the configured title against the holder's title view.
     */
    @SuppressLint("CommitPrefEdits")
    val checkModuleTitle = CheckModuleTitle()
    /**
     * Assigned at the start of the URL-less binding path, before any spread-view value is written.
     */
    lateinit var sharedPreferences: SharedPreferences

    /**
     * Outside fullscreen, mostly horizontal drags stay with the web view
     * and mostly vertical ones go to the parent.
     */
    private fun handleTouch(
        holder: WebviewViewHolder,
        webViewModule: WebViewModule,
        view: View,
        event: MotionEvent
    ): Boolean {
        val parent: ViewParent = view.parent
        holder.webView.isFocusable = true
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchY = event.y
                lastTouchX = event.x
            }
            // Example outside fullscreen with a down at (200, 100): a move to y 110 lies inside
            // the open range 75..125, so the parent is told not to intercept and the web view
            // keeps the drag. A move to y 140 with x 203 falls outside that range but inside
            // 190..210, so the parent may intercept and scroll. A move to y 140 with x 230 changes
            // nothing.
            MotionEvent.ACTION_MOVE -> {
                if (!webViewModule.fullscreen) {
                    val cy = webViewModule.lastTouchY
                    val ty = 25
                    // The bounds are strict, so a move exactly 25 pixels away counts as outside.
                    if (cy - ty < event.y && event.y < webViewModule.lastTouchY + ty) {
                        parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        val cx = webViewModule.lastTouchX
                        val tx = 10
                        if (cx - tx < event.x && event.x < webViewModule.lastTouchX + tx) {
                            parent.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                } else {
                    // In fullscreen, every move asks the ancestors not to intercept, because
                    // ViewGroup passes this request up the parent chain. It also turns back on the
                    // scrollbars that binding turned off and enables the wide viewport.
                    holder.webView.requestDisallowInterceptTouchEvent(true)
                    holder.webView.isScrollContainer = true
                    holder.webView.bringToFront()
                    holder.webView.isScrollbarFadingEnabled = true
                    holder.webView.isVerticalScrollBarEnabled = true
                    holder.webView.isHorizontalScrollBarEnabled = true
                    holder.webView.settings.useWideViewPort = true
                }
            }
            // A cancelled gesture hands interception back to the parent.
            MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // Returning false leaves the event unconsumed, so the web view still handles and scrolls
        // with the touch itself.
        return false
    }

    /**
     * The URL-less path needs getRegionItemConfiguration() with a non-null titles list holding at
     * least one entry; otherwise the !! or the index throws. Interactive configurations load
     * through the fullscreen builder and all others through the embedded builder.
     */
    @SuppressLint("CommitPrefEdits")
    override fun bindViewHolder(
        holder: WebviewViewHolder,
        position: Int
    ) {
        // Only configurations without a URL get the sollazo setup; a URL goes to the default module
        // binding.
        if (getConfiguration().getUrl().isNullOrEmpty()) {
            val appResources = Application.getAppResources()
            // The spread view values below are written to this file.
            sharedPreferences = holder.webView.context.getSharedPreferences("sollazo", Context.MODE_PRIVATE)

            checkModuleTitle.check(getConfiguration().getTitle(), holder.titleView)

            applyTitleLayout(holder.view.context, holder.titleView)
            applyTitleColor(holder.titleView)

            // The hardware layer and JavaScript are set before any load call below. The touch
            // listener routes every event through handleTouch with this module.
            holder.webView.setLayerType(View.LAYER_TYPE_HARDWARE,  null)
            holder.webView.webChromeClient = WebChromeClient()
            holder.webView.settings.javaScriptEnabled = true
            holder.webView.setOnTouchListener { view: View, event: MotionEvent ->
                handleTouch(holder, this, view, event)
            }

            // Transparent background and hidden scrollbars for the embedded look; the fullscreen
            // touch path turns the scrollbars back on.
            holder.webView.setBackgroundColor(Color.TRANSPARENT)
            holder.webView.isVerticalScrollBarEnabled = false
            holder.webView.isHorizontalScrollBarEnabled = false

            val sollazoClient = SollazoClient.getInstance()

            val slotMainPage =
                appResources.getString(de.berlinermorgenpost.android.R.string.sollazo_slot_main_page)
            val keyMainPage =
                appResources.getString(de.berlinermorgenpost.android.R.string.sollazo_key_main_page)
            var configMainPage = ""
            val titlesWMainPage = appResources.getStringArray(de.berlinermorgenpost.android.R.array.sollazo_region_titles_main_page)
            val codesWMainPage = appResources.getStringArray(de.berlinermorgenpost.android.R.array.sollazo_region_codes_main_page)

            var weeklyRegionCodeMainPage = ""

            configMainPage = "config=" + appResources.getString(de.berlinermorgenpost.android.R.string.sollazo_config_main_page)

            // With no break, the last title equal to the first region title wins: titles [A, B, A]
            // with codes [1, 2, 3] and region A give 3, and no match leaves the code empty.
            for (index in titlesWMainPage.indices) {
                if (titlesWMainPage[index] == getRegionItemConfiguration()!!.titles!![0]) {
                    weeklyRegionCodeMainPage = codesWMainPage[index]
                }
            }

            /**
             * Values for the prospekte page
             */
            val slotProspektPage =
                appResources.getString(de.berlinermorgenpost.android.R.string.sollazo_slot_prospekte_page)
            val keyProspektPage =
                appResources.getString(de.berlinermorgenpost.android.R.string.sollazo_key_prospekte_page)
            var configProspektPage = ""
            val titlesWProspektPage = appResources.getStringArray(de.berlinermorgenpost.android.R.array.sollazo_region_titles_prospekte_page)
            val codesWProspektPage = appResources.getStringArray(de.berlinermorgenpost.android.R.array.sollazo_region_codes_prospekte_page)

            var weeklyRegionCodeProspektePage = ""

            configProspektPage = "config=" + appResources.getString(de.berlinermorgenpost.android.R.string.sollazo_key_config_prospekte_page)

            // Same matching as for the main page, over the prospekte arrays; this code feeds the
            // fullscreen builder.
            for (index in titlesWProspektPage.indices) {
                if (titlesWProspektPage[index] == getRegionItemConfiguration()!!.titles!![0]) {
                    weeklyRegionCodeProspektePage = codesWProspektPage[index]
                }
            }

            /**
             * Values for the spread view, stored in the preferences
             */
            val slotSpreadPage =
                appResources.getString(de.berlinermorgenpost.android.R.string.sollazo_slot_spread_view)
            val keySpreadPage =
                appResources.getString(de.berlinermorgenpost.android.R.string.sollazo_key_spread_view)
            var configSpreadPage = ""
            val titlesSpreadPage = appResources.getStringArray(de.berlinermorgenpost.android.R.array.sollazo_region_titles_spread_view)
            val codesSpreadPage = appResources.getStringArray(de.berlinermorgenpost.android.R.array.sollazo_region_codes_spread_view)

            var regionCodeSpreadPage = ""

            // Stored without the config= prefix, which is added only when it is written to the
            // preferences.
            configSpreadPage = appResources.getString(de.berlinermorgenpost.android.R.string.sollazo_key_config_spread_view)

            // Same last-match rule, applied to the spread-view arrays.
            for (index in titlesSpreadPage.indices) run {
                if (titlesSpreadPage[index] == getRegionItemConfiguration()!!.titles!![0]) {
                    regionCodeSpreadPage = codesSpreadPage[index]

                }
            }

            // getFragment() may return null and both builders take an activity, so a missing
            // activity goes to the fallback at the bottom.
            val activity = getFragment()?.activity
            if ((null != activity)) {
              if (BuildConfig.weeklyLink && activity != null) {

                  // Each value gets its own editor and asynchronous apply, so the four writes are
                  // not one atomic change.
                  sharedPreferences.edit().putString("region", regionCodeSpreadPage).apply()
                  sharedPreferences.edit().putString("attrFromQueryString", "config=$configSpreadPage").apply()
                  sharedPreferences.edit().putString("attrFromQuerySlotString", slotSpreadPage).apply()
                  sharedPreferences.edit().putString("key", keySpreadPage).apply()
                  // Interactive modules load fullscreen with no slot or key, only the prospekte
                  // region and a fixed query. All other modules load embedded with the main page
                  // slot, key, config query and region.
                  if (getConfiguration().getInteractive()) {
                      sollazoClient.fullscreenBuilder().activity(activity).webView(holder.webView)
                          .slot(null)
                          .key(null)
                          .query("embedded=1&hideHeader=1").region(weeklyRegionCodeProspektePage)
                          .load()
                  } else {
                      sollazoClient.embeddedBuilder().activity(activity).webView(holder.webView)
                          .slot(slotMainPage).key(keyMainPage)
                          .query(configMainPage).region(weeklyRegionCodeMainPage)
                          .load()
                  }
              }  else {
                  // With weeklyLink off, the web view and title are hidden and the subtitle shown,
                  // the same as in the no-activity branch below.
                  if (holder.subtitleView != null && holder.webView != null) {
                      holder.webView.setVisibility(View.GONE)
                      holder.subtitleView.setVisibility(View.VISIBLE)
                      if (holder.titleView != null) {
                          holder.titleView.setVisibility(View.GONE)
                      }
                  }
              }
                

            } else {
                if (holder.subtitleView != null && holder.webView != null) {
                    holder.webView.visibility = View.GONE
                    holder.subtitleView.visibility = View.VISIBLE
                    if (holder.titleView != null) {
                        holder.titleView.visibility = View.GONE
                    }
                }
            }
        } else {
            super.bindViewHolder(holder, position)
        }
    }

    /**
     * Picks the layout from the interactive flag and, as a side effect, sets fullscreen, which
     * handleTouch reads later.
     */
    @SuppressLint("CommitPrefEdits")
    override fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): WebviewViewHolder {
        val view = if (getConfiguration().getInteractive()) {
            fullscreen = true
            layoutInflater.inflate(
                de.berlinermorgenpost.android.R.layout.webview_module_fullscreen_layout, parent, false
            )
        }  else {
            layoutInflater.inflate(
                de.berlinermorgenpost.android.R.layout.webview_module_layout, parent, false
            )
        }
        // Fullscreen modules that are not opened in the app show their URL externally when tapped
        if (fullscreen && !getConfiguration().getOpenInternally()) {
            // The configured URL passes through URLHelper.buildUrl; without one, no click listener
            // is set.
            val url = getConfiguration().getUrl()?.let { URLHelper.buildUrl(it) }
            if (url != null) {
                view.setOnClickListener { openExternalUrl(url, parent.context) }
            }
        }
        return WebviewViewHolder(view)
    }

    /**
     * Records the click under the module title, then fires an ACTION_VIEW intent.
     * FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an activity.
     */
    private fun openExternalUrl(url: String, context: Context) {
        trackModuleClick(getConfiguration().getTitle())
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

}
