/*
 * Shows one catalog's articles inside a WebView that runs a locally stored HTML template, and
 * keeps that page in sync with the app's audio player, playlist, bookmarks, tracking and display
 * preferences. onCreate reads the launch extras, builds the native overlay and the WebView, and
 * loadArticleEngine picks the article list and either loads the template file or fetches the
 * catalog and restarts the activity. When the page finishes loading, the activity pushes messages
 * through evaluateScript in a fixed order: options, the full page content, dark mode, then the
 * current article with its playlist, bookmark and audio state. The page answers through
 * JsBridge.postMessage, which dispatches on the message "type" to the activity's public methods on
 * the UI thread. The shared state is the articles and bookmarkArticles lists searched by
 * findArticle, currentRefId (the article the overlay buttons act on) and trackedRefId (the article
 * last reported as opened to tracking, empty when none).
 */
package com.velrotor.reader

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope

import com.google.android.material.appbar.MaterialToolbar
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.audio.AudioPlayerStatusCallback
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.tracking.AbstractTracker
import com.velrotor.reader.base.tracking.PublicationTrackingSource
import com.velrotor.reader.base.tracking.SpreadTrackerHelper
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.ArticleDataHolder
import com.velrotor.reader.base.utils.DateHelper
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.android.SystemUtil
import com.velrotor.reader.ui.WebActivity
import com.velrotor.reader.ui.share.ShareAction
import com.velrotor.reader.ui.share.ShareDialog
import com.velrotor.reader.utilities.BookmarkUtility

