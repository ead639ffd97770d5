/*
 * Shows an about screen with the package name, a formatted version line and the device id, and can
 * unlock a debug page rendered as HTML in a WebView. Touches on the overlay go to a
 * GestureDetector whose KonamiGestureListener records fling directions and counts taps. A matching
 * run of eight flings opens the debug page, and three confirmed taps share the log files.
 * showDebugInfo assembles the page from several builder helpers and stores it in htmlContent,
 * which the send-debug button later turns into mail text. Whether the debug page is showing
 * survives recreation through a saved-state flag that onCreateView reads back.
 */
package dk.velrotor.news_modules.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.SpannedString
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider

import com.google.firebase.FirebaseApp
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.templatepackage.TemplatePackage
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.DebugPrefsUtil
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.Replace
import com.velrotor.reader.base.utils.StringHelper
import com.velrotor.reader.providers.AdProviderFactory
import com.velrotor.reader.receivers.CloudMessagingUtilities
import com.velrotor.reader.ui.WebActivity
import com.velrotor.reader.utilities.ActivityUtility
import com.velrotor.reader.utilities.AdUtility


import java.io.File

import kotlin.LazyThreadSafetyMode

class VersionPreferenceFragment : BaseFragment2() {

    /**
     * Receives every touch on the screen through gestureListener, so all flings and taps are
     * detected here.
     */
    private lateinit var internalOverlay: LinearLayout
    /**
     * Hidden when the debug page is shown, and replaced by contentFrame.
     */
    private lateinit var internalAppInfo: LinearLayout

    private lateinit var appIdView: TextView
    private lateinit var versionView: TextView
    private lateinit var deviceIdView: TextView
    private lateinit var contentFrame: FrameLayout
    private lateinit var webView: WebView
    private lateinit var sendDebugButton: Button

    /**
     * Assigned only in showDebugInfo and read by SendDebugDataClickListener, so showDebugInfo must
     * have run before the send button is clicked.
     */
    private lateinit var htmlContent: String

    /**
     * Written to the saved-state bundle so that a recreated fragment reopens the debug page.
     */
    private var debugInfoShown: Boolean = false

    /**
     * Counts confirmed single taps toward the log-sharing action; it resets to 0 on the third tap
     * and on each new view.
     */
    private var clickCount = 0

    /**
     * Holds the stored "configuration" preference, or the default_configuration string, and is
     * shown on the debug page.
     */
    private var configuration: String? = null
    private lateinit var appResources: AppResources

    /**
     * Built on the first touch event, using whatever context the fragment has then; NONE skips
     * locking because only touch callbacks read it.
     */
    private val gestureDetectorLazy = lazy(LazyThreadSafetyMode.NONE) {
        GestureDetector(context, KonamiGestureListener())
    }

    private val gestureDetector: GestureDetector
        get() = gestureDetectorLazy.value

