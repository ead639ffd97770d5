/*
 * Sends reading, listening, download and page-view analytics through the Snowplow tracker library.
 * The single object builds one TrackerController when it is first touched, configured from app
 * resources for endpoint, namespace, log level and session timeouts. Each implemented track method
 * wraps a SelfDescribing event with one entity: a map whose schema string is the same as the
 * event's. That map starts with an event name and a device family taken from the tablet flag read
 * at init. Publication, article, user and version fields follow only when the needed catalog or
 * article is non-null. Section numbers come from a database lookup by page range.
 */
package com.velrotor.reader.snowplow

import android.content.Context

import androidx.annotation.Keep
import androidx.core.text.HtmlCompat

import com.snowplowanalytics.snowplow.Snowplow
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.SessionConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController
import com.snowplowanalytics.snowplow.event.SelfDescribing
import com.snowplowanalytics.snowplow.network.HttpMethod
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson
import com.snowplowanalytics.snowplow.tracker.LogLevel
import com.snowplowanalytics.snowplow.util.TimeMeasure
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.model.Section
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.tracking.AbstractTracker
import com.velrotor.reader.base.utils.Screen
import com.velrotor.reader.base.utils.User

import java.util.concurrent.TimeUnit

import kotlin.properties.Delegates

/**
 * Keeps this object and its members from being removed or renamed by code shrinking, since callers
 * may reach it by reflection or from Java.
 */
@Keep
object SnowplowTracker : AbstractTracker() {

    /**
     * Resolved on first read. The init block already reads it for the endpoint and namespace, so
     * ContextHolder must hold resources before this object is first used.
     */
    private val resources: AppResources by lazy { ContextHolder.getInstance().appResources }

    private val context: Context by lazy { ContextHolder.getInstance().context }

    /**
     * Overwritten with the package name in init, so events always carry the package name rather
     * than this default.
     */
    private var appId = "epaper"

    /**
     * Delegates.notNull throws IllegalStateException if read before assignment. It is assigned in
     * init, before any track method can run, so the tablet check happens once and is never
     * refreshed.
     */
    private var isTablet: Boolean by Delegates.notNull()

    /**
     * Returns the object itself. JvmStatic lets Java callers write SnowplowTracker.getInstance().
     */
    @JvmStatic
    val instance: SnowplowTracker by lazy { SnowplowTracker }

    /**
     * Not lateinit, so it must be assigned in init. Every track method sends through this one
     * controller.
     */
    private var tracker: TrackerController

    /**
     * Runs on first access of the object. Any failure here (missing context, resources or tracker
     * setup) surfaces at the caller's first tracking call.
     */
    init {
        appId = ContextHolder.getInstance().context.packageName
        isTablet = Screen.isTablet()
        // A boolean resource picks verbose library logging; otherwise logging is off. Both
        // branches use the package name as the tracker's app id.
        val trackerConfig = if (ContextHolder.getInstance().appResources.getBoolean(R.bool.snowplow_verbose_logging)) {
            TrackerConfiguration(ContextHolder.getInstance().context.packageName).logLevel(LogLevel.VERBOSE)
        } else {
            TrackerConfiguration(ContextHolder.getInstance().context.packageName).logLevel(LogLevel.OFF)
        }
        // Snowplow ends a session after 360 seconds of inactivity while in the foreground, or 15
        // seconds while in the background.
        val sessionConfig = SessionConfiguration(TimeMeasure(360, TimeUnit.SECONDS), TimeMeasure(15, TimeUnit.SECONDS))
        // Events are POSTed to the endpoint named in a string resource.
        val networkConfiguration = NetworkConfiguration(resources.getString(R.string.snowplow_endpoint), HttpMethod.POST)

        // The namespace from resources identifies this tracker instance inside the Snowplow
        // library.
        tracker = Snowplow.createTracker(context, resources.getString(R.string.snowplow_namespace), networkConfiguration, trackerConfig, sessionConfig)
    }

