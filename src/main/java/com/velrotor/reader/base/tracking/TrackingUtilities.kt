/*
 * A process-wide dispatcher for analytics events: trackers are registered into the shared list
 * obtained through getTrackers, and each track method forwards its arguments to the trackers that
 * pass active(). Two switches decide that: the app-wide tracking setting in AppPrefs, read again
 * for every event, and each tracker's own flag, which startTracking and stopTracking flip for all
 * trackers at once. trackConsentGiven alone skips the app-wide setting. Calls run on the caller's
 * thread, one tracker after another.
 */
package com.velrotor.reader.base.tracking

import android.content.Context
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.FullRSS

object TrackingUtilities {
    /**
     * Registration order is the order in which trackers receive each event.
     */
    private val trackers = mutableListOf<AbstractTracker>()

    private var engagementDurationHandler: EngagementDurationHandler? = null

    /**
     * The reading time being measured, if any.
     */
    fun getEngagementDurationHandler(): EngagementDurationHandler? = engagementDurationHandler

    fun trackRssItem(item: FullRSS) = active().forEach { it.trackRssItem(item) }

    /**
     * Callers add or remove trackers through this list directly; no copy is made.
     */
    fun getTrackers(): MutableList<AbstractTracker> = trackers

    /** The trackers switched on, while the user allows tracking (the consent and the tracking setting). */
    private fun active() = if (AppPrefs.getInstance().isGoogleAnalyticsEnabled()) trackers.filter { it.isTrackingEnabled() } else emptyList()

    /** Switches every tracker on. */
    fun startTracking(context: Context) = trackers.forEach { it.enableTracking(true) }

    /** Switches every tracker off. */
    fun stopTracking() = trackers.forEach { it.enableTracking(false) }

    /**
     * Example: with the setting off, active() is empty and no tracker sees the start, even one
     * switched on.
     */
    fun trackStart(firstTime: Boolean, startingMethod: AbstractTracker.StartingMethods, versionChanged: Boolean) =
        active().forEach { it.trackStart(firstTime, startingMethod, versionChanged) }

    fun trackStop() = active().forEach { it.trackStop() }

    fun trackDelayedStop() = active().forEach { it.trackDelayedStop() }

    fun trackScreen(screen: String) = active().forEach { it.trackScreen(screen) }

    fun trackModuleClick(moduleId: String, title: String?) = active().forEach { it.trackModuleClick(moduleId, title) }

    fun trackArticleOpened(source: String?, catalog: Catalog?, article: Article, zoomMethod: AbstractTracker.ZoomMethod) =
        active().forEach { it.trackArticleOpened(source, catalog, article, zoomMethod) }

    fun trackArticleClosed(article: Article?) = active().forEach { it.trackArticleClosed(article) }

    fun trackShare(catalog: Catalog?, article: Article?, rss: FullRSS?, type: AbstractTracker.Type?, target: AbstractTracker.SharingTarget) =
        active().forEach { it.trackShare(catalog, article, rss, type, target) }

    fun trackPublicationOpening(catalog: Catalog?, source: String?) = active().forEach { it.trackPublicationOpening(catalog, source) }

    fun trackEngagementStop(source: String?, catalog: Catalog?, article: Article?, zoomMethod: AbstractTracker.ZoomMethod?, duration: Long) =
        active().forEach { it.trackEngagementStop(source, catalog, article, zoomMethod, duration) }

    /**
     * Trackers receive a null auth type, since this entry point takes none.
     */
    fun trackDownload(catalog: Catalog?, success: Boolean) = active().forEach { it.trackDownload(catalog, null, success) }

    fun trackSearch(catalog: Catalog?, query: String, action: AbstractTracker.Action, position: Int) =
        active().forEach { it.trackSearch(catalog, query, action, position) }

    fun trackAdClicked(moduleId: String) = active().forEach { it.trackAdClicked(moduleId) }

    fun trackAdOpened(moduleId: String) = active().forEach { it.trackAdOpened(moduleId) }

    /** The consent itself allows tracking, so its event passes the gate that it opens. */
    fun trackConsentGiven(source: String) = trackers.filter { it.isTrackingEnabled() }.forEach { it.trackConsentGiven(source) }

    fun trackLogin(event: String) = active().forEach { it.trackLogin(event) }

    fun trackUserChange() = active().forEach { it.trackUserChange() }

    fun trackLogout() = active().forEach { it.trackLogout() }

    /**
     * Goes through active() like the other events, so while tracking is disallowed no tracker is
     * asked to clear its user data.
     */
    fun clearUserTracking() = active().forEach { it.clearUserTracking() }
}
