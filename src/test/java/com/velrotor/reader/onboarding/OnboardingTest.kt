/*
 * Starts the main activity under Robolectric to check that a first start leads to the onboarding
 * slides, that the slides can be stepped through to the end, and that once they are finished the
 * main activity no longer starts them. A second test covers the web onboarding, whose handleUrl
 * decides for each link between the in-app web screen, an outside view intent and finishing the
 * onboarding.
 */
package com.velrotor.reader.onboarding

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.velrotor.reader.R
import com.velrotor.reader.onboarding.local.OnboardingActivity
import com.velrotor.reader.onboarding.url.OnboardingUrl
import dk.velrotor.news_modules.UniverseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    /**
     * setup runs the full lifecycle, so a redirect started during creation or resume appears as
     * the next started activity.
     */
    private fun startApp() = Robolectric.buildActivity(UniverseActivity::class.java).setup().get()

    @Test
    fun firstStartShowsTheSlidesOnceUntilFinished() {
        val opened = shadowOf(startApp()).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, opened.component!!.className)

        // The captured intent is reused, so the onboarding activity starts exactly as the main
        // activity requested it.
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, opened).setup().get()
        val pager = onboarding.findViewById<ViewPager>(R.id.slider_view_pager)
        assertEquals(3, pager.adapter!!.count)
        // The dot row holds one dot per slide, matching the pager's three pages.
        assertEquals(3, onboarding.findViewById<LinearLayout>(R.id.dots_layout).childCount)
        assertEquals("Ihre Zeitung digital", pager.getChildAt(0).findViewById<TextView>(R.id.onboarding_title).text.toString())

        val next = onboarding.findViewById<Button>(R.id.next_button)
        // Two clicks move from the first slide to the last, where the button shows its final
        // label; a third click finishes the onboarding and starts the main activity.
        next.performClick()
        next.performClick()
        assertEquals(2, pager.currentItem)
        assertEquals("Los geht's", next.text.toString())
        next.performClick()
        assertTrue(onboarding.isFinishing)
        assertEquals(UniverseActivity::class.java.name, shadowOf(onboarding).nextStartedActivity.component!!.className)

        // A further start of the main activity starts nothing, so the finished onboarding is
        // remembered.
        assertNull(shadowOf(startApp()).nextStartedActivity)
    }

    @Test
    fun webOnboardingEndsOnItsCloseLinkAndOpensOtherLinksInTheApp() {
        val web = Robolectric.buildActivity(OnboardingUrl::class.java).setup().get()
        // The boolean decides where a link opens: true opens the in-app WebActivity, false a view
        // intent carrying the link itself.
        web.handleUrl("https://www.zeitung.example/impressum", true)
        assertEquals("com.velrotor.reader.ui.WebActivity", shadowOf(web).nextStartedActivity.component!!.className)
        web.handleUrl("https://www.zeitung.example/impressum", false)
        assertEquals("https://www.zeitung.example/impressum", shadowOf(web).nextStartedActivity.dataString)
        // The close link finishes the web onboarding and opens the main activity, and a later
        // start is not redirected again.
        web.handleUrl("https://www.zeitung.example/onboarding/close", true)
        assertTrue(web.isFinishing)
        assertEquals(UniverseActivity::class.java.name, shadowOf(web).nextStartedActivity.component!!.className)
        assertNull(shadowOf(Robolectric.buildActivity(UniverseActivity::class.java).setup().get()).nextStartedActivity)
    }
}
