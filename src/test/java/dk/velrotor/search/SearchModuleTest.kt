/*
 * Exercises the search module on the kiosk's fourth tab through real views. Queries go into the
 * SearchView, and the tests wait with launcher.waitFor until the result list's adapter holds an
 * exact count. The tests expect "Havel" to give 64 hits: 60 on the first page and the rest after a
 * drag. Paging, the hit count text, date narrowing, opening a hit and rebinding a row are each
 * checked against those numbers.
 */
package dk.velrotor.search

import android.os.Looper
import android.widget.FrameLayout
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.velrotor.reader.base.model.json.ArchiveSearchResultItem
import org.robolectric.RuntimeEnvironment
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.datepicker.MaterialDatePicker
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.base.model.SearchResultSet
import launcher.Content
import launcher.Issues
import launcher.Kiosk
import launcher.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The search module on the kiosk's "Ausgaben" page, searching the Brandenburg titles. */
@RunWith(RobolectricTestRunner::class)
class SearchModuleTest {
    private val kiosk = Kiosk(page = 3)
    private val searchView = kiosk.find<SearchView>(R.id.search_view)
    private val results = kiosk.find<RecyclerView>(R.id.search_results)
    private val info = kiosk.find<TextView>(R.id.search_info)

    /**
     * Submits the query and waits until the list holds exactly hits items; any other count keeps
     * it waiting until waitFor fails after 10 seconds.
     */
    private fun search(query: String, hits: Int) {
        searchView.setQuery(query, true)
        waitFor { results.adapter!!.itemCount.takeIf { it == hits } }
    }

    /** Drags the hits up until the next page of them is there. */
    private fun dragToEnd(hits: Int) = waitFor { kiosk.drag(results); results.adapter!!.itemCount.takeIf { it == hits } }

    @Test
    fun aQueryFetchesItsHitsAPageAtATimeAndAnyEditClearsThem() {
        // A submitted one-letter query must leave the list empty; the 300 ms sleep and the idle
        // give background work time and run what it posted before the check.
        searchView.setQuery("H", true)
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, results.adapter!!.itemCount)

        search("Havel", 60)
        assertEquals("64 Treffer", info.text.toString())
        // The first page holds 60 of the 64 hits, so dragging goes on until the other 4 are
        // listed.
        dragToEnd(64)

        // Typing without submitting must empty the list at once, with no looper idle in between.
        searchView.setQuery("Meldun", false)
        assertEquals(0, results.adapter!!.itemCount)
        // a new query pages again from its first page
        search("Meldung", 60)
        dragToEnd(62)

        // With no hits the list may already be empty before the answer arrives, so the zero-count
        // text is waited for separately.
        search("Spreewald", 0)
        waitFor { info.text.takeIf { it == "0 Treffer" } }
        assertEquals("Keine Treffer", kiosk.find<TextView>(R.id.search_title).text.toString())
    }

    @Test
    fun theDateButtonsShowTheTitlesDatesAndAPickedStartNarrowsTheSearch() {
        val from = kiosk.find<TextView>(R.id.search_button) { it.text == "15-12-2025" }
        assertEquals("15-12-2026", kiosk.find<TextView>(R.id.search_cancel_button).text.toString())
        from.performClick()
        // The picker is searched for in the whole fragment tree and taken only once its view
        // exists, since its month grid is read from that view.
        val picker = waitFor { kiosk.fragment.allFragments().filterIsInstance<MaterialDatePicker<*>>().firstOrNull()?.takeIf { it.view != null } }
        // Gives the child index, not the adapter position, of the grid cell showing that day, or
        // null when no child shows it.
        fun GridView.day(day: String) = (0 until childCount).firstOrNull { (getChildAt(it) as? TextView)?.text?.toString() == day }
        val month = waitFor { picker.requireView().all().filterIsInstance<GridView>().firstOrNull { it.day("1") != null } }
        val day = month.day("1")!!
        // The item click needs an adapter position, so the first visible position is added to the
        // child index.
        month.performItemClick(month.getChildAt(day), month.firstVisiblePosition + day, 0)
        picker.requireView().findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
        waitFor { from.text.takeIf { it == "01-12-2026" } }

        search("Havel", 60)
        // The later start drops 2 of the 64 Havel hits, leaving 62, while the first page still
        // holds 60.
        assertEquals("62 Treffer", info.text.toString())
    }

    @Test
    fun aTappedHitOpensItsIssueWithTheHitsOfThatIssue() {
        Content.grant("BM", 2001)
        Issues.online()
        search("Havel", 60)
        val hit = waitFor { results.getChildAt(0) }
        assertEquals("Meldung 1", hit.findViewById<TextView>(R.id.search_result_title).text.toString())
        assertEquals("Meldung 1 Neues von der Havel: Meldung 1.", hit.findViewById<TextView>(R.id.search_result_snippet).text.toString())
        assertEquals("15.12.2026", hit.findViewById<TextView>(R.id.search_result_date).text.toString())
        hit.performClick()
        val opened = waitFor { shadowOf(kiosk.activity).nextStartedActivity }
        // The viewer receives the query and the 60 hits loaded so far, not the 64 of the total.
        val resultSet = opened.getSerializableExtra("com.velrotor.reader.search_result_set") as SearchResultSet
        assertEquals("Havel", resultSet.getQuery())
        assertEquals(60, resultSet.getSearchResults().size)
        val viewer = Robolectric.buildActivity(SpreadActivity::class.java, opened).setup().get()
        assertEquals("Havel", viewer.supportActionBar!!.subtitle)
    }

    /**
     * Depth first, each fragment before its children, starting with the receiver.
     */
    private fun Fragment.allFragments(): List<Fragment> = listOf(this) + childFragmentManager.fragments.flatMap { it.allFragments() }

    /**
     * Same order for views; a view that is not a ViewGroup ends its branch.
     */
    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).all() } } ?: emptyList())

    @Test
    fun aRowBoundAgainForAHitWithoutSnippetShowsNoSnippet() {
        val hits = Moshi.Builder().build().adapter<List<ArchiveSearchResultItem>>(Types.newParameterizedType(List::class.java, ArchiveSearchResultItem::class.java)).fromJson(
            """[{"customer": "BM", "catalog_id": 2001, "title": "A", "snippets": ["an der <b>Havel</b>"], "date": "2026-12-15"},
                {"customer": "BM", "catalog_id": 2001, "title": "B", "snippets": [], "date": "2026-12-15"}]""")!!
        val adapter = SearchResultAdapter(null)
        adapter.setResults(hits)
        // One holder is created and then bound twice, so the second bind must clear the snippet
        // that the first bind set.
        val row = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        adapter.onBindViewHolder(row, 0)
        // The <b> markup in the served snippet must not reach the shown text.
        assertEquals("an der Havel", row.snippetView!!.text.toString())
        adapter.onBindViewHolder(row, 1)
        assertEquals("", row.snippetView!!.text.toString())
    }
}
