package com.velrotor.reader.base.modules.managers

import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OpenCatalogHelperTest {
    @Test
    fun withoutAccessTheIssueIsNeitherDownloadedNorOpened() {
        assertNull(Issues.open("BM", 1002, 3))
        assertNull(DatabaseHelper.getDatabaseHelper().getCatalog("BM", 1002))
    }

    @Test
    fun withAccessTheIssueIsDownloadedAndOpensAtThePage() {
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
        fun replace() {
            val opening = Issues.openAsync("BM", 3002, dialogHelper = dialogs)
            waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor { opening.takeIf { it.isCompleted } }
        }

        replace()
        assertNull(DatabaseHelper.getDatabaseHelper().getCatalog("BM", 3002))
        assertNotNull(DatabaseHelper.getDatabaseHelper().getCatalog("BM", 3001))

        Content.grant("BM", 3002)
        replace()
        assertTrue(DatabaseHelper.getDatabaseHelper().getCatalog("BM", 3002)!!.isDownloaded)
        assertNull(DatabaseHelper.getDatabaseHelper().getCatalog("BM", 3001))
    }
}