    /**
     * Returns the first section whose inclusive page range holds pageNumber. For sections spanning
     * pages 1–4 and 5–8, page 5 returns the second. It returns null for a null catalog, a page of
     * -1, or no match. Each call reads the sections from the database on the calling thread.
     */
    private fun getSection(catalog: Catalog?, pageNumber: Int) : Section? {
        if (catalog != null && pageNumber != -1) {
            val sections = DatabaseHelper.getDatabaseHelper().getSections(catalog)
            for (section in sections) {
                if (section.firstPage <= pageNumber && pageNumber <= section.lastPage) {
                    return section
                }
            }
        }
        return null
    }

    /**
     * Builds a download event; only the event name and device family are sent when catalog is
     * null.
     */
    override fun trackDownload(catalog: Catalog?, authType: String?, success: Boolean) {
        val event = SelfDescribing(
            SelfDescribingJson(resources.getString(R.string.snowplow_event))).apply {
                // The map is filled in the initializer block of an anonymous HashMap subclass, so
                // each call builds a fresh map and its values are read at call time.
                entities.add(SelfDescribingJson(resources.getString(R.string.snowplow_event), object : HashMap<String, Any?>() {
                    init {
                        put("event", "vl_event_download")
                        if (isTablet) {
                            put("vl_device_family", "android_tablet")
                        } else {
                            put("vl_device_family", "android_phone")
                        }
                        if (catalog != null) {
                            put("vl_value_publication_customer", toSafeString(catalog.getCustomer()))
                            put("vl_value_publication_folder_id", catalog.folderId)
                            put("vl_value_publication_id", catalog.catalogId)
                            put("vl_value_download_authentication_type", authType.truncate(50))
                            put("vl_value_publication_title", catalog.title)
                            put("vl_value_publication_date", toSafeString(catalog.publicationDate))
                            put("vl_value_app_id", appId)
                            put("vl_value_client", toSafeString(User.getClient()))
                            put("vl_value_user_id", toSafeString(getUserId()))
                            put("vl_value_version", toSafeString(resources.buildUserAgent()))
                        }
                    }
                }))
        }
        // Hands the finished event to the controller, which sends it to the configured endpoint.
        tracker.track(event)
    }

    /**
     * Sends an audio-end event. Publication and article fields are added only when both catalog
     * and article are present; otherwise just the event name and device family go out.
     */
    override fun trackEndOfNarratedArticle (totalLengthInSeconds: Long?, startedFrom: String?, duration: Long, article: Article?, catalog: Catalog?, audioType: AbstractTracker.AudioArticleType?) {
        val event = SelfDescribing(
            SelfDescribingJson(resources.getString(R.string.snowplow_event))).apply {
            entities.add(SelfDescribingJson(resources.getString(R.string.snowplow_event), object : HashMap<String, Any?>() {
                init {
                    put("event", "vl_event_audio_end")
                    if (isTablet) {
                        put("vl_device_family", "android_tablet")
                    } else {
                        put("vl_device_family", "android_phone")
                    }
                    if (catalog != null && article != null) {
                        put("vl_value_publication_customer", toSafeString(catalog.getCustomer()))
                        put("vl_value_publication_folder_id", toSafeString(catalog.folderId))
                        put("vl_value_publication_id", catalog.catalogId)
                        put("vl_value_publication_title", catalog.title)
                        put("vl_value_article_page_number", article.page)
                        put("vl_value_article_title", article.getTitle())
                        put("vl_value_article_category", article.categoryName)
                        put("vl_value_article_external_id", article.externalId)
                        // A missing source is sent as an empty string, not "N/A".
                        put("vl_value_audio_source", startedFrom ?: "")
                        // A known length is sent as a number, but an unknown one as the string
                        // "N/A", so this key can hold either type.
                        put("vl_value_audio_length", totalLengthInSeconds ?: "N/A")
                        put("vl_value_duration", duration)
                        put("vl_value_app_id", appId)
                        put("vl_value_client", toSafeString(User.getClient()))
                        put("vl_value_user_id", toSafeString(getUserId()))
                        put("vl_value_version", toSafeString(resources.buildUserAgent()))
                    }
                }
            }))
        }
        tracker.track(event)
    }

