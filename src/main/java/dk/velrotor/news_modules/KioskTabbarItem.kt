package dk.velrotor.news_modules

import androidx.fragment.app.Fragment
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.TabbarItem

/**
 * The kiosk tab: its pages of modules, per region.
 */
class KioskTabbarItem : TabbarItem.ModuleContainer() {
    override fun createFragment(tabbarItemConfiguration: TabbarItemConfiguration, deeplinkMap: Map<String, String>): Fragment =
        ModulesPagesContainer.newInstance(tabbarItemConfiguration)
}
