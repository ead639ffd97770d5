package launcher

import android.content.Intent
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.onboarding.util.OnBoardingUtil
import dk.velrotor.news_modules.UniverseActivity
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/**
 * The main screen of a user who has been through the onboarding, with the content served. The bar keeps its last tab across
 * screens, so the launch intent picks the kiosk.
 */
object MainScreen {
    fun build(intent: Intent = Intent().putExtra("extra_tab_bar_item", 0)): ActivityController<UniverseActivity> {
        Content.serve()
        OnBoardingUtil.storeOnboardingState(ContextHolder.getInstance().appResources)
        return Robolectric.buildActivity(UniverseActivity::class.java, intent).setup()
    }

    fun start(intent: Intent = Intent().putExtra("extra_tab_bar_item", 0)): UniverseActivity = build(intent).get()
}
