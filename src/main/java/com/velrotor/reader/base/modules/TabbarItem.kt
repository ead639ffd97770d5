package com.velrotor.reader.base.modules

import android.content.Intent
import androidx.fragment.app.Fragment
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration

/**
 * What a tab of the bottom bar opens: a fragment in the main screen's container, another app's
 * screen, or a screen of its own.
 */
abstract class TabbarItem {
    abstract class ModuleContainer : TabbarItem() {
        abstract fun createFragment(tabbarItemConfiguration: TabbarItemConfiguration, deeplinkMap: Map<String, String>): Fragment
    }

    abstract class External : TabbarItem() {
        abstract fun createIntent(tabbarItemConfiguration: TabbarItemConfiguration): Intent
    }

    abstract class FullScreen : TabbarItem()
}
