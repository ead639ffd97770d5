package com.velrotor.reader

import android.os.Looper
import launcher.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import splitinstall.SplitInstallManagerFactory
import splitinstall.SplitInstallSessionStateBase
import splitinstall.SplitInstallStateUpdatedListener

@RunWith(RobolectricTestRunner::class)
class LocaleManagerTest {
    @Test
    fun screensRunInTheAppLanguageAndItsSplitIsRequested() {
        val states = mutableListOf<SplitInstallSessionStateBase>()
        SplitInstallManagerFactory.create(RuntimeEnvironment.getApplication())
            .registerListener(SplitInstallStateUpdatedListener { states.add(it) })
        val activity = MainScreen.start()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("de", activity.resources.configuration.locales[0].language)
        val installed = states.last()
        assertEquals(5, installed.status)
        assertEquals(listOf("de"), installed.languages)
    }
}