import java.io.Serializable
import com.velrotor.reader.setDarkmode as forceDark

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class ArticleContentActivity : BaseKtActivity() {

    /**
     * Filled in onCreate from the extras or saved state; together with catalogId it selects the
     * catalog row and filters bookmarked articles down to this catalog.
     */
    private var customer: String? = null
    /**
     * Overwritten in onCreate, falling back to -1 when neither the intent nor the saved state
     * holds a catalog id.
     */
    private var catalogId: Int = 0
    private var folder: String? = null
    /**
     * Starts as the launch article and is replaced by setupAudioStatus each time the page reports
     * an opened article, so the overlay's play and playlist buttons act on the article last shown.
     */
    private var currentRefId: String? = null
    /**
     * Articles serialized into the page; findArticle searches this list before bookmarkArticles.
     */
    private var articles: MutableList<Article> = mutableListOf()
    /**
     * Filled only when the tracking source is "Bookmarks"; holds the whole bookmark list across
     * catalogs, which swipe navigation walks.
     */
    private var bookmarkArticles: MutableList<Article> = mutableListOf()
    private var trackingSource: String? = null
    private var publicationTrackingSource: String? = null
    private var bookmarkMode: Boolean = false
    private var fromTeaserOrLibrary: Boolean = false
    /**
     * Empty string means no article is currently reported as open; onDestroy and onUserLeaveHint
     * report this article closed and onResume reports it opened again.
     */
    private var trackedRefId: String = ""
    private var catalog: Catalog? = null
    internal var webView: WebView? = null
    private var loadingOverlay: LinearLayout? = null
    private var lightBackground: Drawable? = null
    private var darkBackground: Drawable? = null
    private var lightPanelBackground: Drawable? = null
    private var darkPanelBackground: Drawable? = null
    private var titleView: TextView? = null
    private var closeButton: ImageButton? = null
    private var playLayout: RelativeLayout? = null
    private var playlistLayout: RelativeLayout? = null
    private var labelView: TextView? = null
    private var secondaryLabelView: TextView? = null
    private lateinit var progressBar: ProgressBar
    private lateinit var updateGoogle: LinearLayout
    private lateinit var updateGoogleTitleView: TextView
    private lateinit var updateGoogleDescriptionView: TextView
    private lateinit var updateGoogleLinkView: TextView
    /**
     * Set when a failed swipe starts a restart, so repeated failed-swipe messages before the
     * activity finishes do not start a second one.
     */
    private var swipeNavigating = false
    // Opened from the bookmarks: the swipes and bookmark changes then follow the bookmark list
    private var openedFromBookmarks = false

    /**
     * Holds the article font size and dark mode flag; both are read again each time the page
     * finishes loading.
     */
    private val preferences: SharedPreferences =
        ContextHolder.getInstance().getContext().getSharedPreferences("article_preferences", Context.MODE_PRIVATE)

    /**
     * The same lifecycleScope, so coroutines started through either name are cancelled when the
     * activity is destroyed.
     */
    private val coroutineScope: LifecycleCoroutineScope = lifecycleScope

    @SuppressLint("JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The intent value wins; the saved state is only the default used when the intent lacks
        // the key. intent.extras!! throws when the activity is started without extras.
        customer = intent.extras!!.getString("extra_customer", savedInstanceState?.getString("extra_customer", "") ?: "")
        folder = intent.extras!!.getString("extra_folder", savedInstanceState?.getString("extra_folder", "") ?: "")
        catalogId = intent.getIntExtra("extra_catalog_id", savedInstanceState?.getInt("extra_catalog_id", -1) ?: -1)
        currentRefId = intent.extras!!.getString("extra_article_ref", savedInstanceState?.getString("extra_article_ref", null))

        // The list is cast without a check; when absent, articles stays empty and
        // loadArticleEngine loads them from the database.
        if (intent.getSerializableExtra("extra_articles") != null) {
            articles = intent.getSerializableExtra("extra_articles") as MutableList<Article>
        }

        prepareWindow()
        BaseKtActivity.setActivityFlag(false)

        trackingSource = intent.getStringExtra("tracking_source")
        publicationTrackingSource = intent.getStringExtra("publication_tracking_source")
        bookmarkMode = intent.getBooleanExtra("extra_bookmark", false)
        fromTeaserOrLibrary = intent.getBooleanExtra("extra_from_teaser_or_library", savedInstanceState?.getBoolean("extra_from_teaser_or_library", false) ?: false)

        setContentView(R.layout.activity_article_content)

        // Stays visible until openArticleFromRefId hides it after the page has shown the requested
        // article.
        progressBar = findViewById(R.id.E1)

        val toolbar = findViewById<MaterialToolbar>(R.id.q)
        toolbar?.setNavigationIcon(com.velrotor.reader.audio.universe.R.drawable.ic_navigation_back)
        toolbar?.setNavigationOnClickListener { onBackPressed() }

        webView = findViewById(R.id.r)
        // Starts hidden; openAudioPlayer toggles it, and the close, play and playlist buttons hide
        // it again.
        loadingOverlay = findViewById(R.id.G)
        loadingOverlay?.visibility = View.GONE

        // Both background pairs are loaded once here so applyTheme can swap them without reloading
        // resources.
        lightBackground = getAppResources().getDrawable(R.drawable.a)
        lightPanelBackground = getAppResources().getDrawable(R.drawable.c)
        darkBackground = getAppResources().getDrawable(R.drawable.b)
        darkPanelBackground = getAppResources().getDrawable(R.drawable.d)

        titleView = findViewById(R.id.I)
        titleView?.text = getAppResources().getString(R.string.F1)

        closeButton = findViewById(R.id.H)
        closeButton?.setOnClickListener {
            hideOverlayAsync()
        }

        playLayout = findViewById(R.id.s1)
        playLayout?.setOnClickListener {
            // Passing null for play makes playFirstNarration use the narrations of currentRefId;
            // currentRefId!! throws if no article was ever set.
            playFirstNarration(currentRefId!!, null)
            hideOverlayAsync()
        }

        playlistLayout = findViewById(R.id.e)
        playlistLayout?.setOnClickListener {
            var refid = currentRefId
            if (refid != null) {
                // The page is told first so its playlist button updates, then the first
                // narration's URL is added natively; url!! throws when the article has no
                // narration.
                evaluateScript("{ \"type\": \"playlist\", \"add\": true, \"refid\": \"${escapeJs(refid)}\" }")
                val article = findArticle(currentRefId!!)
                val url = article?.narratedArticles?.firstOrNull()?.url
                addOrRemoveFromPlaylist(currentRefId!!, true, url!!)
                hideOverlayAsync()
            }
        }

        labelView = findViewById(R.id.t1)
        labelView?.text = getAppResources().getString(R.string.b1)

        secondaryLabelView = findViewById(R.id.f)
        secondaryLabelView?.text = getAppResources().getString(R.string.article_playlist_label)

        webView?.let { webView ->
            webView.settings.allowContentAccess = true
            webView.settings.allowFileAccess = true
            webView.settings.javaScriptEnabled = true

            // The stored dark mode is applied before the page loads so the WebView background
            // already matches.
            val isDarkmode = preferences.getBoolean("article_darkmode", false)

            setDarkmode(isDarkmode)

            // JsBridge receives the page's messages; ArticleViewParent declares no methods, so the
            // page sees an object named parent with nothing callable on it.
            webView.addJavascriptInterface(JsBridge(this), "JsBridge")
            webView.addJavascriptInterface(ArticleViewParent(), "parent")
            webView.webViewClient = object : WebViewClient() {
                // The order matters: options first, then the content the page renders, then dark
                // mode, and only then the request to open a specific article.
                override fun onPageFinished(view: WebView, url: String) {
                    L.debug("Article view", "Article view: onPageFinished $view / $url")
                    // The page JSON is a JavaScript object literal that the page itself passes
                    // through JSON.stringify; newlines are stripped so the whole expression stays
                    // on one line.
                    val json =
                        ("{ type: \"content\", content: JSON.stringify(" + buildPageJson() + ")}").replace("\n", "")

                    sendOptions()
                    evaluateScript(json)
                    sendDarkModeMessage()

                    // Without a requested refid the page just shows its content and no playlist,
                    // bookmark or audio state is sent.
                    if (getCurrentRefId() != null && getCurrentRefId()!!.isNotEmpty()) {
                        openArticleFromRefId(getCurrentRefId()!!)
                    }
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    L.debug("Article view", "Article view: onPageStarted $view / $url")
                }

                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    L.debug("Article view", "Article view: shouldOverrideUrlLoading $view / $url")
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }

            loadArticleEngine()
        }

        refreshState()

        // Relays player state changes to the page so its play and playlist buttons follow the
        // native player.
        var audioPlayerStatusListener = object : AudioPlayerStatusCallback {

            override fun isPlayingNow(isPlaying: Boolean, item: AudioItem?) {

                // The stop message names trackedRefId, the article last reported opened, not
                // necessarily the article whose audio stopped.
                if (!isPlaying) {
                    val json =
                        "{ \"type\": \"audio\", \"play\": false, \"refid\": \"${escapeJs(trackedRefId)}\" }"
                    lifecycleScope.launch {
                        isPlayingNow(json)
                    }

                } else {
                    // Recomputes the playlist and play state for the tracked article;
                    // setupAudioStatus also moves currentRefId to it.
                    setupAudioStatus(trackedRefId)
                }
            }

            // Sends "add": false only when the removed item's URL matches one of the current
            // article's narrations; removals of other articles' audio are ignored.
            override fun onItemRemoved(audioItem: AudioItem) {

                if (getCurrentRefId() != null) {
                    var article = findArticle(getCurrentRefId()!!)
                    var narratedArticles = article?.narratedArticles
                    narratedArticles?.forEach {
                        if (it?.url == audioItem.url) {
                            val json =
                                "{ \"type\": \"playlist\", \"add\": false, \"refid\": \"${escapeJs(getCurrentRefId().toString())}\" }"
                            evaluateScript(json)
                        }
                    }
                }
            }
        }

        getAudioPlayerHelper().addStatusCallback(audioPlayerStatusListener)

        var catalog = ArticleDataHolder.getInstance().getCatalog()
        // The spread tracker runs only for normal catalog reading, not for bookmark, teaser or
        // library sessions; onDestroy stops it under the same condition.
        if (catalog != null && !bookmarkMode && !fromTeaserOrLibrary) {
            SpreadTrackerHelper.getInstance(catalog).start(publicationTrackingSource)
        }

        if (bookmarkMode) {
            TrackingUtilities.trackScreen("BookmarkedArticle")
        } else {
            TrackingUtilities.trackScreen("Article")
        }
    }

    override fun onDestroy() {
        // Reports the tracked article closed before clearing trackedRefId, so a later call does
        // not report it again.
        TrackingUtilities.trackArticleClosed(findArticle(trackedRefId))
        var catalog = ArticleDataHolder.getInstance().getCatalog()
        if (catalog != null && !bookmarkMode && !fromTeaserOrLibrary) {
            SpreadTrackerHelper.getInstance(catalog).stop()
        }
        trackedRefId = ""
        super.onDestroy()
    }

    override fun onResume() {
        // trackedRefId is cleared before re-tracking so trackArticleOpened does not first report
        // the same article as closed.
        if (trackedRefId != "") {
            var temp = trackedRefId
            trackedRefId = ""
            trackArticleOpened(temp)
        }
        refreshState()
        super.onResume()
    }

    override fun onUserInteraction() {
        TrackingUtilities.getEngagementDurationHandler()?.onInteraction()
    }

    public override fun onUserLeaveHint() {
        // Reports a close when the user leaves for another app, but keeps trackedRefId so onResume
        // can report the article opened again.
        TrackingUtilities.trackArticleClosed(findArticle(trackedRefId))
        super.onUserLeaveHint()
    }

    private fun loadArticleEngine() {
        // trackingSource!! throws when the intent carries no tracking source. In a bookmark
        // session the passed list becomes the full bookmark list and articles keeps only this
        // catalog's entries; for example, with bookmarks from catalogs 5 and 7 and catalogId 7,
        // only the catalog 7 articles are rendered.
        if (trackingSource!! == "Bookmarks") {
            openedFromBookmarks = true
            bookmarkArticles.addAll(articles)
            articles.clear()
            bookmarkArticles.forEach { article ->
                if (article.customer == customer && article.catalogId == catalogId) {
                    articles.add(article)
                }
            }
        }

        catalog = DatabaseHelper.getDatabaseHelper().getCatalog(customer, catalogId)
        // Falls back to all of the catalog's articles when none were passed or none of the
        // bookmarks belong to this catalog.
        if (articles.isEmpty()) {
            articles = DatabaseHelper.getDatabaseHelper().getArticles(catalog, null)
        }

        // Ask the user to update the system WebView when its Chrome version is older than 54
        val userAgentString = webView?.settings?.userAgentString
        L.debug("Article view", "Article view - UA: $userAgentString")
        // For a user agent containing "Chrome/53.0.2785.124" this yields "53", so the update
        // banner is shown; without a "Chrome/" part the parse normally gives null and no banner
        // appears.
        val chromeAndroid = userAgentString?.substringAfter("Chrome/")
        val version = chromeAndroid?.substringBefore(".")?.toIntOrNull()

        if (version != null && version < 54) {
            updateGoogle = findViewById(R.id.u1)

            updateGoogleTitleView = findViewById(R.id.x1)
            updateGoogleTitleView.text = getAppResources().getString(R.string.m3)

            updateGoogleDescriptionView = findViewById(R.id.v1)
            updateGoogleDescriptionView.text = getAppResources().getString(R.string.k3)

            updateGoogleLinkView = findViewById(R.id.w1)
            updateGoogleLinkView.text = getAppResources().getString(R.string.l3)
            updateGoogleLinkView.setOnClickListener {
                val url: String = getAppResources().getString(R.string.n3)
                WebActivity.start(this, url)
            }

            updateGoogle.visibility = View.VISIBLE
        }

        webView?.setWebChromeClient(ArticleWebChromeClient())

        // The template name is built from the catalog's customer and folder id; with no catalog
        // both parts become "null" and the file is not found.
        val file = com.velrotor.reader.base.utils.storage.Storage.getInstance()
            .getFile("templates_" + catalog?.customer + "_" + catalog?.folderId + ".html")
        if (file.exists()) {
            var fileUrl = ("file:///" + file)
            webView?.loadUrl(fileUrl)
        } else if (currentRefId != null) {
            val loadingArticle = findArticle(currentRefId!!)!!

            if (catalog != null) {
                coroutineScope.launch {
                    // After the catalog download the activity restarts itself two seconds later;
                    // reopenWithArticle marks the new intent as a bookmark session, and when
                    // bookmarkArticles is empty the new instance falls back to the database
                    // articles.
                    DownloadManager().download(getCatalog()!!)
                    android.os.Handler(Looper.getMainLooper()).postDelayed({
                        reopenWithArticle(loadingArticle)
                    }, 2000)
                }
            } else {
                coroutineScope.launch {
                    // With no catalog row the publication is opened as a provisional item instead;
                    // the folder must parse as an integer, otherwise toInt throws, and a null
                    // folder makes the !! throw.
                    val provisionalItem = ProvisionalKt.ProvisionalItem(
                        getCustomer()!!,
                        getCatalogId(),
                        getFolder()?.toInt()?.toLong()!!,
                        0,
                        0,
                        loadingArticle.published,
                        null,
                        null,
                        "",
                        null,
                        null,
                        0,
                        false,
                        "",
                        null
                    )

                    getOpenCatalogHelper().openProvisionalOrDownload(
                        PublicationTrackingSource.Other,
                        provisionalItem,
                        getDialogHelper(),
                        1,
                        getCurrentRefId()
                    )
                }
            }
        }
    }

    /**
     * Called when the page reports a swipe past the end of its own article list; only bookmark
     * sessions react, by moving to the neighbouring bookmark, which may belong to another catalog.
     * With bookmarks [A, B, C] and B tracked, "previous" opens A and "next" opens C; "next" from C
     * does nothing. If the tracked article is not in the list, indexOf gives -1, so "previous"
     * does nothing and "next" opens the first bookmark.
     */
    fun onSwipeFailed(direction: String) {
        if (trackingSource != null) {
            if (openedFromBookmarks) {
                var curArticle: Article? = null
                var temp: Article? = findArticle(trackedRefId)
                val index = bookmarkArticles.indexOf(temp)

                curArticle = if (direction == "previous") {
                    val index = index - 1
                    if (index >= 0) {
                        bookmarkArticles[index]
                    } else {
                        null
                    }
                } else {
                    if (bookmarkArticles.size > index + 1) {
                        bookmarkArticles[index + 1]
                    } else {
                        null
                    }
                }

                if (curArticle != null && !swipeNavigating) {
                    swipeNavigating = true
                    reopenWithArticle(curArticle)
                }
            }
        }
    }

    /**
     * Reuses the activity's own intent with new extras, then finishes and starts it again with
     * both transitions suppressed so the switch looks like an in-place page change.
     */
    private fun reopenWithArticle(article: Article) {
        val activity = this
        val intent = activity.intent
        intent.extras?.clear()

        intent.putExtra("extra_customer", article.customer)
        intent.putExtra("extra_folder", article.folder)
        intent.putExtra("extra_catalog_id", article.catalogId)
        intent.putExtra("extra_article_ref", article.refID)

        intent.putExtra("tracking_source", "Bookmarks")
        // When the bookmark list measures under the size limit it is passed whole so the new
        // instance can keep swiping; otherwise only the target article is passed.
        if (SystemUtil.getObjectSize(bookmarkArticles) < 300000) {
            intent.putExtra("extra_articles", bookmarkArticles as Serializable)
        } else {
            val articlesIntent: ArrayList<Article> = arrayListOf(article)
            intent.putExtra("extra_articles", articlesIntent)
        }
        activity.finish()
        overridePendingTransition(0, 0)
        activity.startActivity(intent)
        overridePendingTransition(0, 0)
    }

    /**
     * Maps every queued id to a library item, drops ids the library no longer knows and
     * non-narration items, then returns the refid of each article in articles that owns a matching
     * narration. Articles only present in bookmarkArticles are not searched, and an article can
     * appear more than once when several queue entries match it.
     */
    private fun getPlaylistItems(): List<String> {
        val playlistFilter: (Pair<AudioItem?, AudioTrackingSource>) -> Boolean = {
            it.first != null
        }
        var playlistItems = AudioPreferences(application).getQueue()
            .asSequence()
            .map { queuePair -> Pair(getAudioLibrary().getItem(queuePair.first), queuePair.second) }
            .filter(playlistFilter)

        var filteredArray: MutableList<NarratedArticle> = mutableListOf()
        for (pair in playlistItems) {
            val item = pair.first!!
            if (item is NarratedArticle) {
                filteredArray.add(item)
            }
        }

        var result: MutableList<String> = mutableListOf()
        if (filteredArray.size > 0) {
            filteredArray.forEach { item ->
                articles.forEach { article ->
                    for (narrated in article.narratedArticles) {
                        // narratedArticleId!! throws for a narration without an id; the break
                        // stops after the first match within one article.
                        if (narrated.narratedArticleId!! == item.narratedArticleId) {
                            result.add(article.refID)
                            break
                        }
                    }
                }
            }
        }
        return result
    }

    /**
     * Makes refid the current article, sends its playlist state, and, when the player is currently
     * playing this article's first narration, also sends "play": true. Nothing is sent for an
     * article without narrations, and this method never sends "play": false.
     */
    fun setupAudioStatus(refid: String) {

        currentRefId = refid
        val article = findArticle(refid)
        var narratedArticles = article?.narratedArticles
        if (narratedArticles != null && narratedArticles.isNotEmpty()) {
            var narratedArticle = narratedArticles.first()
            var narratedArticleId = narratedArticle?.narratedArticleId

            var playlistItemRefIds = getPlaylistItems()
            var addedToPlaylist = false

            playlistItemRefIds.forEach {
                if (refid == it) {
                    addedToPlaylist = true
                }
            }
            var playlistData = ""
            if (addedToPlaylist) {
                playlistData = "{ \"type\": \"playlist\", \"add\": true, \"refid\": \"${escapeJs(refid)}\" }"
            } else {
                playlistData = "{ \"type\": \"playlist\", \"add\": false, \"refid\": \"${escapeJs(refid)}\" }"
            }

            lifecycleScope.launch {
                withContext(Dispatchers.Main) {
                    setupAudioStatusPlaylist(playlistData)
                }
            }

            var playArticle = false
            // The player item is read on the IO dispatcher and the page message is posted back on
            // Main, since evaluateScript touches the WebView.
            coroutineScope.launch(Dispatchers.IO) {
                val playerItem = getAudioPlayerHelper().getCurrentItem()
                if (playerItem is NarratedArticle) {
                    if (playerItem.narratedArticleId!! == narratedArticleId) {
                        playArticle = true
                    }

                    if (playArticle) {
                        val json =
                            "{ \"type\": \"audio\", \"play\": true, \"refid\": \"${escapeJs(refid)}\" }"
                        withContext(Dispatchers.Main) {
                            setupAudioStatusPlayData(json)
                        }
                    }
                }
            }
        }
    }

    private fun escapeJs(stringToEscape: String): String {
        val builder = StringBuilder(stringToEscape.length)
        for (c in stringToEscape) {
            when (c) {
                '\n' -> {}
                '\\' -> builder.append("\\\\")
                '"' -> builder.append("\\\"")
                '\'' -> builder.append("\\'")
                '/' -> builder.append("\\/")
                else -> if (c < ' ' || c == '\u2028' || c == '\u2029') {
                    builder.append(String.format("\\u%04x", c.code))
                } else {
                    builder.append(c)
                }
            }
        }
        return builder.toString()
    }

    /**
     * Returns null when neither the rendered list nor the bookmark list holds the refid.
     */
    private fun findArticle(refid: String): Article? {
        return articles.firstOrNull { it.refID == refid }
            ?: bookmarkArticles.firstOrNull { it.refID == refid }
    }

    /**
     * date!! throws for a missing date; the pattern comes from a string resource.
     */
    private fun formatDate(date: String?): String {
        var dateFormat = getAppResources().getString(R.string.i)
        var formattedDate = DateHelper.formatDate(date!!, dateFormat)

        return formattedDate!!
    }

    /**
     * Produces "url" and "seconds" pairs for each narration, placed inside the braces of the
     * article's audio object.
     */
    private fun buildAudioJson(article: Article): String {
        var res = ""
        var audio = article.narratedArticles
        if (audio != null && audio.size > 0) {
            var i = 0
            audio.forEach { item ->
                var timestamp = item.duration
                res += "\"url\": \"" + escapeJs(item.url.toString()) + "\", \"seconds\": " + timestamp
                if (i < audio.size) {
                    res += ", "
                }
                i++
            }
        }
        return res
    }

    /**
     * Each image prefers a copy already in the catalog's storage directory, found by the URL's
     * last path segment; for a medium URL ending in p1_m.jpg it checks storagePath + "p1_m.jpg"
     * and falls back to the remote URL when that file is missing. catalog!! throws when no catalog
     * was loaded.
     */
    private fun buildImagesJson(article: Article): String {
        var res = ""

        val images = article.images
        if (images != null && images.size > 0) {
            var i = 0
            images.forEach { image ->
                val title = escapeJs(image.caption)

                val storage = catalog!!.storagePath
                var medium = storage + Uri.parse(image.medium).lastPathSegment
                if (!com.velrotor.reader.base.utils.storage.Storage.getInstance().exists(medium)) {
                    medium = image.medium
                }
                var large = storage + Uri.parse(image.large).lastPathSegment
                if (!com.velrotor.reader.base.utils.storage.Storage.getInstance().exists(large)) {
                    large = image.large
                }

                res += "{ " +
                        "\"type\": \"articleimage\", \"width\": \"" +
                        escapeJs(image.width.toString()) +
                        "\", \"height\": \"" +
                        escapeJs(image.height.toString()) +
                        "\", \"medium\": \"" +
                        escapeJs(medium.toString()) +
                        "\", \"large\": \"" +
                        escapeJs(large.toString()) +
                        "\", \"caption\": \"" +
                        title +
                        "\"}"

                // A separator follows every image except the last; i counts the images written so
                // far.
                if (i < images.size - 1) {
                    res += ", "
                    i++
                }
            }
        }

        return res
    }

    /**
     * Emits one byline object per entry, separated by commas, for the page's bylines array.
     */
    private fun buildBylinesJson(article: Article): String {
        var res = ""
        var bylines = article.bylines
        if (bylines != null && bylines.size > 0) {
            var i = 0
            bylines.forEach { byline ->
                val author = escapeJs(byline.author)
                val email = escapeJs(byline.email)
                res += "{ \"type\": \"byline\", \"author\": \"" + author + "\", \"email\": \"" + email + "\" }"
                if (i < bylines.size - 1) {
                    res += ", "
                    i++
                }
            }
        }
        return res
    }

    /**
     * Each subarticle is sent to the page as a "factbox" object holding only its escaped content.
     */
    private fun buildSubarticlesJson(article: Article): String {
        var res = ""
        var subarticles = article.subarticles
        if (subarticles != null && subarticles.size > 0) {
            var i = 0
            subarticles.forEach { subarticle ->
                var content = escapeJs(subarticle.content)
                res += "{ \"type\": \"factbox\", \"content\": \"" + content + "\" }"
                if (i < subarticles.size - 1) {
                    res += ", "
                    i++
                }
            }
        }
        return res
    }

    /**
     * Builds one object literal per article with unquoted keys, which is valid JavaScript but not
     * strict JSON. List.toString supplies the brackets and separators, so two articles give
     * "[{...}, {...}]" and an empty list gives "[]". Backslashes are stripped from the refid
     * before escaping.
     */
    private fun buildArticlesJson(): String {
        var articleList = mutableListOf<String>()

        articles.forEach { article ->
            var item = "{ refid: \"" + escapeJs(article.refID.replace("\\", "")) + "\", "
            item += "page: \"" + escapeJs(article.page.toString()) + "\", "
            item += "published: \"" + escapeJs(formatDate(article.published)) + "\", "
            item += "category_name: \"" + escapeJs(article.categoryName.toString()) + "\", "
            item += "category_number: \"" + escapeJs(article.categoryNumber.toString()) + "\", "
            item += "images: [ " + buildImagesJson(article) + " ], "
            item += "external_id: \"" + escapeJs(article.externalId.toString()) + "\", "
            item += "title: \"" + escapeJs(article.title) + "\", "
            item += "supertitle: \"" + escapeJs(article.supertitle) + "\", "
            item += "subtitle: \"" + escapeJs(article.subtitle) + "\", "
            item += "blurb: \"" + escapeJs(article.blurb) + "\", "
            item += "bylines: [ " + buildBylinesJson(article) + " ], "
            item += "subarticles: [ " + buildSubarticlesJson(article) + " ], "
            item += "audio: { " + buildAudioJson(article) + " }, "
            item += "content: \"" + escapeJs(article.content) + "\""
            articleList.add(item + "}")
        }

        return articleList.toString()
    }

    /**
     * The folder sent is the catalog's folderId, not the folder extra; a missing catalog yields
     * the text "null" for it, and formatDate throws when the publication date is missing.
     */
    private fun buildPageJson(): String {
        var json = "{ customer: \"" + escapeJs(customer.toString()) + "\", "
        json += "folder: \"" + escapeJs(catalog?.folderId.toString()) + "\", "
        json += "catalog: \"" + catalogId + "\", "
        json += "published: \"" + escapeJs(formatDate(catalog?.publicationDate)) + "\", "
        json += "articles: " + buildArticlesJson()
        return json + "}"
    }

    /**
     * Produces the quoted, comma-separated refids of the catalog's bookmarks for the bookmark
     * message; an empty result gives the page an empty list.
     */
    private fun buildBookmarkList(catalog: Catalog): String {
        var list = ""
        val bookmarks = DatabaseHelper.getDatabaseHelper().getBookmarks(catalog)
        var i = 0
        if (bookmarks != null && bookmarks.size > 0) {
            for (item in bookmarks) {
                list += "\"" + escapeJs(item.refId.toString()) + "\""
                if (i < bookmarks.size - 1) {
                    list += ", "
                    i++
                }
            }
        }
        return list
    }

    /**
     * Posted to the UI thread so bridge callbacks and click handlers can both call it.
     */
    private fun hideOverlayAsync() {
        runOnUiThread(Runnable {
            loadingOverlay?.visibility = View.GONE
        })
    }

    /**
     * Toggles the loading overlay: a visible overlay is hidden, any other state shows it.
     */
    fun openAudioPlayer(refid: String) {
        if (loadingOverlay!!.getVisibility() == View.VISIBLE) {
            runOnUiThread(Runnable {
                loadingOverlay?.visibility = View.GONE
            })
        } else {
            runOnUiThread(Runnable {
                loadingOverlay?.visibility = View.VISIBLE
            })
        }
    }

    private fun setProgressBarVisible(visible: Boolean) {
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Playlist and bookmark state are sent before the open request so the page already has them
     * when it shows the article.
     */
    private fun openArticleFromRefId(refId: String) {
        // Update playlist and bookmarks
        sendPlaylistItems()
        sendBookmarks()
        setupAudioStatus(refId)
        var refid = escapeJs(refId)
        val json = "{type: \"refid\", refid: \"${refid}\"}"

        evaluateScript(json)

        setProgressBarVisible(false)
    }

    /**
     * Only "add": true messages are sent, so an article no longer in the queue is not cleared by
     * this call.
     */
    private fun sendPlaylistItems() {
        var list = getPlaylistItems()
        list.forEach {
            var json = "{ \"type\": \"playlist\", \"add\": true, \"refid\": \"${escapeJs(it)}\" }"
            evaluateScript(json)
        }
    }

    private fun sendBookmarks() {
        var json =
            "{ \"type\": \"bookmark\", \"list\": [ " + buildBookmarkList(catalog!!) + " ] }"
        evaluateScript(json)
    }

    /**
     * Re-reads the stored flag, reapplies it natively and tells the page, so both sides agree
     * after every page load.
     */
    private fun sendDarkModeMessage() {
        val isDarkmode = preferences.getBoolean("article_darkmode", false)

        val json =
            if (isDarkmode) "{ \"type\": \"darkmode\", \"darkmode\": true }" else "{ \"type\": \"darkmode\", \"darkmode\": false }"
        setDarkmode(isDarkmode)
        evaluateScript(json)
    }

    /**
     * The "app", "text", "swipe" and "search" interfaces are always listed; the audio, bookmark
     * and sharing entries depend on boolean resources and carry their own trailing comma. With all
     * flags off the list is "app", "text", "swipe","search".
     */
    private fun sendOptions() {
        var interfaces = "\"app\", "

        interfaces += if(getAppResources().getBoolean(R.bool.m)) {
            "\"audio\", \"audio-playlist\", \"audio-player\", "
        } else {
            ""
        }

        interfaces += "\"text\", \"swipe\","

        interfaces += if(getAppResources().getBoolean(R.bool.e0)) {
            "\"bookmark\", "
        } else {
            ""
        }

        interfaces += if(getAppResources().getBoolean(R.bool.k)) {
            "\"sharing\", "
        } else {
            ""
        }

        interfaces += "\"search\""

        var translations = buildTranslations()
        // The saved font size wins; the integer resource is only the default before the page has
        // ever reported one.
        val currentFontSize = getAppResources().getInteger(R.integer.a)
        val fontSize = preferences.getInt("article_fontsize", currentFontSize)

        // Integer.toHexString of an opaque color such as 0xFF1A2B3C gives "ff1a2b3c", and dropping
        // the first two characters removes the alpha, leaving "#1a2b3c".
        val brandColor = "#" + Integer.toHexString(getAppResources().getColor(R.color.g)).substring(2)
        evaluateScript("{ \"type\": \"options\", \"options\":{ \"interface\":[ " + interfaces + " ], \"font-size\": " + fontSize + ", \"translations\": { " + translations + " }, \"style\":{ \"--vl_brand_color\": \"" + brandColor + "\", \"--interface-font\": \"" + getAppResources().getString(
            R.string.k
        ) + "\", \"--font-heading\": \"" + getAppResources().getString(R.string.m) + "\", \"--font-body\": \"" + getAppResources().getString(
            R.string.l
        ) + "\" }}}")
    }

    /**
     * Builds the key-value pairs for the page's translations object from string resources,
     * inserted as they are; the last pair has no trailing comma.
     */
    private fun buildTranslations(): String {
        var prefix = "\"previous\": \"" + getAppResources().getString(R.string.l2) + "\", "
        prefix += "\"next\": \"" + getAppResources().getString(R.string.J1) + "\", "
        prefix += "\"show_previous_article\": \"" + getAppResources().getString(R.string.N2) + "\", "
        prefix += "\"show_next_article\": \"" + getAppResources().getString(R.string.M2) + "\", "
        prefix += "\"search_result_previous\": \"" + getAppResources().getString(R.string.H2) + "\", "
        prefix += "\"search_result_next\": \"" + getAppResources().getString(R.string.G2) + "\", "
        prefix += "\"search\": \"" + getAppResources().getString(R.string.B2) + "\", "
        prefix += "\"open_search\": \"" + getAppResources().getString(R.string.V1) + "\", "
        prefix += "\"search_heading\": \"" + getAppResources().getString(R.string.C2) + "\", "
        prefix += "\"search_results_found\": \"" + getAppResources().getString(R.string.I2) + "\", "
        prefix += "\"search_clear\": \"" + getAppResources().getString(R.string.D2) + "\", "
        prefix += "\"font_options\": \"" + getAppResources().getString(R.string.G0) + "\", "
        prefix += "\"font_heading_adjust_size\": \"" + getAppResources().getString(R.string.E0) + "\", "
        prefix += "\"font_increase\": \"" + getAppResources().getString(R.string.F0) + "\", "
        prefix += "\"font_decrease\": \"" + getAppResources().getString(R.string.D0) + "\", "
        prefix += "\"settings_text\": \"" + getAppResources().getString(R.string.k2) + "\", "
        prefix += "\"darkmode\": \"" + getAppResources().getString(R.string.b0) + "\", "
        prefix += "\"darkmode_off\": \"" + getAppResources().getString(R.string.c0) + "\", "
        prefix += "\"factbox\": \"" + getAppResources().getString(R.string.B0) + "\", "
        prefix += "\"close\": \"" + getAppResources().getString(R.string.D) + "\", "
        prefix += "\"email\": \"" + getAppResources().getString(R.string.i0) + "\", "
        prefix += "\"print\": \"" + getAppResources().getString(R.string.m2) + "\", "
        prefix += "\"audio_play\": \"" + getAppResources().getString(R.string.s) + "\", "
        prefix += "\"audio_playlist_add\": \"" + getAppResources().getString(R.string.r) + "\", "
        prefix += "\"open_audio\": \"" + getAppResources().getString(R.string.T1) + "\", "
        prefix += "\"toggle_bookmark\": \"" + getAppResources().getString(R.string.c3) + "\", "
        prefix += "\"toggle_sharing\": \"" + getAppResources().getString(R.string.d3) + "\", "
        prefix += "\"page\": \"" + getAppResources().getString(R.string.I1) + "\" "
        return prefix
    }

    fun getCatalog(): Catalog? {
        return catalog
    }

    fun getCatalogId(): Int {
        return catalogId
    }

    fun getCurrentRefId(): String? {
        return currentRefId
    }

    fun getCustomer(): String? {
        return customer
    }

    fun getFolder(): String? {
        return folder
    }

    /**
     * The stored bookmark is toggled whatever the flag says; the flag is used only to mirror the
     * change in bookmarkArticles during bookmark sessions, so a removed article drops out of the
     * swipe order and a newly added one is appended at its end.
     */
    fun setBookmarked(refid: String, bookmarked: Boolean) {
        val markAllContent = getAppResources().getBoolean(R.bool.f0)
        BookmarkUtility.toggleBookmark(findArticle(refid), markAllContent)

        if (openedFromBookmarks) {
            val article = findArticle(refid)
            if (article != null) {
                if (bookmarked) {
                    bookmarkArticles.add(article)
                } else {
                    bookmarkArticles.remove(article)
                }
            }
        }
    }

    /**
     * A boolean resource chooses between ShareAction, which gets the progress bar, and
     * ShareDialog; findArticle(...)!! throws for an unknown refid.
     */
    fun shareArticle(refid: String) {
        if (ContextHolder.getInstance().getAppResources().getBoolean(R.bool.l)) {
            val action = ShareAction()
            val article = findArticle(refid)!!
            action.shareArticle(this, article, progressBar)
        } else {
            val sharedialog = ShareDialog()
            val article = findArticle(refid)!!
            sharedialog.shareArticle(this, article)
        }
    }

    /**
     * Resolves the media id of the narration with the given URL; when none matches, nothing
     * changes. narratedArticles!! throws if the refid is unknown.
     */
    fun addOrRemoveFromPlaylist(refid: String, add: Boolean, url: String) {
        val article = findArticle(refid)
        val mediaId = article?.narratedArticles!!.firstOrNull { it.url == url }?.mediaId

        if (mediaId != null) {
            if (add) {
                getAudioLibrary().getPlaylist().add(mediaId, AudioTrackingSource.ArticleView, false)
            } else {

                // On removal, a background job tells the page to show "not playing" for the
                // tracked article if the removed item is the one currently loaded in the player;
                // the removal below runs without waiting for this check, and the job is not bound
                // to the activity's lifecycle.
                GlobalScope.async {
                    val audioItem = getAudioPlayerHelper().getCurrentItem()
                    if (audioItem != null) {
                        if (mediaId == audioItem.mediaId) {
                            val json = "{ \"type\": \"audio\", \"play\": false, \"refid\": \"${escapeJs(trackedRefId)}\" }"
                            withContext(Dispatchers.Main) {
                                addOrRemoveFromPlaylist(json)
                            }
                        }
                    }
                }

                getAudioLibrary().getPlaylist().remove(mediaId)
            }
        }
    }

    /**
     * Only persisted; the page receives the new size in the options sent on its next load.
     */
    fun setFontSize(size: Int) {
        preferences.edit().putInt("article_fontsize", size).apply()
    }

    /**
     * Persists first, then updates the WebView background and overlay colors on the main
     * dispatcher, and calls forceDark in a separate coroutine.
     */
    fun setDarkmode(darkMode: Boolean) {
        preferences.edit().putBoolean("article_darkmode", darkMode).apply()

        lifecycleScope.launch {
            webView?.setBackgroundColor(if (darkMode) Color.BLACK else Color.WHITE)
            applyTheme(darkMode)
        }

        lifecycleScope.launch {
            forceDark(darkMode)
        }
    }

    /**
     * Swaps the preloaded backgrounds and text colors of the overlay views; the WebView background
     * is set by setDarkmode.
     */
    private fun applyTheme(dark: Boolean) {
        if (dark) {
            loadingOverlay?.background = darkBackground
            playLayout?.background = darkPanelBackground
            playlistLayout?.background = darkPanelBackground
            titleView?.setTextColor(Color.WHITE)
            labelView?.setTextColor(Color.WHITE)
            secondaryLabelView?.setTextColor(Color.WHITE)
        } else {
            loadingOverlay?.background = lightBackground
            playLayout?.background = lightPanelBackground
            playlistLayout?.background = lightPanelBackground
            titleView?.setTextColor(getAppResources().getColor(R.color.l))
            labelView?.setTextColor(getAppResources().getColor(R.color.l))
            secondaryLabelView?.setTextColor(getAppResources().getColor(R.color.l))
        }
    }

    /**
     * Chooses whose narration to play: when the page reports "play": false for a refid other than
     * currentRefId, the current article's narrations are used; a null play, "play": true, or a
     * matching refid use refid's own. Only the first narration is played, and the playlist state
     * is resent afterwards; currentRefId!! throws in the first case when it is null.
     */
    fun playFirstNarration(refid: String, play: Boolean?) {

        var narratedArticles: List<NarratedArticle>? = null
        if (play != null && !play && refid != currentRefId) {
            val article = findArticle(currentRefId!!)
            narratedArticles = article?.narratedArticles
        } else {
            val article = findArticle(refid)
            narratedArticles = article?.narratedArticles
        }

        var narrations = narratedArticles?.firstOrNull()
        if (narrations != null) {
            getAudioPlayerManager().play(
                narrations,
                null,
                AudioTrackingSource.ArticleView,
                getDialogHelper(),
                true
            )
            sendPlaylistItems()
        }
    }

    fun evaluateScript(json: String) {
        // Every message is delivered as window.postMessage(message, "*") evaluated in the page;
        // the script result is ignored. WebView calls must come from the UI thread, which is why
        // callers on other threads switch to Main first.
        webView?.evaluateJavascript("javascript: window.postMessage($json, \"*\")", null)
    }


    /**
     * Reports the previous article closed before reporting the new one opened. The first open of
     * the session keeps the launch tracking source; after it the source becomes "Article View", so
     * with a launch source of "Bookmarks" the second article is reported as opened from "Article
     * View". An empty refid is ignored, and curArticle!! throws for an unknown one.
     */
    fun trackArticleOpened(refid: String) {
        if (refid != "") {
            if (trackedRefId != "") {
                var temp = findArticle(trackedRefId)

                TrackingUtilities.trackArticleClosed(temp)
            }

            var curArticle = findArticle(refid)
            TrackingUtilities.trackArticleOpened(trackingSource, catalog, curArticle!!, AbstractTracker.ZoomMethod.Click)

            if (trackedRefId == "") {
                trackingSource = "Article View"
            }

            trackedRefId = refid
        }
    }

    @JavascriptInterface
    fun postMessage() {

    }

    class ArticleViewParent

    /**
     * Receives the page's messages; WebView invokes JavascriptInterface methods on its own
     * background thread, so each message is handled inside runOnUiThread.
     */
    class JsBridge(val activity: ArticleContentActivity) {

        private fun getRefId(json: JSONObject): String {
            // Whatever value the page sent is converted to text, so a numeric refid such as 42
            // becomes "42".
            return json.get("refid").toString()
        }

        @JavascriptInterface
        fun postMessage(message: String) = activity.runOnUiThread {
            // Every message must carry "type" and the keys its branch reads; a missing key makes
            // JSONObject.get throw inside the UI runnable.
            val json = JSONObject(message)
            if (json.get("type") == "share-article") {
                L.debug("Article view", "Article view - share-article: " + json)
                activity?.shareArticle(getRefId(json))
            } else if (json.get("type") == "bookmark") {
                L.debug("Article view", "Article view - bookmark: " + json)
                // toBoolean is true only for "true" in any case; any other value counts as false.
                val bookmarked = json.get("value").toString().toBoolean()
                activity?.setBookmarked(getRefId(json), bookmarked)
            } else if (json.get("type") == "opened-article") {
                L.debug("Article view", "Article view - opened-article: " + json)
                activity?.trackArticleOpened(getRefId(json))
                // Tracking is updated before the audio state because setupAudioStatus moves
                // currentRefId to the same article.
                activity?.setupAudioStatus(getRefId(json))
            } else if (json.get("type") == "audio") {
                L.debug("Article view", "Article view - audio: " + json)
                val play = json.get("play").toString().toBoolean()
                val refid = getRefId(json)
                activity?.playFirstNarration(refid, play)
            } else if (json.get("type") == "playlist") {
                L.debug("Article view", "Article view - playlist: " + json)
                val add = json.get("add").toString().toBoolean()
                val url = json.get("url").toString()
                activity?.addOrRemoveFromPlaylist(getRefId(json), add, url)
            } else if (json.get("type") == "open-audio-player") {
                L.debug("Article view", "Article view - open-audio-player: " + json)
                activity?.openAudioPlayer(getRefId(json))
            } else if (json.get("type") == "font-size") {
                L.debug("Article view", "Article view - font-size: " + json)
                // toInt throws when the page sends a font size that is not a whole number.
                val fontSize = json.get("value").toString().toInt()
                activity?.setFontSize(fontSize)
            } else if (json.get("type") == "failed-swipe") {
                L.debug("Article view", "Article view - failed-swipe: " + json)
                // Only "previous" moves backwards; any other direction is treated as next by
                // onSwipeFailed.
                val trigger = json.get("direction").toString()
                activity.onSwipeFailed(trigger)
            } else if (json.get("type") == "initialized-content") {
                L.debug("Article view", "Article view - initialized-content: " + json)
            } else if (json.get("type") == "darkmode") {
                L.debug("Article view", "Article view - darkmode: " + json)
                val darkmode = json.get("darkmode").toString().toBoolean()
                activity.setDarkmode(darkmode)
            } else {
                L.debug("Article view", "Article view - else: " + json)
            }
        }
    }
}
