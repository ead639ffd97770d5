/*
 * Records the local broadcasts a download sends and checks their exact order for a four-page
 * issue, then looks for the last page's image in storage. A receiver turns each broadcast into a
 * short text, so the whole sequence can be compared with a single list.
 */
package com.velrotor.reader.base.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.utils.storage.Storage
import launcher.Issues
import launcher.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {
    @Test
    fun aDownloadStoresThePagesInTheStorageAndTellsHowItGoes() {
        val heard = mutableListOf<String>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Each known action is rendered with its extras; any other action, which under
                // this filter can only be the manager's downloaded action, is recorded as done.
                heard += when (intent.action) {
                    "com.velrotor.reader.action.PAGE_DOWNLOADED" -> "page ${intent.getIntExtra("pages_downloaded", 0)}/${intent.getIntExtra("pages_total", 0)}"
                    "com.velrotor.reader.action.DOWNLOAD_STATUS" -> "running ${intent.getBooleanExtra("download_running", false)}, complete ${intent.getBooleanExtra("download_complete", false)}"
                    else -> "done"
                }
            }
        }
        val filter = IntentFilter("com.velrotor.reader.action.PAGE_DOWNLOADED")
        filter.addAction("com.velrotor.reader.action.DOWNLOAD_STATUS")
        // The finished action is taken from a DownloadManager instance rather than a literal, so
        // the filter follows whatever action the manager reports.
        filter.addAction(DownloadManager().getDownloadedAction())
        // The receiver is registered before the store starts, so the first running status is not
        // missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, filter)

        Issues.store("BM", 3001)
        waitFor { heard.takeIf { "done" in it } }
        // The expected order is the running status, one progress broadcast per page counting from
        // 1/4 to 4/4, the final status with complete set, and then done.
        assertEquals(listOf("running true, complete false", "page 1/4", "page 2/4", "page 3/4", "page 4/4", "running false, complete true", "done"), heard)
        val stored = DatabaseHelper.getDatabaseHelper().getCatalog("BM", 3001)!!
        // Page 4 is the last page of this issue; its image path must resolve to an existing file
        // in the storage.
        assertTrue(Storage.getInstance().getFile(stored.getImagePath(4)).isFile)
    }
}
