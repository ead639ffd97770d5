/*
 * Checks when ApplicationTrackerHelper reports app starts and delayed stops to registered
 * trackers, using a recording tracker and Robolectric's main looper clock. Before each test the
 * helper singleton and the tracker list are reset and tracking is enabled, so events from other
 * tests cannot leak into the recording.
 */
package com.velrotor.reader.base.tracking

import com.velrotor.reader.base.preferences.AppPrefs
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import launcher.MainScreen
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ApplicationTrackerHelperTest {
    private val events = mutableListOf<String>()

    @Before
    fun recordTracking() {
        // Clearing the singleton before registering the recorder keeps helper state from earlier
        // tests out of the recorded events.
        ApplicationTrackerHelper.instance = null
        TrackingUtilities.getTrackers().clear()
        AppPrefs.getInstance().setTrackingEnabled(true)
        TrackingUtilities.getTrackers().add(object : AbstractTracker() {
            override fun trackStart(firstTime: Boolean, startingMethod: StartingMethods, versionChanged: Boolean) {
                events.add("start $firstTime $startingMethod $versionChanged")
            }

            override fun trackDelayedStop() {
                events.add("stop")
            }
        })
    }

    /**
     * Advances the main looper's clock, which runs any delayed work that falls due within that
     * time.
     */
    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun startAndStopAreTrackedAfterTwoSecondsAndAQuickReturnIsNoStop() {
        val screen = MainScreen.build()
        assertEquals(emptyList<String>(), events)
        // No start is reported until two seconds have passed.
        idleFor(2)
        assertEquals(listOf("start true Normal true"), events)

        screen.pause().stop()
        // Restarting one second after a stop gives a second start with no stop in between; only
        // the later stop, followed by two idle seconds, is reported.
        idleFor(1)
        screen.restart()
        idleFor(2)
        screen.stop()
        idleFor(2)
        assertEquals(listOf("start true Normal true", "start false Normal false", "stop"), events)
    }
}
