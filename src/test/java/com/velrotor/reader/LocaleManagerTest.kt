/*
 * Checks under Robolectric three things. Screens take the app language, de, in their resources.
 * Starting the main screen requests the matching language split. A web screen on the base activity
 * reports one app start and one delayed stop to trackers.
 */
package com.velrotor.reader

import android.os.Looper
import launcher.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.tracking.AbstractTracker
import com.velrotor.reader.base.tracking.ApplicationTrackerHelper
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.ui.WebActivity
import java.time.Duration
import splitinstall.SplitInstallManagerFactory
import splitinstall.SplitInstallSessionStateBase
import splitinstall.SplitInstallStateUpdatedListener

@RunWith(RobolectricTestRunner::class)
class LocaleManagerTest {
    @Test
    fun screensRunInTheAppLanguageAndItsSplitIsRequested() {
        val states = mutableListOf<SplitInstallSessionStateBase>()
        // Collects every state the split install manager reports from here on.
        SplitInstallManagerFactory.create(RuntimeEnvironment.getApplication())
            .registerListener(SplitInstallStateUpdatedListener { states.add(it) })
        val activity = MainScreen.start()
        // Runs the work that the start posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("de", activity.resources.configuration.locales[0].language)
        val installed = states.last()
        // The last reported state has status 5 and names only the de language.
        assertEquals(5, installed.status)
        assertEquals(listOf("de"), installed.languages)
    }

    @Test
    fun screensOnTheBaseActivityRunInTheAppLanguageAndCountInTheAppsStartAndStop() {
        val events = mutableListOf<String>()
        // Reset so that the helper starts afresh in this test.
        ApplicationTrackerHelper.instance = null
        AppPrefs.getInstance().setTrackingEnabled(true)
        TrackingUtilities.getTrackers().add(object : AbstractTracker() {
            override fun trackStart(firstTime: Boolean, startingMethod: StartingMethods, versionChanged: Boolean) {
                events.add("start")
            }

            override fun trackDelayedStop() {
                events.add("stop")
            }
        })
        val app = RuntimeEnvironment.getApplication()
        val web = Robolectric.buildActivity(WebActivity::class.java, WebActivity.createIntent(app, "http://127.0.0.1:8090/videos.html", "")).setup()
        assertEquals("de", web.get().resources.configuration.locales[0].language)
        // Advances the main looper's clock by two seconds, so tasks delayed by up to that long
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        web.pause().stop()
        // The same again after the stop, for the delayed stop report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Exactly one start followed by one stop.
        assertEquals(listOf("start", "stop"), events)
    }
}
