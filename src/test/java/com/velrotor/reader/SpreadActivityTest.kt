/*
 * Opens SpreadActivity under Robolectric on stored issues and checks its ViewPager2 of page
 * spreads, ad spreads and the closing widget spread. shown() scrolls to a position without
 * animation. It then waits until that position's fragment has a laid-out view, finding the
 * fragment by the "f" plus item id tag that FragmentStateAdapter uses.
 */
package com.velrotor.reader

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.velrotor.reader.base.model.Spread
import com.velrotor.reader.dfp.DfpInterstitialDetailFragment
import com.velrotor.reader.dfp.DfpNativeAdHelper
import com.velrotor.reader.fragments.PageSpreadFragment
import com.velrotor.reader.fragments.SpreadSollazoFragment
import launcher.Issues
import launcher.MainScreen
import launcher.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SpreadActivityTest {
    /**
     * setup runs create, start and resume, so the pager and its adapter exist on return.
     */
    private fun viewer(intent: Intent) = Robolectric.buildActivity(SpreadActivity::class.java, intent).setup().get()

    private fun SpreadActivity.pager() = findViewById<ViewPager2>(R.id.spread_pager)

    private fun SpreadActivity.shown(position: Int) = pager().let { pager ->
        pager.setCurrentItem(position, false)
        // Returns the laid-out view itself, so tests can search inside it.
        waitFor { supportFragmentManager.findFragmentByTag("f" + pager.adapter!!.getItemId(position))?.view?.takeIf { it.isLaidOut } }
    }

    @Test
    fun theIssueOpensInSpreadsAtTheSpreadOfThePage() {
        // page = 5 asks the viewer to open at page 5.
        val viewer = viewer(Issues.store("BM", 2001, page = 5))
        // 16 pages: the front page alone, seven facing pairs, the last page alone; ads after the
        // first two spreads and after page 6; the widget last
        assertEquals(9 + 3 + 1, viewer.pager().adapter!!.itemCount)
        val current = viewer.supportFragmentManager.findFragmentByTag("f" + viewer.pager().adapter!!.getItemId(viewer.pager().currentItem))
        // Page 5 sits in the pair of pages 4 and 5, so that spread is current.
        assertEquals(Spread(4, 5), current!!.requireArguments().getParcelable<Spread>("extra_spread"))
        // A page spread, not an ad or the widget.
        assertTrue(current is PageSpreadFragment)
    }

    @Test
    fun anAdSpreadShowsTheTemplateAdAndATapOpensItsLandingPage() {
        val viewer = viewer(Issues.store("BM", 2001))
        // Position 1, right after the front page, is an ad spread.
        val ad = viewer.shown(1)
        assertTrue(viewer.supportFragmentManager.fragments.any { it is DfpInterstitialDetailFragment })
        // The headline arrives after the ad loads, so the test waits for text.
        val headline = waitFor { ad.findViewById<TextView>(R.id.b).takeIf { it.text.isNotEmpty() } }
        assertEquals("Brandenburg im Abo", headline.text.toString())
        ad.findViewById<ImageView>(R.id.a).performClick()
        // The tap starts a view intent for the ad's landing page.
        val landing = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, landing.action)
        assertEquals("https://zeitung.example/abo", landing.dataString)

        // a link that no app opens leaves the viewer as it is
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // With checkActivities on, Robolectric throws for intents that no activity resolves;
        // openLink starts nothing and the viewer stays as it is.
        DfpNativeAdHelper.openLink(viewer, "nichts://auf")
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun adSpreadsWithoutAnAdAreDropped() {
        // no ad is stored for this issue, so the ads after the first two spreads fail and go
        val viewer = viewer(Issues.store("BM", 1001))
        // Waits until the failed ad spreads are removed and 15 items remain.
        waitFor { viewer.pager().adapter!!.itemCount.takeIf { it == 13 + 1 + 1 } }
        // Counts the items with ids of 1,000,000 or more; exactly one is left.
        assertEquals(1, (0 until viewer.pager().adapter!!.itemCount).count { viewer.pager().adapter!!.getItemId(it) >= 1_000_000L })
    }

    @Test
    fun theWidgetSpreadLoadsTheWidgetOfTheKioskRegionOrItsFallbackOffline() {
        MainScreen.start()
        val viewer = viewer(Issues.store("BM", 2001))
        // The widget spread is the pager's last item.
        val last = viewer.pager().adapter!!.itemCount - 1
        val widget = viewer.shown(last)
        assertTrue(viewer.supportFragmentManager.fragments.any { it is SpreadSollazoFragment })
        val url = shadowOf(widget.findViewById<WebView>(R.id.spread_sollazo_webview)).lastLoadedUrl
        // The widget URL carries the region, the spread slot, the key and the config.
        assertTrue(url, url.startsWith("http://127.0.0.1:8090/widget/spread?region=14471&slot=spread&key=bmp-spread&config=bmp-spread-config"))

        // Without an active network the device appears offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // A new viewer from the same intent loads its widget spread while offline.
        val offline = viewer(viewer.intent).shown(last)
        // Offline, the fallback text is shown in place of the widget.
        assertEquals(View.VISIBLE, offline.findViewById<TextView>(R.id.webview_module_fallback_tv).visibility)
    }
}
