/*
 * Builds the fragment for this module's tab bar item by creating a LiveFeedFragment from the
 * item's tabbarId.
 */
package dk.velrotor.news_modules

import androidx.fragment.app.Fragment
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.TabbarItem
import dk.velrotor.live_feed.tabbaritem.LiveFeedFragment

class NewsModuleContainer : TabbarItem.ModuleContainer() {
    override fun createFragment(tabbarItemConfiguration: TabbarItemConfiguration, deeplinkMap: Map<String, String>): Fragment {
        // The !! throws when the configuration has no tabbarId.
        val configuration = tabbarItemConfiguration.tabbarId!!
        val fragment = LiveFeedFragment.newInstance(
                configuration
        )
        return fragment
    }
}
