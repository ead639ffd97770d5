/*
 * Tests the My Downloads screen, reached through the "more" tab of the bottom navigation. It
 * covers listing and opening stored issues, selecting by long press or edit, deleting the
 * selection or everything, and a card's download progress. Issues.store writes an issue into the
 * database and storage, and the shown list follows such changes. For that reason each test waits
 * for the row count it expects before reading rows. Selection mode is read from the title of the
 * action bar context view in the window.
 */
package dk.velrotor.my_downloads

import com.velrotor.reader.base.preferences.AppPrefs
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.card.MaterialCardView
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.tracking.AbstractTracker
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.storage.Storage
import dk.velrotor.news_modules.UniverseActivity
import kotlinx.coroutines.runBlocking
import launcher.Issues
import launcher.MainScreen
import launcher.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** My Downloads, opened from the main screen's "more" list, with issues stored by the app's own download. */
@RunWith(RobolectricTestRunner::class)
class MyDownloadsTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own freshly started
     * main screen.
     */
    private val activity: UniverseActivity = MainScreen.start()

    private fun open(): MyDownloadsFragment {
        // Item id 5 opens the "more" list; its first row leads to My Downloads, which is then
        // waited for in the activity's container.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = 5
        waitFor { activity.findViewById<RecyclerView>(R.id.tabbar_recylerview)?.getChildAt(0) }.performClick()
        return waitFor { activity.supportFragmentManager.findFragmentById(activity.getContainerId()) as? MyDownloadsFragment }
    }

    private fun MyDownloadsFragment.cards() = requireView().findViewById<RecyclerView>(R.id.my_downloads_recycler_view)

    /**
     * Reads the text of the given view from each attached row in layout order.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun storedIssuesAreListedNewestFirstAsTheyAreStoredAndATapOpensOne() {
        val downloads = open()
        // With nothing stored the help view is shown; it hides once cards exist.
        assertEquals(View.VISIBLE, downloads.requireView().findViewById<View>(R.id.help_view_container).visibility)
        Issues.store("BM", 1901)
        Issues.store("BM", 2001)
        val cards = waitFor { downloads.cards().takeIf { it.childCount == 2 } }
        assertEquals(listOf("15.12.2026", "15.12.2025"), cards.texts(R.id.date))
        // Both issues have the same title, so only the dates tell the cards apart.
        assertEquals(listOf("BM/Brandenburg", "BM/Brandenburg"), cards.texts(R.id.title))
        assertEquals(View.GONE, downloads.requireView().findViewById<View>(R.id.help_view_container).visibility)

        // Cards are newest first, so the second card, dated 15.12.2025, holds issue 1901.
        cards.getChildAt(1).performClick()
        val viewer = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(1901, (viewer.getSerializableExtra("com.velrotor.reader.catalog") as Catalog).catalogId)
    }

    @Test
    fun aLongPressSelectsAnIssueAndDeleteSelectedDeletesIt() {
        val deleted = mutableListOf<Int>()
        AppPrefs.getInstance().setTrackingEnabled(true)
        TrackingUtilities.getTrackers().add(object : AbstractTracker() {
            override fun trackDownload(catalog: Catalog?, authType: String?, success: Boolean) {
                // Deletions are counted from download events reported with success false; catalog
                // is expected to be non-null on those events.
                if (!success) deleted += catalog!!.catalogId
            }
        })
        Issues.store("BM", 1901)
        Issues.store("BM", 2001)
        val cards = waitFor { open().cards().takeIf { it.childCount == 2 } }
        // The first card is the newest, issue 2001, which is why 2001 is the one expected to be
        // deleted.
        val card = cards.getChildAt(0).findViewById<MaterialCardView>(R.id.my_download_item_card)
        card.performLongClick()
        assertEquals(true, card.isChecked)
        assertEquals(View.VISIBLE, cards.getChildAt(0).findViewById<View>(R.id.selection_overlay).visibility)
        // The delete action exists only in the action mode started by the long press, so the test
        // waits for it.
        waitFor { activity.findViewById<View>(R.id.action_delete_selected) }
        assertEquals("1 ausgewählt", activity.actionModeTitle())

        activity.findViewById<View>(R.id.action_delete_selected).performClick()
        waitFor { cards.takeIf { it.childCount == 1 } }
        assertNull(DatabaseHelper.getDatabaseHelper().getCatalog("BM", 2001))
        // Deleting removes both the catalog's database row and its stored files.
        assertFalse(Storage.getInstance().getFile("catalogs/BM/2001").exists())
        assertEquals(listOf(2001), deleted)
    }

    @Test
    fun deleteAllDeletesEveryStoredIssueAfterAsking() {
        Issues.store("BM", 1901)
        val downloads = open()
        waitFor { downloads.cards().takeIf { it.childCount == 1 } }
        // an issue stored while the list is shown is one of all
        Issues.store("BM", 2001)
        waitFor { downloads.cards().takeIf { it.childCount == 2 } }
        downloads.requireView().findViewById<View>(R.id.action_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the dialog deletes both issues, including the one stored while the list was
        // shown; the list empties and the help view returns.
        waitFor { downloads.cards().takeIf { it.childCount == 0 } }
        assertEquals(View.VISIBLE, downloads.requireView().findViewById<View>(R.id.help_view_container).visibility)
        assertNull(DatabaseHelper.getDatabaseHelper().getCatalog("BM", 1901))
        assertNull(DatabaseHelper.getDatabaseHelper().getCatalog("BM", 2001))
    }

    @Test
    fun aCardFollowsTheDownloadOfItsIssue() {
        Issues.store("BM", 1901)
        val cards = waitFor { open().cards().takeIf { it.childCount == 1 } }
        // A stored issue whose download has not yet run shows its progress container.
        assertEquals(View.VISIBLE, cards.getChildAt(0).findViewById<View>(R.id.progress_container).visibility)
        // The provisional item is fetched blocking and then downloaded on a plain thread, so the
        // test thread stays free to poll the card.
        val issue = runBlocking { Issues.entry.kioskRepository().getProvisional(arrayOf("BM/Brandenburg"), "2025-12-31").provisionalItems.single() }
        Thread { DownloadManager().download(issue, false, false) }.start()
        // the download's status ends the card's progress once it is complete
        waitFor { cards.getChildAt(0)?.findViewById<View>(R.id.progress_container)?.takeIf { it.visibility == View.GONE } }
        // the row, taken for a download still running, shows its progress again
        val row = cards.getChildViewHolder(cards.getChildAt(0)) as MyDownloadsViewHolder
        // Reporting completion and then an earlier step imitates a reused row. The progress bar
        // must be back inside its container and visible.
        row.updateProgress(4, 4)
        row.updateProgress(1, 4)
        assertSame(row.progressContainer, row.progressBar.parent)
        assertEquals(View.VISIBLE, row.progressBar.visibility)
    }

    @Test
    fun editSelectsItsPlaceholderOnceHoweverOftenItIsTapped() {
        Issues.store("BM", 1901)
        val downloads = open()
        waitFor { downloads.cards().takeIf { it.childCount == 1 } }
        // Two taps on edit still select a single issue, so the action does not toggle the
        // selection off again.
        downloads.requireView().findViewById<View>(R.id.action_edit).performClick()
        downloads.requireView().findViewById<View>(R.id.action_edit).performClick()
        assertEquals("1 ausgewählt", activity.actionModeTitle())
    }

    /**
     * Finds the single context bar in the window's view tree; single() fails if action mode is not
     * shown. A null title reads as an empty string.
     */
    private fun UniverseActivity.actionModeTitle(): String =
        (window.decorView.all().filterIsInstance<androidx.appcompat.widget.ActionBarContextView>().single().title ?: "").toString()

    /**
     * Flattens a view and all its descendants, each parent before its children.
     */
    private fun View.all(): List<View> =
        listOf(this) + ((this as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).all() } } ?: emptyList())
}
