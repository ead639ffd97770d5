/*
 * Builds the downloads tab's fragment from its tab configuration, passing both the configured
 * modules and the configuration itself. The deep link map is ignored.
 */
package dk.velrotor.my_downloads

import androidx.fragment.app.Fragment
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.TabbarItem

/**
 * The "downloads" tab: the issues stored on the device.
 */
class MyDownloadsTabbarItem : TabbarItem.ModuleContainer() {
    override fun createFragment(tabbarItemConfiguration: TabbarItemConfiguration, deeplinkMap: Map<String, String>): Fragment =
        MyDownloadsFragment.newInstance(tabbarItemConfiguration.modules, tabbarItemConfiguration)
}
