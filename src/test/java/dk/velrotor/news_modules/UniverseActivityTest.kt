package dk.velrotor.news_modules

import android.content.Intent
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import launcher.MainScreen
import launcher.waitFor
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UniverseActivityTest {
    private fun start(intent: Intent = Intent().putExtra("extra_tab_bar_item", 0)) = MainScreen.start(intent)

    private fun UniverseActivity.bottomBar() = findViewById<BottomNavigationView>(R.id.bottom_navigation)

    @Test
    fun mainScreenShowsTheConfiguredTabsAndOpensTheKiosk() {
        val activity = start()
        val menu = activity.bottomBar().menu
        assertEquals(listOf("Kiosk", "Videos", "Live", "Anmelden", "Mehr"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        assertEquals(1, activity.bottomBar().selectedItemId)
        val shown = activity.supportFragmentManager.findFragmentById(activity.getContainerId())
        assertTrue(shown is ModulesPagesContainer)
    }

    @Test
    fun supportTabWritesAMailToSupport() {
        val activity = start()
        activity.bottomBar().selectedItemId = 5
        waitFor { activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.tabbar_recylerview)?.getChildAt(2) }.performClick()
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        assertEquals(listOf("leserservice@zeitung.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("Support E-Paper-App", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body, body.contains("E-Paper 1.0") && body.contains("Android: "))
    }

    @Test
    fun backReturnsToTheFirstTabThenFinishes() {
        val activity = start(Intent().putExtra("extra_tab_bar_item", 1))
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(1, activity.bottomBar().selectedItemId)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
