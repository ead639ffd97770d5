/*
 * Opens the kiosk's second tab with access granted to issue 1002, then checks that tapping the
 * first section entry starts SpreadActivity at that section's page.
 */
package dk.velrotor.section

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.velrotor.reader.SpreadActivity
import dk.velrotor.news_modules.ModulesPagesContainer
import launcher.Content
import launcher.Issues
import launcher.MainScreen
import launcher.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SectionModuleTest {
    @Test
    fun sectionsOfTheNewestIssueOpenItAtTheirPage() {
        Content.grant("BM", 1002)
        val activity = MainScreen.start()
        Issues.online()
        val kiosk = activity.supportFragmentManager.findFragmentById(activity.getContainerId()) as ModulesPagesContainer
        kiosk.requireView().findViewById<TabLayout>(R.id.module_pages_tab_layout).getTabAt(1)!!.select()
        val sections = waitFor {
            // Both the adapter count and the laid-out children must be 2, because the click goes
            // to a child view that exists only after layout.
            kiosk.requireView().findViewById<RecyclerView>(R.id.b)?.takeIf { (it.adapter?.itemCount ?: 0) == 2 && it.childCount == 2 }
        }
        sections.getChildAt(0).performClick()
        val opened = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(SpreadActivity::class.java.name, opened.component!!.className)
        // 11 is the page the first section should open on; a missing extra would read as 0.
        assertEquals(11, opened.getIntExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", 0))
    }
}
