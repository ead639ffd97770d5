package com.velrotor.reader.base.model.json.configuration

import com.squareup.moshi.JsonClass
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import java.io.Serializable

@JsonClass(generateAdapter = true)
class TabbarItemConfiguration(
    val type: String,
    val pages: List<PagesItemConfiguration>?,
    val regions: List<RegionItemConfiguration>?,
    val modules: List<ModuleItemConfiguration>?,
    val infoButton: InfoButtonConfiguration?,
    val tabbarIcon: String?,
    val tabbarId: Int?,
    val url: String?,
    val tabbarTitle: String?,
    val show_in_menu: Boolean = true
) : Serializable {
    var extra: Map<String, Any>? = null

    /** The key under which the user's title group of the tab is kept: the tab's id. */
    fun titleGroupKey(): Any? = tabbarId

    /** The tab's title groups: its regions. */
    fun titleGroups(): List<RegionItemConfiguration>? = regions
}