    /**
     * Wraps the detector so the overlay's touch result is the detector's result; it is first read
     * when onCreateView installs it.
     */
    private val gestureListenerLazy = lazy(LazyThreadSafetyMode.NONE) {
        View.OnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }
    }

    private val gestureListener: View.OnTouchListener
        get() = gestureListenerLazy.value

    /**
     * Records each recognised fling in order; only a matched sequence clears it, and
     * checkKonamiSequence reads just its last eight entries.
     */
    private val swipes = ArrayList<Direction>()
    /**
     * Rebuilt by populateFeatureList on each onCreateView and sorted in place when the debug HTML
     * is built.
     */
    private val featureList = ArrayList<String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_version, container, false)

        internalOverlay = view.findViewById(R.id.internal_overlay)
        internalAppInfo = view.findViewById(R.id.internal_app_info)

        appIdView = view.findViewById(R.id.app_id)
        versionView = view.findViewById(R.id.version)
        deviceIdView = view.findViewById(R.id.device_id)

        contentFrame = view.findViewById(R.id.content)
        webView = view.findViewById(R.id.webview)
        sendDebugButton = view.findViewById(R.id.button)
        appResources = ContextHolder.getInstance().getAppResources()

        sendDebugButton.setOnClickListener(SendDebugDataClickListener())

        // Null when the fragment has no activity, in which case the view gets null text.
        val packageName = activity?.applicationContext?.packageName
        appIdView.text = packageName

        // The format gets the version name, the version code and the same fixed tag that the debug
        // page lists as the generic version tag.
        versionView.text = appResources.getFormattedString(
            R.string.version_format,
            Application.getVersionName(),
            Application.getVersionCode(),
            "cs_3.23.01_sample"
        )

        deviceIdView.text = UserPreferences.getInstance().getDeviceId()

        internalOverlay.setOnTouchListener(gestureListener)

        configuration = ReaderPreferenceUtilities.getString(
            "configuration",
            Application.getAppContext().getString(R.string.default_configuration)
        )

        populateFeatureList()

        // Reads the flag that onSaveInstanceState writes, from the launching intent or the saved
        // bundle, with false as the default.
        val showDebugInfo =
            ActivityUtility.getBoolean(
                activity?.intent,
                savedInstanceState,
                "com.velrotor.reader.debug_show_info",
                false
            )
        if (showDebugInfo) {
            showDebugInfo()
        }
        // Runs after the optional showDebugInfo call, which already set the field to true, so it
        // ends up false only when the page was not opened.
        debugInfoShown = showDebugInfo
        clickCount = 0

        setUpToolbar(view)

        // The callback is enabled from the start and tied to the view's lifecycle, so it
        // intercepts back presses while this screen is shown. It also switches L logging on.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Removes this fragment in a transaction that is also recorded on the back
                    // stack, so the removal itself can be popped.
                    activity?.supportFragmentManager?.beginTransaction()?.apply {
                        remove(this@VersionPreferenceFragment)
                        addToBackStack(null)
                        commit()
                    }
                    L.enabled = true
                }
            },
        )

        return view
    }

    /**
     * Sorts in natural String order (case-sensitive) and puts "<br/>" after each name; an empty
     * list yields "".
     */
    private fun buildFeatureListHtml(): String {
        featureList.sort()
        val builder = StringBuilder()
        for (feature in featureList) {
            builder.append(feature).append("<br/>")
        }
        return builder.toString()
    }

    /**
     * Resolves the authenticate template with Replace.in, adds URLHelper defaults, then passes
     * empty values for the CUSTOMER, CATALOG and EXTRAS keys before building the string.
     */
    private fun buildAuthenticateUrl(): String {
        return URLHelper.addDefaults(Replace.`in`(appResources.getString(R.string.url_authenticate)))
            .replace("CUSTOMER", "")
            .replace("CATALOG", "")
            .replace("EXTRAS", "")
            .build()
    }

    /**
     * Builds a bold heading from the resource entry name with underscores turned into spaces,
     * capitalised by StringHelper, then the resource value; for example, R.string.app_name yields
     * a heading from "app name" followed by the app's name.
     */
    private fun formatInfoSection(resourceId: Int): String {
        return "<br/><b>" + StringHelper.capitalize(
            appResources.getResourceEntryName(
                resourceId
            ).replace("_", " ")
        ) + ":</b><br/>" + appResources.getString(resourceId) + "<br/>"
    }

    /**
     * Emits one block per stored package: customer/name, version, url and a blank line; no
     * packages yields "".
     */
    private fun buildTemplatePackagesHtml(): String {
        val templatePackageList: List<TemplatePackage> =
            DatabaseHelper.getDatabaseHelper().getTemplatePackages()
        val builder = StringBuilder()
        for (templatePackage in templatePackageList) {
            builder.append(templatePackage.getCustomer()).append("/")
                .append(templatePackage.getName()).append("<br/>")
                .append(templatePackage.getVersion()).append("<br/>")
                .append(templatePackage.getUrl()).append("<br/>").append("<br/>")
        }
        return builder.toString()
    }

    /**
     * Joins each tracker's class information, with a "</br>" tag after each entry.
     */
    private fun buildTrackerInfoHtml(): String {
        var trackerHtml = ""
        for (tracker in TrackingUtilities.getTrackers()) {
            trackerHtml += tracker.getTrackerClassInformation() + "</br>"
        }
        return trackerHtml
    }

    // Shares the current and previous log files through a chooser
    private fun sendLogFiles() {
        val context = Application.getAppContext()
        // getExternalFilesDir returns null when shared storage is unavailable; then no intent is
        // sent at all.
        val externalFilesDir = context.getExternalFilesDir(null)
        if (externalFilesDir != null) {
            val log1 = File(externalFilesDir.absolutePath + "/current.log")
            val log2 = File(externalFilesDir.absolutePath + "/previous.log")
            val sendIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
            sendIntent.type = "text/plain"
            sendIntent.putExtra(
                Intent.EXTRA_EMAIL,
                arrayOf(appResources.getString(R.string.support_email_address))
            )
            sendIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                "${appResources.getString(R.string.app_name)} logs"
            )
            val uris: MutableList<Uri> = ArrayList()
            // Attaches a log only if it exists and is readable, and only while the fragment has a
            // context, because requireContext throws when detached. The authority must match a
            // FileProvider declared with the package name plus ".fileprovider".
            if (log1.exists() && log1.canRead() && this.context != null) {
                val uriForFile = FileProvider.getUriForFile(
                    requireContext(),
                    activity?.applicationContext?.packageName + ".fileprovider",
                    log1
                )
                uris.add(uriForFile)
            }
            if (log2.exists() && log2.canRead() && this.context != null) {
                val uriForFile = FileProvider.getUriForFile(
                    requireContext(),
                    activity?.applicationContext?.packageName + ".fileprovider",
                    log2
                )
                uris.add(uriForFile)
            }
            // The extra needs an ArrayList, so the list is copied; with neither log present the
            // chooser still opens with an empty stream list.
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList<Uri>(uris))
            val intent = Intent.createChooser(sendIntent, "Send log files...")
            startActivity(intent)
        }
    }

    enum class Direction {
        Up, Down, Left, Right
    }


    /**
     * Turns flings into Direction entries and confirmed taps into clickCount, sharing state with
     * the enclosing fragment.
     */
    private inner class KonamiGestureListener : GestureDetector.SimpleOnGestureListener() {


        /**
         * Returning true claims the down event, so the overlay keeps receiving the rest of the
         * gesture and flings and taps can be recognised.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            try {
                // The larger velocity component picks the axis, and the finger must travel toward
                // that side faster than 150 px/s. Example: e1.x=300, e2.x=100, velocityX=-400,
                // velocityY=100 gives Left; a fling of 150 or slower on its main axis records
                // nothing.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (e1.x - e2.x > 0 && Math.abs(velocityX) > 150) {
                        swipes.add(Direction.Left)
                    } else if (e2.x - e1.x > 0 && Math.abs(velocityX) > 150) {
                        swipes.add(Direction.Right)
                        // Only a Right fling runs the check, since a valid sequence always ends
                        // with Right.
                        checkKonamiSequence()
                    }
                } else {
                    if (e1.y - e2.y > 0 && Math.abs(velocityY) > 150) {
                        swipes.add(Direction.Up)
                    } else if (e2.y - e1.y > 0 && Math.abs(velocityY) > 150) {
                        swipes.add(Direction.Down)
                    }
                }
            } catch (e: Exception) {
                Logging.logException(e, KonamiGestureListener::class.java)
            }

            // Reports the fling as consumed even when no direction was recorded or an exception
            // was logged.
            return true
        }

        // The last eight swipes must be up, up, down, down, left, right, left, right
        fun checkKonamiSequence() {
            L.debug(
                "KONAMI",
                "KONAMI - checkForCorrectSwipeOrder + swipes=" + swipes
            )
            // Needs at least eight entries; earlier history is ignored. Example: [Left, Up, Up,
            // Down, Down, Left, Right, Left, Right] has size 9, so indexes 1 to 8 are compared and
            // match.
            if (swipes.size > 7) {
                if (swipes[swipes.size - 8] == Direction.Up && swipes[swipes.size - 7] == Direction.Up &&
                    swipes[swipes.size - 6] == Direction.Down && swipes[swipes.size - 5] == Direction.Down &&
                    swipes[swipes.size - 4] == Direction.Left && swipes[swipes.size - 3] == Direction.Right &&
                    swipes[swipes.size - 2] == Direction.Left && swipes[swipes.size - 1] == Direction.Right
                ) {
                    // Clearing first means the next unlock needs a full new sequence.
                    swipes.clear()
                    showDebugInfo()
                }
            }
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // The count and toast advance only while an activity is attached; detached taps are
            // not counted.
            activity?.also {
                clickCount++
                Toast.makeText(it, "${clickCount} click(s)", Toast.LENGTH_SHORT).show()
            }

            // On the third tap the count restarts before sharing, so every third tap shares again.
            if (clickCount >= 3) {
                clickCount = 0
                sendLogFiles()
            }

            return true
        }
    }

    /**
     * Clears before adding so repeated view creation does not duplicate entries. Two entries are
     * always added, and the rest depend on resource flags.
     */
    private fun populateFeatureList() {
        featureList.clear()
        if (appResources.getBoolean(R.bool.enable_archive)) {
            featureList.add("Archive")
        }
        if (appResources.isMobileEdition()) {
            featureList.add("Mobile Edition")
        }
        if (appResources.getBoolean(R.bool.enable_archive_search)) {
            featureList.add("Archive search")
        }
        featureList.add("Pictures in article view")
        if (appResources.getBoolean(R.bool.enable_sharing)) {
            featureList.add("Email and Social Sharing")
        }
        featureList.add("Picture galleries in the article view")
        if (appResources.getBoolean(R.bool.enable_horizontal_page_overview)) {
            featureList.add("Horizontal Page Overview")
        }
        if (appResources.getBoolean(R.bool.enable_bookmarks)) {
            featureList.add("Bookmarks")
        }
        if (appResources.getBoolean(R.bool.enable_clickable_ads)) {
            featureList.add("Clickable Ads")
        }
        if (appResources.getBoolean(R.bool.auto_delete_enabled)) {
            featureList.add("Auto delete")
        }
        if (appResources.getBoolean(R.bool.auto_download_available)) {
            featureList.add("Automatic download")
        }
        if (appResources.getBoolean(R.bool.enable_live_feed)) {
            // Live feed and newsticker are exclusive: use_newsticker picks which label is listed
            // when the live feed is enabled.
            if (appResources.getBoolean(R.bool.use_newsticker)) {
                featureList.add("Newsticker")
            } else {
                featureList.add("Live feed")
            }
        }
        if (appResources.getBoolean(R.bool.show_push_setting)) {
            featureList.add("Push Notifications")
        }
        if (appResources.getBoolean(R.bool.enable_rate_app)) {
            featureList.add("Rate this app")
        }
        // Each provider probe adds its feature only if the factory call returns without
        // ClassNotFoundException; any other exception propagates.
        try {
            AdProviderFactory.getCxenseProvider()
            featureList.add("Cxense SDK integration")
        } catch (e: ClassNotFoundException) {
            // ignore
        }
        try {
            AdProviderFactory.getAdtechProvider()
            featureList.add("Adtech SDK integration")
        } catch (e: ClassNotFoundException) {
            // ignore
        }
        // Region Picker is listed when any "kiosk" object in the JSON configuration has a
        // "regions" key.
        val regionConfig =
            AppConfig.getInstance().getJsonConfiguration().getObjects("kiosk").firstOrNull { it.has("regions") }
        if (regionConfig != null) {
            featureList.add("Region Picker")
        }
    }

    private inner class SendDebugDataClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            // Sends the debug page as mail text; Html.fromHtml turns htmlContent into styled text,
            // dropping the markup.
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = getString(R.string.mime_type)
            sendIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                "Debug data from ${appResources.getString(R.string.app_name)}"
            )
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                Html.fromHtml(htmlContent)
            )
            // A missing handler for the chooser shows a toast instead of crashing, and only if an
            // activity is attached.
            try {
                startActivity(Intent.createChooser(sendIntent, "Send mail..."))
            } catch (ex: ActivityNotFoundException) {
                activity?.apply {
                    Toast.makeText(
                        this,
                        "There are no email clients installed.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

        /**
         * Enables the debug preference, swaps the info panel for the WebView frame and assembles
         * the page. htmlContent is assigned before the page loads, so the send button then has
         * data.
         */
        private fun showDebugInfo() {
            DebugPrefsUtil.setDebugInfoEnabled(true)
            debugInfoShown = true
            contentFrame.visibility = View.VISIBLE
            internalAppInfo.visibility = View.GONE
            // The test page link is built from the deep_link_prefix resource and the package name.
            val deepLinkingTestUrl =
                "https://test.epaper.example/clh/index.php?prefix=" + appResources.getString(R.string.deep_link_prefix) + "&packageId=" + Application.getAppContext()
                    .getPackageName()
            val builder = StringBuilder()
            builder
                .append("<!DOCTYPE HTML>")
                .append("<html>")
                .append("<body>")
                .append(
                    formatInfoSection(
                        R.string.app_name
                    )
                )
                .append("<br/><b>Push notification registration id:</b><br/>")
                .append(CloudMessagingUtilities.getRegistrationId())
                .append("<br/><br/><b>Features:</b><br/>")
                .append(buildFeatureListHtml())
                .append("<br/><br/><b>Tracker classes:</b><br/>")
                .append(buildTrackerInfoHtml())
            val firebaseProjectId = FirebaseApp.getInstance().options.projectId
            // The Firebase section is added only when the default app's options carry a project
            // id.
            if (firebaseProjectId != null) {
                builder
                    .append("<br/><b>FirebaseProject ID:</b><br/>")
                    .append(firebaseProjectId).append(" <br/>")
            }
            builder
                .append("<br/><b>Generic version tag:</b><br/>")
                .append("cs_3.23.01_sample")
                .append("<br/><br/><b>Generic branch:</b><br/>")
                .append("cs_sample_generic").append("<br/>")
                .append("<br/><b>Configuration:</b><br/>")
                .append(configuration)
                .append("<br/><b>Deep link examples:</b><br/>")
                .append("<a href=\"").append(deepLinkingTestUrl).append("\">Open deep-linking test page</a>")
                .append("<br/><br/><b>Ads URL:</b><br/>")
                .append(AdUtility.getAdsUrl())
                .append("<br/><br/><b>Available URL:</b><br/>")
                .append(getString(R.string.url_available))
                .append("<br/><br/><b>Authenticate URL:</b><br/>")
                .append(
                    URLHelper.formatUrl(
                        buildAuthenticateUrl()
                    )
                )
                .append("<br/><br/><b>Template packages:</b><br/>")
                .append(buildTemplatePackagesHtml())
                .append("<br/><b>App config JSON:</b><br/>")
                .append(Html.toHtml(SpannedString(AppConfig.getInstance().toJson(2))))
                .append("</body>").append("</html>")
            htmlContent = builder.toString()
            // This switch is static and applies to every WebView in the process, not just this
            // one.
            WebView.setWebContentsDebuggingEnabled(true)
            // Every link tap opens in WebActivity, and returning true stops this WebView from
            // navigating away from the debug page.
            webView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    WebActivity.start(requireContext(), url)
                    return true
                }
            }
            webView.loadData(
                htmlContent,
                appResources.getString(R.string.mime_type),
                "UTF-8"
            )
            // Runs script against the loaded page to set the body text colour to white.
            webView.loadUrl("javascript:document.body.style.setProperty(\"color\", \"white\");");
        }

        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)
            // Uses the same key that onCreateView reads, which is how the debug page comes back
            // after recreation.
            outState.putBoolean("com.velrotor.reader.debug_show_info", debugInfoShown)
        }

        private fun setUpToolbar(view: View) {
            val toolbar = view.findViewById<Toolbar>(R.id.toolbar_actionbar)
            toolbar.setTitle(resources.getString(R.string.version_title))
            toolbar.setNavigationIcon(R.drawable.ic_navigation_back)
            // Goes through the activity's back handling, which reaches the callback registered in
            // onCreateView while this view is alive.
            toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        }
    }
