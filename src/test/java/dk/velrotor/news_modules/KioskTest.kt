/*
 * Robolectric tests of the kiosk screen, the ModulesPagesContainer fragment that
 * MainScreen.start() puts in the activity's container. They cover its page tabs and module list,
 * the info button, the region picker with push registration, deep-link parameters, and a
 * bottom-bar tab that shows a ModuleListFragment instead. The helpers look up the fragment in the
 * container on every call, so they follow whatever fragment a step has placed there. After steps
 * that post work to the main thread, the tests idle the looper by hand before asserting.
 */
package dk.velrotor.news_modules

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.base.utils.UserConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import launcher.Issues
import launcher.MainScreen
import launcher.waitFor
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import push.PushService
import webview.ModuleListFragment

@RunWith(RobolectricTestRunner::class)
class KioskTest {
    /**
     * Built once per test, because JUnit creates a new instance of the class for each test method.
     */
    private val activity = MainScreen.start()

    /**
     * Runs the tasks queued on the main looper, so that work posted by a click or a fragment
     * change has taken effect before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Looks the fragment up afresh on each call, and the cast fails if another fragment fills the
     * container.
     */
    private fun kiosk() = activity.supportFragmentManager.findFragmentById(activity.getContainerId()) as ModulesPagesContainer

    /**
     * Searches only the kiosk's own view tree, so an id that also exists elsewhere in the activity
     * cannot be picked up by mistake.
     */
    private fun <T : View> find(id: Int): T = kiosk().requireView().findViewById(id)

    @Test
    fun kioskShowsOnePageOfModulesPerConfiguredPage() {
        val tabs = find<TabLayout>(R.id.module_pages_tab_layout)
        // The comparison is order-sensitive, so the tab titles must appear exactly in the
        // configured page order.
        assertEquals(listOf("Angebote", "Archiv", "Videos", "Ausgaben"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // In the wait below, takeIf turns the item count into null until it is exactly 3, so a
        // list that shows more or fewer rows never meets the check.
        val list = kiosk().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // the widget, the banner and the template ad, each once it has its content
        waitFor { list.adapter!!.itemCount.takeIf { it == 3 } }
        // Row 0 is the widget, and its WebView id comes from the app's R class rather than this
        // module's.
        val widget = list.getChildAt(0).findViewById<WebView>(de.berlinermorgenpost.android.R.id.webview_module_webview)
        val url = shadowOf(widget).lastLoadedUrl
        // The check uses startsWith, so parameters appended after the key do not fail it, and the
        // URL itself is the failure message.
        assertTrue(url, url.startsWith("http://127.0.0.1:8090/widget/embedded?region=14467&slot=main&key=bmp-main"))

        // Selecting tab 1 must do two things: store index 1 under selected_top_tab and move the
        // pager to page 1.
        tabs.getTabAt(1)!!.select()
        assertEquals(1, ReaderPreferenceUtilities.getInt("selected_top_tab", 0))
        assertEquals(1, find<ViewPager2>(R.id.modules_view_pager).currentItem)
    }

    @Test
    fun infoButtonRunsTheConfiguredTab() {
        // Only the action of the started intent is checked, and it must be ACTION_SENDTO.
        find<ImageView>(R.id.kiosk_info_button).performClick()
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun pickedRegionIsStoredAndItsTitlesRegisteredForPush() {
        // The selection starts at region id 2 for key "1", which differs from id 1, the region
        // that list item 0 picks below.
        assertEquals(2, UserConfig.getSelectedRegionId("1"))
        // offline the pick is refused, and the same pick counts once online
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // The picker appears as a popup window whose content is a ListView, and item 0 is clicked
        // through that ListView's shadow.
        find<ImageView>(R.id.region_picker_button).performClick()
        shadowOf(shadowOf(activity.application).latestPopupWindow.contentView as ListView).performItemClick(0)
        idle()
        assertEquals(2, UserConfig.getSelectedRegionId("1"))
        Issues.online()
        find<ImageView>(R.id.region_picker_button).performClick()
        // The popup is fetched again, because the earlier one belonged to the offline click.
        val list = shadowOf(activity.application).latestPopupWindow.contentView as ListView
        shadowOf(list).performItemClick(0)
        idle()
        assertEquals(1, UserConfig.getSelectedRegionId("1"))
        // The stored push titles join the region name and the title with a comma.
        assertEquals("Berlin,BM/Stadtausgabe", ReaderPreferenceUtilities.getString("push_titles", ""))
        // The loop polls every 20 ms for up to 5000 ms, since the registration may arrive after
        // the click. On timeout, the assertion below reports the value that was actually
        // registered.
        val deadline = System.currentTimeMillis() + 5000
        while (PushService.getRegisteredTitles(PushService.getToken()) != "Berlin,BM/Stadtausgabe" && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals("Berlin,BM/Stadtausgabe", PushService.getRegisteredTitles(PushService.getToken()))
    }

    @Test
    fun deepLinkParametersPickRegionAndPage() {
        // A title parameter alone selects the region that carries that title, id 1. The activity
        // must clear its deep-link parameters once it has used them.
        activity.openSection("kiosk", mapOf("title" to "BM/Stadtausgabe"))
        idle()
        assertEquals(1, UserConfig.getSelectedRegionId("1"))
        assertTrue(activity.deepLinkParameters.isEmpty())

        // goto=archive selects page 1, the Archiv tab.
        activity.openSection("kiosk", mapOf("title" to "BM/Stadtausgabe", "goto" to "archive"))
        idle()
        assertEquals(1, find<ViewPager2>(R.id.modules_view_pager).currentItem)

        // kioskcontainer gives the page index directly, here 2.
        activity.openKioskContainer(mapOf("kioskcontainer" to "2"))
        idle()
        assertEquals(2, find<ViewPager2>(R.id.modules_view_pager).currentItem)
        assertTrue(activity.deepLinkParameters.isEmpty())
    }

    @Test
    fun tabWithModulesShowsThemInAList() {
        // Bottom item id 2 is a tab that holds modules, so the container shows a
        // ModuleListFragment and not the kiosk.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = 2
        idle()
        val shown = activity.supportFragmentManager.findFragmentById(activity.getContainerId()) as ModuleListFragment
        // The fragment's root view is itself the RecyclerView.
        val list = shown.requireView() as RecyclerView
        val web = list.getChildAt(0).findViewById<WebView>(de.berlinermorgenpost.android.R.id.webview_module_webview)
        assertEquals("http://127.0.0.1:8090/videos.html", shadowOf(web).lastLoadedUrl)
    }
}
