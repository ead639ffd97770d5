/*
 * Builds VIEW intents from the app's home URI plus a path, hands them to the main screen and
 * checks what follows. The checks cover which activity is started with which extras, which
 * fragment fills the container, which module page is selected, and which credentials are stored.
 * One test calls parseDeepLinkPath directly to pin the map it produces for each path form. The
 * helper extensions poll the activity, because fragments and tabs are attached only after the
 * start returns.
 */
package com.velrotor.reader.base.parsers

import android.content.Intent
import android.net.Uri
import android.os.Looper
import java.time.Duration
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.velrotor.reader.R
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.preferences.UserPreferences
import dk.velrotor.news_modules.ModulesPagesContainer
import dk.velrotor.news_modules.UniverseActivity
import dk.velrotor.news_modules.ui.settings.SettingsFragment
import launcher.Content
import launcher.Issues
import launcher.Kiosk
import launcher.MainScreen
import launcher.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Deep links into the main screen, as the manifest's VIEW intent brings them. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The path is appended directly after home, so callers pass a leading slash; query parameters
     * travel in the same string.
     */
    private fun link(path: String) = Intent(Intent.ACTION_VIEW, Uri.parse("de.berlinermorgenpost.android://home$path"))

    /**
     * Returns whatever fragment occupies the activity's container, polling while there is none
     * yet.
     */
    private fun UniverseActivity.shown() = waitFor { supportFragmentManager.findFragmentById(getContainerId()) }

    /**
     * Waits until the module pages tab layout has tabs, because an empty layout has no meaningful
     * selection, and then returns the selected position.
     */
    private fun ModulesPagesContainer.page() =
        waitFor { requireView().findViewById<TabLayout>(R.id.module_pages_tab_layout).takeIf { it.tabCount > 0 } }.selectedTabPosition

    @Test
    fun anIssueLinkStoresTheCredentialsAndOpensTheIssueAtItsPage() {
        Content.grant("BM", 2001)
        Issues.online()
        // The username, password, subscription number and voucher in the query are written to
        // UserPreferences while the issue link is handled.
        MainScreen.build(link("/customer/BM/publications/2001/pages/3?username=leser&password=geheim&subscription_number=42&voucher=V-1"))
        // Started activities that do not target SpreadActivity are skipped until the viewer is
        // found.
        val viewer = waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == SpreadActivity::class.java.name } }
        assertEquals(2001, (viewer.getSerializableExtra("com.velrotor.reader.catalog") as Catalog).catalogId)
        assertEquals(3, viewer.getIntExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", 0))
        val user = UserPreferences.getInstance()
        assertEquals(listOf("leser", "geheim", "42", "V-1"), listOf(user.getUserName(), user.getUserPassword(), user.getCustomerNumber(), user.getVoucher()))

        // A link carrying only a view parameter starts the viewer again, at the page given by
        // view.
        MainScreen.build(link("/?view=5"))
        val page = waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == SpreadActivity::class.java.name } }
        assertEquals(5, page.getIntExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", 0))
    }

    @Test
    fun aSearchLinkOpensTheKiosksSearchModuleWithTheQuery() {
        val screen = MainScreen.start(link("/titles/BM/Brandenburg/search?query=Havel"))
        // Each poll advances the main looper by 200 ms so posted navigation can run; the wait ends
        // when the container shows the module pages at position 3.
        val kiosk = Kiosk(screen, waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            (screen.shown() as? ModulesPagesContainer)?.page()?.takeIf { it == 3 }
        })
        assertEquals("Havel", kiosk.find<SearchView>(R.id.search_view).query.toString())
        // Search results arrive asynchronously; the test only requires at least one.
        waitFor { kiosk.find<RecyclerView>(R.id.search_results).adapter!!.itemCount.takeIf { it > 0 } }
    }

    @Test
    fun showArchiveAndControlLinksOpenTheirTabsAndPages() {
        val archive = MainScreen.start(link("/titles/BM/Stadtausgabe/archive"))
        // The archive link must select position 1 of the title's module pages.
        assertEquals(1, waitFor { (archive.shown() as ModulesPagesContainer).page().takeIf { it == 1 } })

        // a goto that names no tab leaves the screen as it is without a link
        val unknown = MainScreen.start(link("/control/goto/nirgendwo"))
        waitFor { unknown.shown() as? ModulesPagesContainer }

        val control = MainScreen.start(link("/control/goto/settings"))
        // A settings goto replaces the container's content with SettingsFragment.
        waitFor { control.shown() as? SettingsFragment }
    }

    @Test
    fun thePathsReadAsTheParserDefinesThem() {
        // Each open path here yields argument open plus one entry per named segment, and a goto
        // value is URL-decoded, so %20 becomes a space.
        assertEquals(mapOf("argument" to "open", "page" to "4"), parseDeepLinkPath("/latest/pages/4"))
        // Everything after articles, including its slash, becomes the article value.
        assertEquals(mapOf("argument" to "open", "title" to "BM/Extra", "date" to "2026-12-12", "article" to "2/3001-1"),
            parseDeepLinkPath("/titles/BM/Extra/dates/2026-12-12/articles/2/3001-1"))
        assertEquals(mapOf("argument" to "control", "goto" to "my downloads"), parseDeepLinkPath("/control/goto/my%20downloads"))
        // An articles segment with nothing after it yields startArticleActivity as the article.
        assertEquals(mapOf("argument" to "open", "article" to "startArticleActivity"), parseDeepLinkPath("/latest/articles"))
    }

    @Test
    fun articleLinksWithPageAndIdAndNonNumericPagesDoNotStopTheScreen() {
        Content.grant("BM", 3001)
        Issues.online()
        MainScreen.start(link("/customer/BM/publications/3001/articles/2/3001-1"))
        // The article reference, with its page prefix, reaches the started activity's extra
        // unchanged.
        waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.getStringExtra("extra_article_ref") == "2/3001-1" } }
        // Non-numeric page and view values must not stop the screen; SpreadActivity is still
        // started.
        MainScreen.start(link("/customer/BM/publications/3001?page=zwei&view=drei"))
        waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == SpreadActivity::class.java.name } }
    }
}
