package launcher

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.onboarding.util.OnBoardingUtil
import dk.velrotor.news_modules.UniverseActivity
import kotlinx.coroutines.cancel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/**
 * The main screen of a user who has been through the onboarding, with the content served. The bar keeps its last tab across
 * screens, so the launch intent picks the kiosk.
 */
object MainScreen {
    /**
     * The screens built so far. Robolectric leaves a test's screens alive, and their screens' timers (the kiosk's first opening of
     * its region picker) would run in the next test; a fresh process has none, so a test's first screen ends those timers.
     */
    private val screens = mutableListOf<UniverseActivity>()

    fun build(intent: Intent = Intent().putExtra("extra_tab_bar_item", 0)): ActivityController<UniverseActivity> {
        Content.serve()
        screens.removeAll { screen ->
            (screen.application !== RuntimeEnvironment.getApplication()).also { earlier ->
                if (earlier) screen.supportFragmentManager.fragments.forEach { it.viewLifecycleOwnerLiveData.value?.lifecycleScope?.cancel() }
            }
        }
        OnBoardingUtil.storeOnboardingState(ContextHolder.getInstance().appResources)
        return Robolectric.buildActivity(UniverseActivity::class.java, intent).setup().also { screens += it.get() }
    }

    fun start(intent: Intent = Intent().putExtra("extra_tab_bar_item", 0)): UniverseActivity = build(intent).get()
}
