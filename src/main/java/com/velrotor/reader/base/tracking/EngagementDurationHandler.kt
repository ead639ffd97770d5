package com.velrotor.reader.base.tracking

/**
 * Measures how long the user stays engaged with what is shown: the time of the last interaction.
 */
class EngagementDurationHandler {
    var lastInteraction: Long = System.currentTimeMillis()
        private set

    fun onInteraction() {
        lastInteraction = System.currentTimeMillis()
    }
}
