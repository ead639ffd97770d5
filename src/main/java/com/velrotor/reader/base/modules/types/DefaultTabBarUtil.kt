package com.velrotor.reader.base.modules.types

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration

/**
 * Gives a tab without a title or icon the defaults of its type: the string "tabbar_<type>" and
 * the drawable "ic_tabbar_<type>".
 */
class DefaultTabBarUtil(private val appResources: AppResources, private val configuration: TabbarItemConfiguration) {
    fun applyDefaults(): TabbarItemConfiguration {
        val packageName = ContextHolder.getInstance().getContext().packageName
        val titleId = appResources.getIdentifier("tabbar_${configuration.type}", "string", packageName)
        val title = configuration.tabbarTitle ?: if (titleId != 0) appResources.getString(titleId) else configuration.type
        return with(configuration) {
            TabbarItemConfiguration(type, pages, regions, modules, infoButton, tabbarIcon ?: "ic_tabbar_$type",
                tabbarId, url, title, show_in_menu).also { it.extra = extra }
        }
    }
}
