package com.velrotor.reader.base.tracking

import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.FullRSS

object TrackingUtilities {
    private val trackers = mutableListOf<AbstractTracker>()

    private var engagementDurationHandler: EngagementDurationHandler? = null

    /**
     * The reading time being measured, if any.
     */
    fun getEngagementDurationHandler(): EngagementDurationHandler? = engagementDurationHandler

    fun trackRssItem(item: FullRSS) = trackers.forEach { it.trackRssItem(item) }

    fun getTrackers(): MutableList<AbstractTracker> = trackers

    fun trackStart(firstTime: Boolean, startingMethod: AbstractTracker.StartingMethods, versionChanged: Boolean) =
        trackers.forEach { it.trackStart(firstTime, startingMethod, versionChanged) }

    fun trackStop() = trackers.forEach { it.trackStop() }

    fun trackDelayedStop() = trackers.forEach { it.trackDelayedStop() }

    fun trackScreen(screen: String) = trackers.forEach { it.trackScreen(screen) }

    fun trackModuleClick(moduleId: String, title: String?) = trackers.forEach { it.trackModuleClick(moduleId, title) }

    fun trackArticleOpened(source: String?, catalog: Catalog?, article: Article, zoomMethod: AbstractTracker.ZoomMethod) =
        trackers.forEach { it.trackArticleOpened(source, catalog, article, zoomMethod) }

    fun trackArticleClosed(article: Article?) = trackers.forEach { it.trackArticleClosed(article) }

    fun trackShare(catalog: Catalog?, article: Article?, rss: FullRSS?, type: AbstractTracker.Type?, target: AbstractTracker.SharingTarget) =
        trackers.forEach { it.trackShare(catalog, article, rss, type, target) }

    fun trackPublicationOpening(catalog: Catalog?, source: String?) = trackers.forEach { it.trackPublicationOpening(catalog, source) }

    fun trackEngagementStop(source: String?, catalog: Catalog?, article: Article?, zoomMethod: AbstractTracker.ZoomMethod?, duration: Long) =
        trackers.forEach { it.trackEngagementStop(source, catalog, article, zoomMethod, duration) }

    fun trackDownload(catalog: Catalog?, success: Boolean) = trackers.forEach { it.trackDownload(catalog, null, success) }

    fun trackSearch(catalog: Catalog?, query: String, action: AbstractTracker.Action, position: Int) =
        trackers.forEach { it.trackSearch(catalog, query, action, position) }

    fun trackAdClicked(moduleId: String) = trackers.forEach { it.trackAdClicked(moduleId) }

    fun trackAdOpened(moduleId: String) = trackers.forEach { it.trackAdOpened(moduleId) }

    fun trackConsentGiven(source: String) = trackers.forEach { it.trackConsentGiven(source) }

    fun trackLogin(event: String) = trackers.forEach { it.trackLogin(event) }

    fun trackUserChange() = trackers.forEach { it.trackUserChange() }

    fun trackLogout() = trackers.forEach { it.trackLogout() }

    fun clearUserTracking() = trackers.forEach { it.clearUserTracking() }
}
