/*
 * Queries the kiosk repository, obtained from the app's entry point, against the content that
 * Content.serve makes available. Each test checks which issues come back for given titles, dates
 * or a shown issue, comparing them by payload, which joins customer and issue id. A refused
 * request surfaces as an IOException whose message starts with the HTTP status. GetDatesFromTitles
 * turns the same kind of failure into a pair of empty strings.
 */
package com.velrotor.reader.base.network

import app.entrypoint.EntryPointLookup
import com.velrotor.reader.base.network.repository.GetDatesFromTitles
import com.velrotor.reader.base.network.repository.KioskRepository
import entrypoints.AppEntryPoints
import kotlinx.coroutines.runBlocking
import launcher.Content
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KioskRepositoryTest {
    private val app = RuntimeEnvironment.getApplication()
    private val repository: KioskRepository =
        EntryPointLookup.getEntryPoint(app, AppEntryPoints.Entry::class.java).kioskRepository()
    private val morgenpost = arrayOf("BM/Stadtausgabe")

    init {
        // Runs in init, so the content is available before the first request of any test.
        Content.serve()
    }

    @Test
    fun newestIssueOfEachTitle() = runBlocking {
        // Two titles give one item each, the newest issue of each title.
        val provisional = repository.getProvisional(morgenpost + "BM/Brandenburg")
        assertEquals(listOf("BM/1002", "BM/2001"), provisional.provisionalItems.map { it.payload })
        val item = provisional.provisionalItems[0]
        assertEquals("15.12.2026", item.formattedPublicationDate)
        // The item lists several front pages, each identified by its page number.
        assertEquals(listOf(1, 11, 21), item.frontPages.map { it.pageNumber })
        assertEquals("http://127.0.0.1:8090/issues/BM/1002/cover.png", item.frontPages[0].findImageWithHighestResolution().url)
    }

    @Test
    fun issuesOnOrBeforeADate() = runBlocking {
        // With a date, only issues published on or before it are returned, up to the given count;
        // without a date the newest issue comes first, and a date before all issues gives an empty
        // list.
        assertEquals(listOf("BM/1001"), repository.getProvisional(morgenpost, "2026-12-14", 5).provisionalItems.map { it.payload })
        assertEquals(listOf("BM/1002", "BM/1001"), repository.getProvisional(morgenpost, null, 5).provisionalItems.map { it.payload })
        assertEquals(emptyList<String>(), repository.getProvisional(morgenpost, "2026-01-01").provisionalItems)
        // image sizes are those of the image files
        val lastYear = repository.getProvisional(arrayOf("BM/Brandenburg"), "2025-12-31").provisionalItems.single()
        assertEquals(listOf(60, 80), lastYear.largestFrontPage!!.let { listOf(it.width, it.height) })
    }

    @Test
    fun relatedIssuesLeaveTheShownOneOut() = runBlocking {
        // The issue passed as shown is left out even though it belongs to the same title; the
        // count is 3 and the other filters are null.
        val related = repository.getRelated(morgenpost, arrayOf("BM/1002"), null, null, null, 3, null)!!
        assertEquals(listOf("BM/1001"), related.provisionalItems.map { it.payload })
    }

    @Test
    fun aRefusedRequestIsAnError() = runBlocking {
        val failure = runCatching { repository.getProvisional(emptyArray()) }.exceptionOrNull()
        // An empty title array makes the server refuse the request; the failure must be an
        // IOException whose message carries the status.
        assertTrue(failure is java.io.IOException && failure.message!!.startsWith("HTTP 400"))
    }

    @Test
    fun datesOfTitlesAndNoneWhenTheRequestIsRefused() {
        val resources = com.velrotor.reader.Application.getAppResources()
        assertEquals(Pair("2026-12-14", "2026-12-15"), GetDatesFromTitles().getDates(morgenpost.toList(), resources))
        // For a title the server does not know, getDates returns two empty strings instead of
        // throwing.
        assertEquals(Pair("", ""), GetDatesFromTitles().getDates(listOf("BM/Nirgendwo"), resources))
    }
}
