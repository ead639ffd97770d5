/*
 * Selects the kiosk's third tab and waits for the YouTube module's see-more link to become
 * visible. It checks the module's title and two listed videos, then taps the link and expects the
 * main container to hold a ModuleListFragment.
 */
package dk.velrotor.youtube.kiosk

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import dk.velrotor.news_modules.ModulesPagesContainer
import dk.velrotor.news_modules.UniverseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import launcher.MainScreen
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import resources.R
import webview.ModuleListFragment

@RunWith(RobolectricTestRunner::class)
class YoutubeModuleTest {
    /**
     * JUnit creates a new instance for each test, so each test builds its own main screen.
     */
    private val activity = MainScreen.start()

    /**
     * Like launcher.waitFor, but only for views and with a 5 second deadline; each round idles the
     * main looper, then sleeps 20 ms.
     */
    private fun <T : View> waitFor(find: () -> T?): T {
        val deadline = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            find()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "not shown" }
            Thread.sleep(20)
        }
    }

    @Test
    fun videosOfTheKioskPageAndSeeMoreOpensTheVideoTab() {
        val kiosk = activity.supportFragmentManager.findFragmentById(activity.getContainerId()) as ModulesPagesContainer
        kiosk.requireView().findViewById<TabLayout>(R.id.module_pages_tab_layout).getTabAt(2)!!.select()
        val seeMore = waitFor {
            kiosk.requireView().findViewById<TextView>(R.id.tv_youtube_see_more)?.takeIf { it.visibility == View.VISIBLE }
        }
        // The see-more link's parent is taken as the module, so the title and list are looked up
        // inside it.
        val module = seeMore.parent as View
        assertEquals("Videos der Woche", module.findViewById<TextView>(R.id.tv_youtube_title_list).text.toString())
        assertEquals(2, module.findViewById<RecyclerView>(R.id.rv_module_list_youtube).adapter!!.itemCount)

        seeMore.performClick()
        // Idling runs what the click posted to the main looper before the container is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(activity.getContainerId()) is ModuleListFragment)
    }
}
