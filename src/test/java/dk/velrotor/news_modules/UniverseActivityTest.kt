/*
 * Robolectric tests of UniverseActivity, the main screen with a bottom navigation bar. They cover
 * the configured tabs, the support mail, back handling, the consent and access dialogs, new
 * intents, the info button, keeping an opened "more" item across a restart, and a web-view module.
 * Most tests start the activity through start(), which by default passes extra_tab_bar_item 0.
 * Tests that must deliver a new intent or drive the lifecycle use MainScreen.build() and reach the
 * activity through screen.get(). Several tests change shared state, such as UserPreferences, the
 * tracker list or the parsed AppConfig, before the activity starts.
 */
package dk.velrotor.news_modules

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.squareup.moshi.Moshi
import com.velrotor.reader.base.model.json.configuration.InfoButtonConfiguration
import com.velrotor.reader.base.model.json.modules.ModuleConfigurationAdapterFactory
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.AbstractTracker
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.ui.tracking.consent.GDPRConsentDialog
import dk.velrotor.my_downloads.MyDownloadsFragment
import launcher.Issues
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import launcher.MainScreen
import launcher.waitFor
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UniverseActivityTest {
    /**
     * The default intent asks for bar item 0, and the first test shows that this selects the menu
     * item with id 1.
     */
    private fun start(intent: Intent = Intent().putExtra("extra_tab_bar_item", 0)) = MainScreen.start(intent)

    private fun UniverseActivity.bottomBar() = findViewById<BottomNavigationView>(R.id.bottom_navigation)

    @Test
    fun mainScreenShowsTheConfiguredTabsAndOpensTheKiosk() {
        val activity = start()
        val menu = activity.bottomBar().menu
        // Titles are compared in menu order, and "Mehr" is the more list.
        assertEquals(listOf("Kiosk", "Videos", "Live", "Anmelden", "Mehr"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        assertEquals(1, activity.bottomBar().selectedItemId)
        val shown = activity.supportFragmentManager.findFragmentById(activity.getContainerId())
        assertTrue(shown is ModulesPagesContainer)
    }

    @Test
    fun supportTabWritesAMailToSupport() {
        val activity = start()
        // Id 5 selects "Mehr", whose list appears only after the fragment is in place, so the row
        // is awaited before the click.
        activity.bottomBar().selectedItemId = 5
        waitFor { activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.tabbar_recylerview)?.getChildAt(2) }.performClick()
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The recipient travels in EXTRA_EMAIL, so the data URI carries only the mailto scheme.
        assertEquals("mailto:", mail.dataString)
        assertEquals(listOf("leserservice@zeitung.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("Support E-Paper-App", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // The body must contain the app name with its version and an Android version line, and the
        // body is the failure message.
        assertTrue(body, body.contains("E-Paper 1.0") && body.contains("Android: "))
    }

    @Test
    fun backReturnsToTheFirstTabThenFinishes() {
        // Extra 1 opens a tab other than the first, so the first back press has a tab to return
        // to.
        val activity = start(Intent().putExtra("extra_tab_bar_item", 1))
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(1, activity.bottomBar().selectedItemId)
        activity.onBackPressedDispatcher.onBackPressed()
        // Back finishes the activity only when the first tab is already selected.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theConsentDialogShowsTheConfiguredConsentAndStoresTheChoice() {
        val consents = mutableListOf<String>()
        // The tracker added to the shared list records the source of each consent given during the
        // test.
        TrackingUtilities.getTrackers().add(object : AbstractTracker() {
            override fun trackConsentGiven(source: String) {
                consents += source
            }
        })
        val screen = MainScreen.build()
        // The consent dialog is requested by a new intent on a built activity, not by the start
        // intent.
        screen.newIntent(Intent().putExtra("showConsentDialog", true))
        // The dialog fragment is found by its tag, and its dialog is an AlertDialog.
        val dialog = waitFor { screen.get().supportFragmentManager.findFragmentByTag("GDPRConsentDialog") as? GDPRConsentDialog }.dialog as AlertDialog
        val text = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        // The message must begin with the configured introduction and mention the Analyse and
        // Datenschutz groups.
        assertTrue(text, text.startsWith("Wir nutzen Analysedienste, um die App zu verbessern.") && text.contains("Analyse") && text.contains("Datenschutz"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Storing the choice happens after the click, so the test waits first for analytics to be
        // enabled and then for a consent date.
        waitFor { AppPrefs.getInstance().isGoogleAnalyticsEnabled().takeIf { it } }
        val consent = screen.get().getSharedPreferences("consent_preferences", Context.MODE_PRIVATE)
        waitFor { consent.getString("consent_date", null) }
        // The stored record must list the consented groups and the full text that was shown, which
        // ends with the privacy sentence.
        assertTrue(consent.getString("consent_groups", "")!!.contains("analytics"))
        assertTrue(consent.getString("consent_text", "")!!.endsWith("Datenschutzerklärung."))
        // Exactly one consent, with source "Splash", reached the trackers.
        assertEquals(listOf("Splash"), consents)
    }

    @Test
    fun theAccessDialogConfirmsTheAccessAndTurnsTheTabToLogout() {
        // The user id is stored before start, so the access dialog has a user to confirm.
        UserPreferences.getInstance().setUserId("leser")
        val activity = start()
        activity.showAccess(activity)
        // Takes the first AlertDialog among those shown that is still showing.
        val dialog = waitFor { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().firstOrNull { it.isShowing } }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("leser", AppPrefs.getInstance().getAccessConfirmedUser())
        // Item id 4 starts as "Anmelden" and reads "Abmelden" once access is confirmed.
        assertEquals("Abmelden", activity.bottomBar().menu.findItem(4).title.toString())
    }

    @Test
    fun aNewIntentOpensTheOtherAppOrItsStorePage() {
        val screen = MainScreen.build()
        // The app with the given id is not installed under Robolectric, so the activity starts the
        // store page for that id.
        screen.newIntent(Intent().putExtra("openExternalApplication", true).putExtra("externalApplicationId", "org.example.quiz"))
        val opened = shadowOf(screen.get()).nextStartedActivity
        assertEquals("market://details?id=org.example.quiz", opened.dataString)
    }

    @Test
    fun theInfoButtonOpensABarTabItNamesAndWarnsWithoutOne() {
        val activity = start()
        val info = AppConfig.getInstance().tabbarConfiguration.items[0].infoButton!!
        // The info button's target is a private field, set through reflection so that each case
        // can be tried on the same parsed configuration.
        val action = InfoButtonConfiguration::class.java.getDeclaredField("shortcutToTabbarType").apply { isAccessible = true }
        // "livefeed" names the Live tab, bar id 3.
        action.set(info, "livefeed")
        activity.onInfoButtonClicked()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, activity.bottomBar().selectedItemId)
        // With no target, the button only shows the error toast.
        action.set(info, null)
        activity.onInfoButtonClicked()
        assertEquals(activity.getString(R.string.info_button_error), ShadowToast.getTextOfLatestToast())

        // a bar without "more", whose last tab the button names
        val items = AppConfig.getInstance().tabbarConfiguration.items as MutableList
        // Clearing from index 3 onward keeps the first three tabs. This changes the shared
        // configuration, so the next activity builds a bar without "more".
        items.subList(3, items.size).clear()
        action.set(info, "livefeed")
        // A fresh activity is needed because the bar is built from the configuration at start.
        val short = start()
        short.onInfoButtonClicked()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, short.bottomBar().selectedItemId)
    }

    @Test
    fun anItemOfTheMoreListStaysOpenWhenTheScreenComesBack() {
        val screen = MainScreen.build()
        screen.get().bottomBar().selectedItemId = 5
        // Row 0 of the more list opens MyDownloadsFragment.
        waitFor { screen.get().findViewById<RecyclerView>(R.id.tabbar_recylerview)?.getChildAt(0) }.performClick()
        waitFor { screen.get().supportFragmentManager.findFragmentById(screen.get().getContainerId()) as? MyDownloadsFragment }
        // After pause, stop, restart and resume, the container must still hold MyDownloadsFragment
        // rather than switch back to a bar tab.
        screen.pause().stop().restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.get().supportFragmentManager.findFragmentById(screen.get().getContainerId()) is MyDownloadsFragment)
    }

    @Test
    fun aFullScreenWidgetPageOutsideTheAppGetsItsPlaceholdersFilled() {
        val activity = start()
        // The module is created from the factory by its id, as the app itself would create it.
        val module = Issues.entry.vlModuleFactory().create("VLModuleWebView")!!
        // The configuration is parsed with Moshi and the module adapter factory, so it is built
        // from JSON the way the app reads it. openInternally is false, so a tap starts an activity
        // for the page.
        val configuration = Moshi.Builder().add(ModuleConfigurationAdapterFactory()).build().adapter(ModuleItemConfiguration::class.java)
            .fromJson("{\"moduleId\": \"VLModuleWebView\", \"url\": \"http://127.0.0.1:8090/widget/full?platform=[PLATFORM]\", \"interactive\": true, \"openInternally\": false}")!!
        module.setup(configuration, null, null, null)
        val row = module.createViewHolder(LayoutInflater.from(activity), FrameLayout(activity)).itemView
        // nothing opens by itself; a tap opens the page
        assertNull(shadowOf(activity.application).nextStartedActivity)
        row.performClick()
        // The [PLATFORM] placeholder in the URL must be replaced with android in the opened
        // address.
        assertEquals("http://127.0.0.1:8090/widget/full?platform=android", shadowOf(activity.application).nextStartedActivity.dataString)
    }
}
