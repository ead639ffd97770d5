package dk.velrotor.news_modules

import androidx.fragment.app.Fragment
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.TabbarItem
import com.velrotor.reader.base.utils.AppConfig

/**
 * The "more" tab: the tab bar items that have no place in the bottom bar.
 */
class MoreTabbarItem : TabbarItem.ModuleContainer() {
    override fun createFragment(tabbarItemConfiguration: TabbarItemConfiguration, deeplinkMap: Map<String, String>): Fragment =
        NewsTabbarFragment.newInstance(AppConfig.getInstance().tabbarConfiguration, deeplinkMap)
}
