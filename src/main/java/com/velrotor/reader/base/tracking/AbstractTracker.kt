package com.velrotor.reader.base.tracking

import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.FullRSS

/**
 * An analytics service; TrackingUtilities passes each event to every registered tracker.
 */
abstract class AbstractTracker {
    enum class StartingMethods { Normal, DeepLink }

    /** Whether a search was made in the current issue or across issues. */
    enum class Action { Current }

    open fun trackStart(firstTime: Boolean, startingMethod: StartingMethods, versionChanged: Boolean) {}

    open fun trackStop() {}

    open fun trackDelayedStop() {}

    open fun trackScreen(screen: String) {}

    open fun trackRssItem(item: FullRSS) {}

    open fun trackModuleClick(moduleId: String, title: String?) {}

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
