/*
 * Supplies the settings tab's fragment when a launcher opens this module-container item.
 */
package dk.velrotor.news_modules.ui.settings

import androidx.fragment.app.Fragment
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.TabbarItem

/**
 * The "settings" tab.
 */
class SettingsTabbarItem : TabbarItem.ModuleContainer() {
    /**
     * Ignores the configuration and deep links; each call returns a new SettingsFragment.
     */
    override fun createFragment(tabbarItemConfiguration: TabbarItemConfiguration, deeplinkMap: Map<String, String>): Fragment =
        SettingsFragment()
}
