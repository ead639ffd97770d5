/*
 * Checks the events the app's Snowplow tracker sends, read back from the events recorded by
 * Content.collector and parsed as JSON. Publication events are picked out by the event name in the
 * first entity's data. Counting them before and after opening the article reader shows whether
 * that opening sent one. The first test relies on tracking being off until it enables it.
 */
package com.velrotor.reader.snowplow

import com.velrotor.reader.ArticleContentActivity
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.preferences.AppPrefs
import launcher.Content
import launcher.Issues
import launcher.MainScreen
import launcher.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The Snowplow tracker that the app's start registers, sending to the collector stand-in. */
@RunWith(RobolectricTestRunner::class)
class SnowplowTrackerTest {
    /** The article reader, where an issue's reading is tracked. */
    private fun openReader() {
        // Stores issue 2001 with access and an article reference, then runs the reader through its
        // whole lifecycle with the returned intent.
        Robolectric.buildActivity(ArticleContentActivity::class.java, Issues.store("BM", 2001, article = "2001-1")).setup()
    }

    /**
     * Only the first entity's data is inspected; events whose data names another event are
     * dropped.
     */
    private fun publications() = Content.collector!!.events.map { JSONObject(it) }
        .filter { it.getJSONArray("entities").getJSONObject(0).getJSONObject("data").getString("event") == "vl_event_publication" }

    @Test
    fun readingAnIssueSendsItsPublicationEventOnlyWhileTrackingIsAllowed() {
        MainScreen.start()
        val before = publications().size
        openReader()
        // A fixed wait, because no event is expected and there is nothing to poll for; the count
        // must stay the same.
        Thread.sleep(500)
        assertEquals(before, publications().size)

        AppPrefs.getInstance().setTrackingEnabled(true)
        openReader()
        // Polls until a publication beyond the earlier count has arrived, then takes the newest
        // one.
        val sent = waitFor { publications().takeIf { it.size > before }?.last() }
        assertEquals("epaper", sent.getString("namespace"))
        val data = sent.getJSONArray("entities").getJSONObject(0).getJSONObject("data")
        assertEquals(2001, data.getInt("vl_value_publication_id"))
        assertEquals("BM", data.getString("vl_value_client"))
        // Only the suffix of the version string is checked, so the part before it may vary.
        assertTrue(data.getString("vl_value_version").endsWith(" cs_3.23.01_acme"))
    }

    @Test
    fun aPodcastEndWithoutLengthSourceOrChannelIsSentAsUnknown() {
        MainScreen.start()
        // Length, source and channel are null; the event must still be sent, with 0 as the length
        // and N/A as the channel.
        SnowplowTracker.trackEndOfPodcastEpisode(null, null, 42, PodcastEpisode("Folge 7", null), null)
        val sent = waitFor {
            // The episode title singles out this event among the others the app may have sent.
            Content.collector!!.events.map { JSONObject(it).getJSONArray("entities").getJSONObject(0).getJSONObject("data") }
                .lastOrNull { it.getString("event") == "vl_event_podcast_end" && it.getString("vl_value_podcast_title") == "Folge 7" }
        }
        assertEquals(0, sent.getInt("vl_value_podcast_length"))
        assertEquals("N/A", sent.getString("vl_value_podcast_channel"))
    }
}
