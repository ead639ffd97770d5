package com.velrotor.reader.base.tracking

import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.model.Section
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.utils.User

/**
 * An analytics service; TrackingUtilities passes each event to every registered tracker that is
 * switched on.
 */
abstract class AbstractTracker {
    private var trackingEnabled = true

    fun isTrackingEnabled() = trackingEnabled

    open fun enableTracking(enabled: Boolean) {
        trackingEnabled = enabled
    }

    /** The tracker's class and whether it is switched on, for the debug panel. */
    open fun getTrackerClassInformation(): String = "${javaClass.name} (${if (trackingEnabled) "on" else "off"})"

    enum class StartingMethods { Normal, DeepLink }

    /** Whether a search was made in the current issue or across issues. */
    enum class Action { Current }

    /** How an article was reached. */
    enum class ZoomMethod(val value: String) { Click("click") }

    /** Where a share went. */
    enum class SharingTarget { Facebook, Twitter, LinkedIn, GooglePlus, SMS, Mail, Unknown }

    /** What was shared. */
    enum class Type { Article }

    /** How a narrated article was heard. */
    enum class AudioArticleType { Narration, TextToSpeech }

    /** A value as events send it; "N/A" for none. */
    fun toSafeString(value: Any?): String = value?.toString() ?: "N/A"

    fun getUserId(): String? = User.getUserId()

    open fun trackStart(firstTime: Boolean, startingMethod: StartingMethods, versionChanged: Boolean) {}

    open fun trackStop() {}

    open fun trackDelayedStop() {}

    open fun trackScreen(screen: String) {}

    open fun trackRssItem(item: FullRSS) {}

    open fun trackModuleClick(moduleId: String, title: String?) {}

    open fun trackArticleOpened(source: String?, catalog: Catalog?, article: Article, zoomMethod: ZoomMethod) {}

    open fun trackArticleClosed(article: Article?) {}

    open fun trackShare(catalog: Catalog?, article: Article?, rss: FullRSS?, type: Type?, target: SharingTarget) {}

    open fun trackEndOfNarratedArticle(totalLengthInSeconds: Long?, startedFrom: String?, duration: Long, article: Article?, catalog: Catalog?, audioType: AudioArticleType?) {}

    open fun trackEndOfPodcastEpisode(lengthInSeconds: Long?, startedFrom: String?, duration: Long, episode: PodcastEpisode?, podcastChannelName: String?) {}

    open fun trackPage(catalog: Catalog?, section: Section?, pageNumber: Int) {}

    open fun trackRegistration(provisionalItem: ProvisionalKt.ProvisionalItem?, success: Boolean) {}

    open fun trackPublicationOpening(catalog: Catalog?, source: String?) {}

    open fun trackEngagementStop(source: String?, catalog: Catalog?, article: Article?, zoomMethod: ZoomMethod?, duration: Long) {}

    open fun trackDownload(catalog: Catalog?, authType: String?, success: Boolean) {}

    open fun trackSearch(catalog: Catalog?, query: String, action: Action, position: Int) {}

    open fun trackAdClicked(moduleId: String) {}

    open fun trackAdOpened(moduleId: String) {}

    open fun trackConsentGiven(source: String) {}

    open fun trackLogin(event: String) {}

    open fun trackUserChange() {}

    open fun trackLogout() {}

    open fun clearUserTracking() {}
}
