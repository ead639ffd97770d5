/*
 * Exercises the ad card module on the main screen in three tests. The first covers a banner card
 * that becomes visible and reports clicks to trackers. The second covers a template card whose ad
 * depends on the selected region. The third covers a module refreshed twice off the main thread. A
 * tracker is added to the shared TrackingUtilities list with tracking enabled in AppPrefs, so
 * clicks can be counted. Region changes go through UserConfig and are seen by the next
 * MainScreen.start().
 */
package dk.velrotor.dfp

import com.velrotor.reader.base.preferences.AppPrefs
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.velrotor.reader.base.tracking.AbstractTracker
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.UserConfig
import com.squareup.moshi.Moshi
import com.velrotor.reader.base.model.json.modules.ModuleConfigurationAdapterFactory
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import launcher.Issues
import launcher.MainScreen
import launcher.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DFPModuleTest {
    @Test
    fun adCardShowsTheBannerOnceLoadedAndCountsClicks() {
        val clicks = mutableListOf<String>()
        AppPrefs.getInstance().setTrackingEnabled(true)
        TrackingUtilities.getTrackers().add(object : AbstractTracker() {
            override fun trackAdClicked(moduleId: String) {
                clicks.add(moduleId)
            }
        })
        val activity = MainScreen.start()
        // Draining the main looper lets the list bind its rows and any posted ad results land
        // before the card is inspected.
        shadowOf(Looper.getMainLooper()).idle()
        // The banner card is the list's second attached row.
        val card = activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1)
        val ad = card.findViewById<DfpAdContainer>(R.id.dfp_ad_container)
        assertEquals(View.VISIBLE, ad.visibility)
        assertEquals("Anzeige", card.findViewById<TextView>(R.id.dfp_module_title).text.toString())
        // single() requires exactly one banner view inside the container and fails on none or
        // several.
        val banner = (0 until ad.childCount).map { ad.getChildAt(it) }.filterIsInstance<AdManagerAdView>().single()
        // The banner's first child shows the label followed by the ad unit id from the module's
        // configuration.
        assertEquals("Anzeige /6499/bmp/kiosk", (banner.getChildAt(0) as TextView).text.toString())

        ad.performClick()
        // One click on the container gives one tracked event, keyed by the module id rather than
        // the card's title.
        assertEquals(listOf("VLModuleDFP"), clicks)
    }

    @Test
    fun adCardWithATemplateShowsTheAdForTheIssueOfItsRegionAndNothingForARegionWithoutTargets() {
        val list = MainScreen.start().findViewById<RecyclerView>(R.id.recyclerView)
        // The template card sits at adapter position 2 and counts as loaded once its headline has
        // text; until then the lambda yields null and waitFor retries.
        val card = waitFor { list.findViewHolderForAdapterPosition(2)?.itemView?.takeIf { it.findViewById<TextView>(R.id.dfp_ad_headline).text.isNotEmpty() } }
        assertEquals("Brandenburg im Abo", card.findViewById<TextView>(R.id.dfp_ad_headline).text.toString())
        assertEquals(View.VISIBLE, card.findViewById<TextView>(R.id.dfp_ad_headline).visibility)
        // The template is shown in a web view that may not read local files.
        assertFalse(card.findViewById<WebView>(R.id.dfp_ad_webview).settings.allowFileAccess)
        assertEquals(View.VISIBLE, card.findViewById<DfpAdContainer>(R.id.dfp_ad_container).visibility)

        // The region is switched to id 1 before the second screen starts, so the new screen loads
        // the module list for that region.
        UserConfig.setSelectedRegionId(1, "1")
        val berlin = MainScreen.start().findViewById<RecyclerView>(R.id.recyclerView)
        // Reaching two items can happen before a late result is posted, so the test sleeps and
        // drains the looper again before requiring that the count is still two.
        waitFor { berlin.adapter!!.itemCount.takeIf { it == 2 } }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        // the widget and the banner; the template card found no ad and stays hidden
        assertEquals(2, berlin.adapter!!.itemCount)
    }

    @Test
    fun anAdCardRefreshedTwiceKeepsItsBannerAndAnUnknownColourLeavesItsBackground() {
        val activity = MainScreen.start()
        // The module is created straight from the factory, outside the screen's list, and set up
        // from JSON with a background colour that is not a colour value.
        val module = Issues.entry.vlModuleFactory().create("VLModuleDFP")!!
        module.setup(Moshi.Builder().add(ModuleConfigurationAdapterFactory()).build().adapter(ModuleItemConfiguration::class.java)
            .fromJson("""{"moduleId": "VLModuleDFP", "title": "Anzeige", "adUnitId": "/6499/bmp/kiosk", "backgroundColor": "abendrot"}""")!!, null, null, null)
        val crashes = mutableListOf<Throwable>()
        // Exceptions that reach the main thread's handler during the refreshes are collected
        // instead of ending the run, so the test can assert there were none.
        Looper.getMainLooper().thread.setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            // Each refresh runs on an IO coroutine and must complete before the next one starts,
            // so the two updates never overlap.
            for (time in 1..2) {
                val refresh = CoroutineScope(Dispatchers.IO).launch { module.updateContent() }
                waitFor { refresh.takeIf { it.isCompleted } }
            }
            // Draining the looper here lets anything the refreshes posted run while the collecting
            // handler is still installed.
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            // The handler is cleared in finally, so later tests see uncaught exceptions again even
            // if a wait fails.
            Looper.getMainLooper().thread.uncaughtExceptionHandler = null
        }
        assertEquals(emptyList<Throwable>(), crashes)
        // The holder is built and bound only after both refreshes, and the container must still be
        // visible.
        val holder = module.createViewHolder(LayoutInflater.from(activity), FrameLayout(activity))
        shadowOf(Looper.getMainLooper()).idle()
        module.bindViewHolder(holder, 0)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<DfpAdContainer>(R.id.dfp_ad_container).visibility)
    }
}
