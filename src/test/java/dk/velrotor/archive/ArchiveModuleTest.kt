/*
 * Drives the kiosk's archive page with one granted issue and online issue data. It checks the list
 * order, the title's date, dragging, picking a day and opening an issue. ArchiveModule keeps the
 * selected date outside the screen, so the test sets it before opening the picker and sets it back
 * to 0 at the end.
 */
package dk.velrotor.archive

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.datepicker.MaterialDatePicker
import com.velrotor.reader.base.model.Catalog
import launcher.Content
import launcher.Issues
import launcher.Kiosk
import launcher.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.ZoneOffset

@RunWith(RobolectricTestRunner::class)
class ArchiveModuleTest {
    /**
     * Reads the publication date of each attached row in layout order, which covers only the rows
     * currently laid out.
     */
    private fun dates(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_publication_date).text.toString() }

    @Test
    fun archiveShowsTheRegionsIssuesNewestFirstAndOpensTheDayPicked() {
        Content.grant("BM", 1901)
        Issues.online()
        val kiosk = Kiosk(page = 1)
        val list = kiosk.find<RecyclerView>(R.id.archive_list) { it.childCount == 2 }
        // Rows are newest first; the second, dated 15.12.2025, is the granted issue 1901, as the
        // tap at the end confirms.
        assertEquals(listOf("15.12.2026", "15.12.2025"), dates(list))
        assertEquals("Dienstag, 15. Dezember 2026", kiosk.find<TextView>(R.id.archive_title).text.toString())
        // a drag over the issues reaches their list, which pages at its end
        val states = mutableListOf<Int>()
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                states += newState
            }
        })
        kiosk.drag(list)
        assertTrue(states.contains(RecyclerView.SCROLL_STATE_DRAGGING))

        // The day is given as UTC midnight in epoch milliseconds; confirming the picker then turns
        // it into the title text 20.12.2025.
        ArchiveModule.setSelectedDate(LocalDate.parse("2025-12-20").atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
        kiosk.find<TextView>(R.id.archive_title).performClick()
        // The picker can sit several levels down in child fragments, so the whole fragment tree
        // below the kiosk fragment is searched until one appears.
        val picker = waitFor { kiosk.fragment.childFragmentManager.fragments.flatMap { it.allFragments() }.filterIsInstance<MaterialDatePicker<*>>().firstOrNull() }
        waitFor { picker.view?.findViewById<View>(com.google.android.material.R.id.confirm_button) }.performClick()
        waitFor { kiosk.find<TextView>(R.id.archive_title).text.takeIf { it == "20.12.2025" } }

        list.getChildAt(1).performClick()
        // Tapping the second row starts the viewer with the catalog of issue 1901 as a
        // serializable extra.
        assertEquals(1901, (waitFor { shadowOf(kiosk.activity).nextStartedActivity }.getSerializableExtra("com.velrotor.reader.catalog") as Catalog).catalogId)
        // Resets the stored date so later tests start without a picked day.
        ArchiveModule.setSelectedDate(0)
    }

    /**
     * Lists a fragment and all its descendants depth first, the fragment itself before its
     * children.
     */
    private fun Fragment.allFragments(): List<Fragment> = listOf(this) + childFragmentManager.fragments.flatMap { it.allFragments() }
}