    override fun trackEndOfPodcastEpisode(lengthInSeconds: Long?, startedFrom: String?, duration: Long, episode: PodcastEpisode?, podcastChannelName: String?) {
        // An unknown length is sent as 0, an unknown source or channel as "N/A". The episode must
        // be non-null: `!!` throws NullPointerException before any event is built.
        trackEndOfPodcastEpisode(lengthInSeconds ?: 0, startedFrom ?: "N/A", duration, episode!!, podcastChannelName ?: "N/A")
    }

    /**
     * Non-null variant that the nullable override forwards to; it can also be called directly.
     * Every podcast field is added unconditionally because all inputs are already non-null here.
     */
    fun trackEndOfPodcastEpisode(lengthInSeconds: Long, startedFrom: String, duration: Long, episode: PodcastEpisode, podcastChannelName: String) {
        val event = SelfDescribing(
            SelfDescribingJson(resources.getString(R.string.snowplow_event)))
            .apply {
                entities.add(SelfDescribingJson(resources.getString(R.string.snowplow_event), object : HashMap<String, Any?>() {
                    init {
                        put("event", "vl_event_podcast_end")
                        if (isTablet) {
                            put("vl_device_family", "android_tablet")
                        } else {
                            put("vl_device_family", "android_phone")
                        }
                        put("vl_value_podcast_title", episode.title)
                        put("vl_value_podcast_channel", podcastChannelName)
                        put("vl_value_podcast_length", lengthInSeconds)
                        // The author alone may still be null on the episode; "N/A" stands in for
                        // it.
                        put("vl_value_podcast_author", episode.author ?: "N/A")
                        put("vl_value_podcast_source", startedFrom)
                        put("vl_value_duration", duration)
                        put("vl_value_app_id", appId)
                        put("vl_value_client", toSafeString(User.getClient()))
                        put("vl_value_user_id", toSafeString(getUserId()))
                        put("vl_value_version", toSafeString(resources.buildUserAgent()))
                    }
                }))
            }

        tracker.track(event)
    }

