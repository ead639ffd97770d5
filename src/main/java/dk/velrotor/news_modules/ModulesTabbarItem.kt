package dk.velrotor.news_modules

import androidx.fragment.app.Fragment
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.TabbarItem
import webview.ModuleListFragment

/**
 * A tab of modules: its pages of modules per region (the kiosk), or, without pages, its list of
 * modules.
 */
class ModulesTabbarItem : TabbarItem.ModuleContainer() {
    override fun createFragment(tabbarItemConfiguration: TabbarItemConfiguration, deeplinkMap: Map<String, String>): Fragment =
        if (tabbarItemConfiguration.pages != null) {
            ModulesPagesContainer.newInstance(tabbarItemConfiguration)
        } else {
            ModuleListFragment.newInstance(tabbarItemConfiguration.modules, tabbarItemConfiguration)
        }
}
