/*
 * Robolectric tests of SettingsFragment, reached through open() by selecting bar item 5, tapping
 * row 1 of its list and waiting for the fragment in the container. The tests cover signing out,
 * the store, licence, privacy and version entries, the version screen with its swipe and tap
 * gestures, push, the storage location, auto-delete, tracking and auto-download. Along the way
 * they drive preferences, dialogs, the database, storage and the job scheduler. open() reassigns
 * activity, so helpers such as version() always read the latest screen. Work that a preference
 * starts often finishes later, so the tests await it with waitFor or by idling the main looper.
 */
package dk.velrotor.news_modules.ui.settings

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import java.time.Duration
import android.app.job.JobScheduler
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Environment
import androidx.appcompat.app.AlertDialog
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velrotor.reader.R
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.AbstractTracker
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.storage.Storage
import com.velrotor.reader.fragments.dialogs.OpenSourceLicensesDialog
import com.velrotor.reader.receivers.CloudMessagingUtilities
import com.velrotor.reader.ui.WebActivity
import dk.velrotor.news_modules.UniverseActivity
import dk.velrotor.news_modules.ui.VersionPreferenceFragment
import launcher.Issues
import launcher.MainScreen
import launcher.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.LocalDate
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl
import push.PushService
import java.io.File

/** The settings tab, opened from the main screen's "more" list. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * The application on which intents started from the settings are read back through its shadow.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by open(), so open() must run before anything that reads the activity.
     */
    private lateinit var activity: UniverseActivity

    private fun open(): SettingsFragment {
        activity = MainScreen.start()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = 5
        waitFor { activity.findViewById<RecyclerView>(R.id.tabbar_recylerview)?.getChildAt(1) }.performClick()
        // Returns only once the container holds a SettingsFragment, so each call waits for its own
        // transaction.
        return waitFor { activity.supportFragmentManager.findFragmentById(activity.getContainerId()) as? SettingsFragment }
    }

    /**
     * Returns null when the key is not on the screen, which the tests use to check that an entry
     * is hidden.
     */
    private fun <T : Preference> SettingsFragment.pref(key: String): T? = findPreference<T>(key)

    /**
     * Yields the latest AlertDialog, but only while it is showing.
     */
    private fun shownDialog() = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }

    /** A choice in a list, as its dialog makes it. */
    private fun ListPreference.choose(value: String) {
        // callChangeListener runs the preference's change listener, and the value is stored only
        // if the listener accepts it.
        if (callChangeListener(value)) this.value = value
    }

    @Test
    fun signingOutAsksFirstThenSignsOutAndDropsTheEntry() {
        // Without a stored user id, the sign-out entry is absent.
        assertNull(open().pref<Preference>("sign_out"))

        UserPreferences.getInstance().setUserId("leser")
        UserPreferences.getInstance().setUserName("leser@zeitung.example")
        val settings = open()
        settings.pref<Preference>("sign_out")!!.performClick()
        // Matching on the message text finds the sign-out question among all the dialogs shown in
        // this test.
        val dialog = waitFor {
            ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
                .firstOrNull { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text.toString() == "Möchten Sie sich wirklich abmelden?" }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Signing out empties the user name, and the entry disappears from both the open screen
        // and a newly opened one.
        assertEquals("", UserPreferences.getInstance().getUserName())
        assertNull(settings.pref<Preference>("sign_out"))
        assertNull(open().pref<Preference>("sign_out"))
    }

    @Test
    fun theAppEntriesOpenTheStoreTheLicencesThePrivacyPolicyAndTheVersionScreen() {
        val settings = open()
        settings.pref<Preference>("google_subscription_center")!!.performClick()
        val store = shadowOf(app).nextStartedActivity
        // The intent targets the store app's package and opens its subscriptions page.
        assertEquals("com.android.vending", store.`package`)
        assertEquals("https://play.google.com/store/account/subscriptions", store.dataString)

        settings.pref<Preference>("open_source_licenses")!!.performClick()
        // The licences open as a dialog fragment under the tag dialog_licenses, in the settings
        // fragment's child fragment manager.
        assertNotNull(waitFor { settings.childFragmentManager.findFragmentByTag("dialog_licenses") as? OpenSourceLicensesDialog })

        settings.pref<Preference>("privacy_policy")!!.performClick()
        val policy = shadowOf(app).nextStartedActivity
        // The privacy policy opens in WebActivity, with its address passed as a string extra.
        assertEquals(WebActivity::class.java.name, policy.component!!.className)
        assertEquals("http://127.0.0.1:8090/datenschutz.html", policy.getStringExtra("com.velrotor.reader.url"))

        settings.pref<Preference>("app_summary")!!.performClick()
        assertNotNull(version())
    }

    /**
     * Waits for a VersionPreferenceFragment among the activity's fragments and returns its view
     * once that view exists.
     */
    private fun version() = waitFor { activity.supportFragmentManager.fragments.filterIsInstance<VersionPreferenceFragment>().firstOrNull()?.view }

    private fun openVersion(): View {
        open().pref<Preference>("app_summary")!!.performClick()
        return version()
    }

    /** A fast swipe over the view, by dx and dy. */
    private fun View.swipe(dx: Float, dy: Float) {
        // All three events share one down time and sit 10 ms apart. Starting at (200, 200), the
        // pointer passes the midpoint and ends at (200+dx, 200+dy), so a swipe of 300 ends at 500.
        val start = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 200f, 200f, 0))
        dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, 200f + dx / 2, 200f + dy / 2, 0))
        dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_UP, 200f + dx, 200f + dy, 0))
    }

    private fun View.tap() {
        val start = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 200f, 200f, 0))
        dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_UP, 200f, 200f, 0))
        // Advances the main looper by 500 ms, so that delayed work triggered by the tap runs
        // before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun theVersionScreenShowsTheAppAndBackClosesItAndReleasesItsCallback() {
        val screen = openVersion()
        assertEquals("de.berlinermorgenpost.android", screen.findViewById<TextView>(R.id.app_id).text.toString())
        // The version line shows the version name, the code in brackets and a build label.
        assertEquals("Version 1.0 (1) cs_3.23.01_sample", screen.findViewById<TextView>(R.id.version).text.toString())
        // The device id shown must equal the stored one.
        assertEquals(UserPreferences.getInstance().getDeviceId(), screen.findViewById<TextView>(R.id.device_id).text.toString())
        assertEquals("Über die App", screen.findViewById<Toolbar>(R.id.toolbar_actionbar).title.toString())

        // The first back closes the version screen, and the wait ends once its fragment is gone.
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { activity.supportFragmentManager.fragments.none { it is VersionPreferenceFragment }.takeIf { it } }
        // A second back must leave the back stack count unchanged, which shows the version screen
        // no longer handles back.
        val entries = activity.supportFragmentManager.backStackEntryCount
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(entries, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun theSwipeSequenceShowsTheDebugPanelWhoseButtonMailsIt() {
        // A stored issue is needed so that the debug data can list its templates.
        Issues.store("BM", 2001)
        val screen = openVersion()
        val overlay = screen.findViewById<View>(R.id.internal_overlay)
        // Eight swipes of 300 px: two up, two down, then left, right, left, right.
        listOf(0f to -300f, 0f to -300f, 0f to 300f, 0f to 300f, -300f to 0f, 300f to 0f, -300f to 0f, 300f to 0f)
            .forEach { (dx, dy) -> overlay.swipe(dx, dy) }
        // The panel replaces the app info: content is visible and internal_app_info is gone.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.content).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.internal_app_info).visibility)
        // The panel's HTML is the data last loaded into its WebView.
        val html = shadowOf(screen.findViewById<WebView>(R.id.webview)).lastLoadData.data
        listOf("FirebaseProject ID:</b><br/>epaper-reader-sample", "Region Picker", "BM/templates_BM_")
            .forEach { assertTrue(it, html.contains(it)) }

        screen.findViewById<Button>(R.id.button).performClick()
        // The mail is wrapped in EXTRA_INTENT of the started intent, as a chooser carries it.
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("text/html", mail.type)
        assertEquals("Debug data from E-Paper", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun threeTapsShareTheLogFile() {
        val screen = openVersion()
        val overlay = screen.findViewById<View>(R.id.internal_overlay)
        // One swipe right followed by three taps shares the log file.
        overlay.swipe(300f, 0f)
        repeat(3) { overlay.tap() }
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        // Exactly one file is shared, through the app's file provider.
        val log = share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.single()
        assertEquals("content://de.berlinermorgenpost.android.fileprovider/logs/current.log", log.toString())
        // The log is read back through the content resolver and must already contain the text
        // KONAMI.
        assertTrue(app.contentResolver.openInputStream(log)!!.reader().readText().contains("KONAMI"))
    }

    @Test
    fun pushTogglesTheRegistrationAndAsksForThePermissionWhenNotificationsAreOff() {
        val push = open().pref<CheckBoxPreference>("com.velrotor.reader.google_cloud_messaging_enabled")!!
        // The token is read once, and registrations are looked up under it before and after each
        // change.
        val token = CloudMessagingUtilities.getRegistrationId()
        assertTrue(push.isChecked)
        assertNotNull(PushService.getRegisteredTitles(token))
        // Unchecking removes the registration at once.
        push.performClick()
        assertFalse(push.isChecked)
        assertNull(PushService.getRegisteredTitles(token))
        // the next start registers nothing while push is off
        MainScreen.start()
        // The pause gives any registration made at start time a chance to happen before the check.
        Thread.sleep(200)
        assertNull(PushService.getRegisteredTitles(token))

        // With notifications off at system level, turning push on is expected to request the
        // permission instead.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val settings = open()
        val again = settings.pref<CheckBoxPreference>("com.velrotor.reader.google_cloud_messaging_enabled")!!
        // The box stays unchecked, POST_NOTIFICATIONS is the only permission requested, the
        // disabled toast shows, and nothing is registered.
        again.performClick()
        assertFalse(again.isChecked)
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertEquals(app.getString(R.string.notifications_disabled_message), ShadowToast.getTextOfLatestToast())
        assertNull(PushService.getRegisteredTitles(token))
    }

    /** A device with an SD card: the app has a second folder of its own there. */
    @Implements(className = "android.app.ContextImpl")
    class SdCard : ShadowContextImpl() {
        /**
         * Returns the primary external folder plus a sibling "sdcard" folder, created if missing,
         * so Storage sees two folders and index 1 is the card.
         */
        @Implementation
        override fun getExternalFilesDirs(type: String?): Array<File> =
            arrayOf(getExternalFilesDir(type), getExternalFilesDir(type).resolve("../sdcard").canonicalFile.also { it.mkdirs() })
    }

    @Test
    @Config(shadows = [SdCard::class])
    fun movingTheStorageToTheSdCardMovesTheIssuesThenStoresTheChoice() {
        // Both folders are marked as mounted before the settings open.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.setExternalStorageState(Storage.getInstance().storageDirs[1], Environment.MEDIA_MOUNTED)
        Issues.store("BM", 2001)
        val location = open().pref<ListPreference>("storage_location")!!
        // The choices list the card first, and the current value is EXTERNAL.
        assertEquals(listOf("SD_CARD", "EXTERNAL"), location.entryValues.map { it.toString() })
        assertEquals("EXTERNAL", location.value)

        // Choosing the card moves the stored issue, and the wait ends once the current storage
        // holds its first page file.
        location.choose("SD_CARD")
        waitFor { Storage.getInstance().takeIf { it.exists("catalogs/BM/2001/page-1.png") } }
        assertEquals("SD_CARD", location.value)
        // The old location no longer holds the file, and the latest dialog has closed.
        assertFalse(Storage.getStorage("EXTERNAL").exists("catalogs/BM/2001/page-1.png"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun autoDeleteStartsAtTheDefaultAndDeletesTheIssuesOlderThanTheChoice() {
        // Two issues are stored, so that the choice can remove one and keep the other.
        Issues.store("BM", 1901)
        Issues.store("BM", 2001)
        val autoDelete = open().pref<ListPreference>("auto_delete")!!
        // The default is 30 days, and the summary shows it.
        assertEquals("30", autoDelete.value)
        assertEquals("nach 30 Tagen", autoDelete.summary.toString())

        // The catalogs expected to survive are those published within the last 14 days, computed
        // before the choice. ISO date strings compare in date order, so a string comparison is
        // enough.
        val kept = DatabaseHelper.getDatabaseHelper().getCatalogs(null, null, null)
            .filter { it.publicationDate >= LocalDate.now().minusDays(14).toString() }.map { it.catalogId }
        autoDelete.choose("14")
        // Waits until catalog 1901 of BM is gone, then requires exactly the expected catalogs to
        // remain, in the same order.
        waitFor { true.takeIf { DatabaseHelper.getDatabaseHelper().getCatalog("BM", 1901) == null } }
        assertEquals(kept, DatabaseHelper.getDatabaseHelper().getCatalogs(null, null, null).map { it.catalogId })
    }

    @Test
    fun theTrackingToggleSwitchesTheTrackersOffAndOnUnderTheConsentsKey() {
        val screens = mutableListOf<String>()
        // Records each screen reported to the trackers during the test.
        TrackingUtilities.getTrackers().add(object : AbstractTracker() {
            override fun trackScreen(screen: String) {
                screens += screen
            }
        })
        // Tracking is enabled first, so the box starts checked.
        AppPrefs.getInstance().setTrackingEnabled(true)
        val tracking = open().pref<CheckBoxPreference>("com.velrotor.reader.google_analytics_enabled")!!
        assertTrue(tracking.isChecked)

        tracking.performClick()
        assertFalse(AppPrefs.getInstance().isGoogleAnalyticsEnabled())
        // A screen tracked while tracking is off must not reach the tracker, while one tracked
        // after it is switched back on must.
        TrackingUtilities.trackScreen("off")
        tracking.performClick()
        assertTrue(AppPrefs.getInstance().isGoogleAnalyticsEnabled())
        TrackingUtilities.trackScreen("on")
        assertEquals("on", screens.last())
        assertFalse(screens.contains("off"))
    }

    @Test
    fun autoDownloadNeedsMobileDownloadsWhichTheIssueDownloadThenFollows() {
        Issues.online()
        val settings = open()
        val autoDownload = settings.pref<CheckBoxPreference>("com.velrotor.reader.use_auto_download")!!
        val mobile = settings.pref<CheckBoxPreference>("download_on_mobile_network")!!
        val ask = settings.pref<CheckBoxPreference>("see_mobile_network_dialog")!!
        val jobs = activity.getSystemService(JobScheduler::class.java)
        // Start state: mobile downloads are off, and asking before a mobile download is on.
        assertFalse(mobile.isChecked)
        assertTrue(ask.isChecked)

        // With mobile downloads off, turning auto-download on is refused: the box stays unchecked,
        // a dialog appears, and confirming it schedules no job.
        autoDownload.performClick()
        assertFalse(autoDownload.isChecked)
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(jobs.allPendingJobs.isEmpty())

        // Turning mobile downloads on also clears the ask-first option.
        mobile.performClick()
        assertTrue(mobile.isChecked)
        assertFalse(ask.isChecked)
        // Now auto-download can be turned on, and it schedules exactly one job.
        autoDownload.performClick()
        assertTrue(autoDownload.isChecked)
        assertEquals(1, jobs.allPendingJobs.size)

        // Trying to turn mobile downloads off while auto-download is on leaves the box checked and
        // shows a dialog.
        mobile.performClick()
        assertTrue(mobile.isChecked)
        assertNotNull(shownDialog())

        // With mobile downloads allowed, a download over a mobile network ends by opening the
        // issue in SpreadActivity.
        val viewer = Issues.store("BM", 2001, network = ConnectivityManager.TYPE_MOBILE)
        assertEquals(SpreadActivity::class.java.name, viewer.component!!.className)

        // Turning auto-download off leaves no pending job.
        autoDownload.performClick()
        assertTrue(jobs.allPendingJobs.isEmpty())
    }
}
