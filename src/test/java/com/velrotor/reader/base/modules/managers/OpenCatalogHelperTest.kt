/*
 * Drives the opening of issues through the launcher helpers Issues, Content and MainScreen, and
 * checks the results in the catalog database, in started activity intents and in alert dialogs.
 * Access rights decide the outcome: without them nothing is stored, and with them the catalog is
 * stored as downloaded and SpreadActivity is started at the requested page. When a stored issue
 * has a newer version, a dialog asks the user what to do. Declining opens the old copy; accepting
 * runs the access check, which replaces the old catalog only once access to the new one has been
 * granted.
 */
package com.velrotor.reader.base.modules.managers

import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.velrotor.reader.ArticleContentActivity
import com.velrotor.reader.R
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.mvvm.core.DialogHelper
import launcher.Content
import launcher.Issues
import launcher.MainScreen
import launcher.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OpenCatalogHelperTest {
    /**
     * Dialogs appear asynchronously, so the latest Robolectric dialog is polled until it is an
     * AlertDialog that is showing; other dialog types, or a dismissed dialog, count as not there
     * yet.
     */
    private fun shownDialog() = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }

    @Test
    fun withoutAccessTheIssueIsNeitherDownloadedNorOpened() {
        // Issue 1002 is opened at page 3 without a grant; the test requires both a null result and
        // no catalog row, so neither an opening nor a partial download may happen.
        assertNull(Issues.open("BM", 1002, 3))
        assertNull(DatabaseHelper.getDatabaseHelper().getCatalog("BM", 1002))
    }

    @Test
    fun anIssueTheServerDoesNotListOpensNothingAndEndsQuietly() {
        val opening = Issues.openAsync("BM", 4711)
        // The open finishes normally and is not cancelled, even though the server does not list
        // the issue.
        waitFor { opening.takeIf { it.isCompleted } }
        assertFalse(opening.isCancelled)
    }

    @Test
    fun onAMobileNetworkWithoutMobileDownloadsTheIssueIsRefusedWithAnError() {
        val app = RuntimeEnvironment.getApplication()
        // The mobile network prompt is switched off with commit, which writes the setting
        // synchronously before the open starts, so the flow must refuse rather than ask.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("see_mobile_network_dialog", false).commit()
        // TYPE_MOBILE makes the open see a mobile connection; the dialog that follows must show
        // the generic catalog error message.
        Issues.openAsync("BM", 1001, dialogHelper = DialogHelper(MainScreen.start()), network = ConnectivityManager.TYPE_MOBILE)
        val dialog = shownDialog()
        assertEquals(app.getString(R.string.catalog_error_message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun withAccessTheIssueIsDownloadedAndOpensAtThePage() {
        // Issues.store downloads the issue with access and returns the intent that opens it; the
        // stored catalog must equal the one serialized into that intent's extra.
        val opened = Issues.store("BM", 2001, 3)
        val stored = DatabaseHelper.getDatabaseHelper().getCatalog("BM", 2001)!!
        assertTrue(stored.isDownloaded)
        assertEquals(16, stored.pageCount)
        assertEquals(SpreadActivity::class.java.name, opened.component!!.className)
        assertEquals(stored, opened.getSerializableExtra("com.velrotor.reader.catalog") as Catalog)
        assertEquals(3, opened.getIntExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", 0))
    }

    @Test
    fun downloadingTheNewVersionOfAnIssueRunsTheAccessCheckAndReplacesTheOldOne() {
        Issues.store("BM", 3001)
        val dialogs = DialogHelper(MainScreen.start())
        // Starts opening 3002, confirms the update dialog and waits for the open to finish; it is
        // called twice, first without and then with a grant for 3002.
        fun replace() {
            val opening = Issues.openAsync("BM", 3002, dialogHelper = dialogs)
            shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor { opening.takeIf { it.isCompleted } }
        }

        // The first run declines the update, and the article argument makes the old issue 3001
        // open in ArticleContentActivity without passing an article ref.
        val reading = Issues.openAsync("BM", 3002, dialogHelper = dialogs, article = "startArticleActivity")
        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor { reading.takeIf { it.isCompleted } }
        val old = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ArticleContentActivity::class.java.name, old.component!!.className)
        assertEquals(3001, old.getIntExtra("extra_catalog_id", 0))
        assertNull(old.getStringExtra("extra_article_ref"))

        // Without a grant for 3002, accepting the update must leave the old catalog in place and
        // store nothing for the new one.
        replace()
        assertNull(DatabaseHelper.getDatabaseHelper().getCatalog("BM", 3002))
        assertNotNull(DatabaseHelper.getDatabaseHelper().getCatalog("BM", 3001))

        // After the grant, the same steps store 3002 as downloaded and remove 3001.
        Content.grant("BM", 3002)
        replace()
        assertTrue(DatabaseHelper.getDatabaseHelper().getCatalog("BM", 3002)!!.isDownloaded)
        assertNull(DatabaseHelper.getDatabaseHelper().getCatalog("BM", 3001))
    }

    @Test
    fun aNewerVersionOfAStoredIssueIsDownloadedOnRequestOrTheOldOneOpensAtItsStartArticle() {
        Issues.store("BM", 1901)
        val database = DatabaseHelper.getDatabaseHelper()
        val dialogs = DialogHelper(MainScreen.start())
        fun answer(button: Int, article: String? = null) {
            // Resets the stored issue to spread version 1 before each open, so the server's
            // version is newer and the update dialog appears every time.
            database.writableDatabase.execSQL("UPDATE catalogs SET spread_version = 1 WHERE customer = ? AND catalog = ?", arrayOf("BM", 1901))
            val opening = Issues.openAsync("BM", 1901, dialogHelper = dialogs, article = article)
            shownDialog().getButton(button).performClick()
            waitFor { opening.takeIf { it.isCompleted } }
        }

        answer(DialogInterface.BUTTON_NEGATIVE, "startArticleActivity")
        val old = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ArticleContentActivity::class.java.name, old.component!!.className)
        assertNull(old.getStringExtra("extra_article_ref"))

        answer(DialogInterface.BUTTON_POSITIVE)
        // Accepting downloads the newer version under the same catalog id, which raises the stored
        // spread version to 2.
        assertEquals(2, database.getCatalog("BM", 1901)!!.spreadVersion)
        assertTrue(database.getCatalog("BM", 1901)!!.isDownloaded)
    }
}
