package com.velrotor.reader.base.modules.managers

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import androidx.viewpager2.widget.ViewPager2
import app.entrypoint.EntryPointLookup
import com.velrotor.reader.R
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.tracking.PublicationTrackingSource
import entrypoints.AppEntryPoints
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import launcher.Content
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class OpenCatalogHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    private val entry = EntryPointLookup.getEntryPoint(app, AppEntryPoints.Entry::class.java)
    private fun newest(title: String) = runBlocking {
        Content.serve()
        entry.kioskRepository().getProvisional(arrayOf(title)).provisionalItems.single()
    }

    init {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
    }

    /** Opens the issue off the main thread, as the modules do, while the main thread runs its tasks. */
    private fun open(issue: com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem, page: Int) {
        val opening = CoroutineScope(Dispatchers.IO).async {
            entry.openCatalogHelper().openProvisionalOrDownload(PublicationTrackingSource.Section, issue, null, page)
        }
        val deadline = System.currentTimeMillis() + 10000
        while (!opening.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun withoutAccessTheIssueIsNeitherDownloadedNorOpened() {
        open(newest("BM/Stadtausgabe"), 3)
        assertNull(DatabaseHelper.getDatabaseHelper().getCatalog("BM", 1002))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun withAccessTheIssueIsDownloadedAndOpensAtThePage() {
        Content.grant("BM", 2001)
        open(newest("BM/Brandenburg"), 3)
        val stored = DatabaseHelper.getDatabaseHelper().getCatalog("BM", 2001)!!
        assertTrue(stored.isDownloaded)
        assertEquals(16, stored.pageCount)

        val opened = shadowOf(app).nextStartedActivity
        assertEquals(SpreadActivity::class.java.name, opened.component!!.className)
        assertEquals("BM", (opened.getSerializableExtra("com.velrotor.reader.catalog") as Catalog).customer)
        val viewer = Robolectric.buildActivity(SpreadActivity::class.java, opened).setup().get()
        assertEquals(2, viewer.findViewById<ViewPager2>(R.id.spread_pager).currentItem)
    }
}