    /**
     * Sends an article-end event with reading duration, the visible character count and the
     * section the article's page falls in.
     */
    override fun trackEngagementStop (source: String?, catalog: Catalog?, article: Article?, zoomMethod: AbstractTracker.ZoomMethod?, duration: Long) {
        val event = SelfDescribing(
            SelfDescribingJson(resources.getString(R.string.snowplow_event))).apply {
            // Runs even when catalog or article is null. A null catalog makes getSection return
            // null. A null article searches page 0, which matches only a section whose range
            // includes 0.
            val section = getSection(catalog, article?.page ?: 0)
            // Sent as 0 when no section contains the page, unlike trackPage, which omits the key.
            val sectionNumber = section?.sectionNumber ?: 0
            entities.add(SelfDescribingJson(resources.getString(R.string.snowplow_event), object : HashMap<String, Any?>() {
                init {
                    put("event", "vl_event_article_end")
                    if (isTablet) {
                        put("vl_device_family", "android_tablet")
                    } else {
                        put("vl_device_family", "android_phone")
                    }
                    if (catalog != null && article != null) {
                        put("vl_value_publication_customer", toSafeString(catalog.getCustomer()))
                        put("vl_value_publication_folder_id", toSafeString(catalog.folderId))
                        put("vl_value_publication_id", catalog.catalogId)
                        put("vl_value_publication_title", catalog.title)
                        put("vl_value_article_page_number", article.page)
                        // Renders the HTML body to plain text, trims surrounding whitespace and
                        // counts characters; "<b>Hello</b>" gives "Hello", length 5.
                        put("vl_value_article_character_count", HtmlCompat.fromHtml(article.content, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim().length)
                        put("vl_value_article_title", article.getTitle())
                        put("vl_value_article_category", article.categoryName)
                        put("vl_value_article_external_id", article.externalId)
                        put("vl_value_article_source", source ?: "")
                        // Sends the zoom method's value as a string, or "N/A" when the method or
                        // its value is null.
                        put("vl_value_article_method", zoomMethod?.value?.let { toSafeString(it) } ?: "N/A")
                        put("vl_value_section_number", sectionNumber)
                        put("vl_value_duration", duration)
                        put("vl_value_app_id", appId)
                        put("vl_value_client", toSafeString(User.getClient()))
                        put("vl_value_user_id", toSafeString(getUserId()))
                        put("vl_value_version", toSafeString(resources.buildUserAgent()))
                    }
                }
            }))
        }
        tracker.track(event)
    }

    /**
     * The section parameter supplies only the section name; the section number comes from a
     * separate lookup by pageNumber, so the two can describe different sections.
     */
    override fun trackPage(catalog: Catalog?, section: Section?, pageNumber: Int) {
        val event = SelfDescribing(
            SelfDescribingJson(resources.getString(R.string.snowplow_event))).apply {
            // A pageNumber of -1 skips the database lookup and yields no section number.
            val pageSection = getSection(catalog, pageNumber)
            val section_number = pageSection?.sectionNumber
            entities.add(SelfDescribingJson(resources.getString(R.string.snowplow_event), object : HashMap<String, Any?>() {
                init {
                    put("event", "vl_event_page")
                    if (isTablet) {
                        put("vl_device_family", "android_tablet")
                    } else {
                        put("vl_device_family", "android_phone")
                    }
                    if (catalog != null) {
                        put("vl_value_publication_customer", toSafeString(catalog.getCustomer()))
                            put("vl_value_publication_folder_id", catalog.folderId)
                            put("vl_value_publication_id", catalog.catalogId)
                            put("vl_value_publication_title", catalog.title)
                            put("vl_value_page_number", pageNumber)
                            put("vl_value_publication_date", toSafeString(catalog.publicationDate))
                            // Calling toString on a null name or section yields the text "null",
                            // so that string is sent in that case.
                            put("vl_value_section_name", (section?.name).toString())
                        // The section number key is left out entirely when the page lies in no
                        // section.
                        if (section_number != null) {
                            put("vl_value_section_number", section_number.toInt())
                        }
                        put("vl_value_app_id", appId)
                        put("vl_value_client", toSafeString(User.getClient()))
                            put("vl_value_user_id", toSafeString(getUserId()))
                            put("vl_value_version", toSafeString(resources.buildUserAgent()))
                        }
                    }
                }))
            }
        tracker.track(event)
    }

    /**
     * Sends a publication-opened event. A null source is stored as a null value under its key.
     */
    override fun trackPublicationOpening(catalog: Catalog?, source: String?) {
        val event = SelfDescribing(
            SelfDescribingJson(resources.getString(R.string.snowplow_event))).apply {
            entities.add(SelfDescribingJson(resources.getString(R.string.snowplow_event), object : HashMap<String, Any?>() {
                init {
                    put("event", "vl_event_publication")
                    if (isTablet) {
                        put("vl_device_family", "android_tablet")
                    } else {
                        put("vl_device_family", "android_phone")
                    }
                    if (catalog != null) {
                        put("vl_value_publication_customer", toSafeString(catalog.getCustomer()))
                        put("vl_value_publication_folder_id", toSafeString(catalog.folderId))
                        put("vl_value_publication_id", catalog.catalogId)
                        put("vl_value_publication_title", catalog.title)
                        put("vl_value_publication_source", source)
                        put("vl_value_app_id", appId)
                        put("vl_value_client", toSafeString(User.getClient()))
                        put("vl_value_user_id", toSafeString(getUserId()))
                        put("vl_value_version", toSafeString(resources.buildUserAgent()))
                    }
                }
            }))
        }
        tracker.track(event)
    }

    /**
     * Registration events are accepted but nothing is built or sent.
     */
    override fun trackRegistration(provisionalItem: ProvisionalKt.ProvisionalItem?, success: Boolean) {}

}
