package com.velrotor.reader.base.tracking

import com.velrotor.reader.base.model.Catalog

/**
 * Tracks the reading of an issue: its opening and, when reading ends, how long it lasted.
 */
class SpreadTrackerHelper private constructor(private val catalog: Catalog) {
    private var started = 0L

    fun start(source: String?) {
        started = System.currentTimeMillis()
        TrackingUtilities.trackPublicationOpening(catalog, source)
    }

    fun stop() {
        TrackingUtilities.trackEngagementStop(null, catalog, null, null, System.currentTimeMillis() - started)
    }

    companion object {
        private val helpers = HashMap<Catalog, SpreadTrackerHelper>()

        fun getInstance(catalog: Catalog): SpreadTrackerHelper = helpers.getOrPut(catalog) { SpreadTrackerHelper(catalog) }
    }
}
