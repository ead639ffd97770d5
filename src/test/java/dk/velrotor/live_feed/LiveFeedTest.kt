/*
 * Opens the live-feed tab of the main screen with served content and follows one entry into its
 * detail activity. A tracker records screen names and the links of entries opened, so the test can
 * count how often one opening is tracked and compare that count for the first entry. The detail
 * view stores its text zoom in shared preferences and applies it to the shown page's web view.
 * Sharing wraps the entry's link and title in a chooser intent.
 */
package dk.velrotor.live_feed

import android.webkit.WebView
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.tracking.AbstractTracker
import com.velrotor.reader.base.tracking.TrackingUtilities
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.berlinermorgenpost.android.R
import dk.velrotor.live_feed.tabbaritem.LiveFeedDetailActivity
import launcher.Content
import launcher.MainScreen
import launcher.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveFeedTest {
    @Test
    fun feedTabListsTheEntriesAndTheDetailPagesZoomsAndShares() {
        Content.serve()
        val screens = mutableListOf<String>()
        val openedLinks = mutableListOf<String>()
        AppPrefs.getInstance().setTrackingEnabled(true)
        TrackingUtilities.getTrackers().add(object : AbstractTracker() {
            override fun trackScreen(screen: String) {
                screens += screen
            }

            override fun trackRssItem(item: FullRSS) {
                openedLinks += item.link
            }
        })
        val activity = MainScreen.start()
        // Item id 3 of the bottom navigation selects the feed tab.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = 3
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.live_feed_list)
        // The feed arrives asynchronously. The loop polls for at most five seconds, draining the
        // main looper between short sleeps, until two rows are attached. If time runs out, the
        // click below fails on a missing row.
        val deadline = System.currentTimeMillis() + 5000
        while (list.childCount < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        list.getChildAt(1).performClick()
        // Robolectric only records the started intent, so the detail activity is built from that
        // intent by hand.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(LiveFeedDetailActivity::class.java.name, opened.component!!.className)

        val detail = Robolectric.buildActivity(LiveFeedDetailActivity::class.java, opened).setup().get()
        // The pager opens on the tapped entry at position 1, and exactly one RSS screen is
        // tracked.
        assertEquals(1, detail.findViewById<ViewPager>(R.id.rss_pager).currentItem)
        assertEquals(1, screens.count { it == "RSS" })
        // the screen's start tracks the entry, and so does the helper once it has reached the page
        val trackedPerOpening = waitFor { openedLinks.size.takeIf { it == 2 } }
        detail.findViewById<ImageView>(R.id.zoom_in).performClick()
        // One tap raises the zoom to 115; the value is stored under zoomText and the resumed
        // page's web view uses the same value.
        assertEquals(115, detail.getSharedPreferences("live.feed.actvitiy", Context.MODE_PRIVATE).getInt("zoomText", 0))
        val shown = detail.supportFragmentManager.fragments.single { it.isResumed }.requireView()
        assertEquals(115, shown.findViewById<WebView>(R.id.rss_text).settings.textZoom)

        detail.findViewById<ImageView>(R.id.share).performClick()
        // Share starts a chooser whose EXTRA_INTENT carries the send intent with the entry's link
        // and title.
        val shared = shadowOf(detail).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("http://127.0.0.1:8090/live/maerkte.html", shared.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("Weihnachtsmärkte gut besucht", shared.getStringExtra(Intent.EXTRA_TITLE))

        // the first entry is opened like the others, though the pager already stands on it
        openedLinks.clear()
        list.getChildAt(0).performClick()
        Robolectric.buildActivity(LiveFeedDetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        // Opening the first entry must be tracked as often as any other entry.
        waitFor { openedLinks.size.takeIf { it == trackedPerOpening } }
    }
}
