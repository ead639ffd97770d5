package com.velrotor.reader.base.utils

import com.velrotor.reader.base.model.json.configuration.ExposeExternalBuyConfiguration
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities

/**
 * The region the user picked, per kiosk tab.
 */
object UserConfig {
    @JvmStatic
    fun getSelectedRegionId(tabbarId: String): Int? =
        ReaderPreferenceUtilities.getInt("selected_region_$tabbarId", -1).takeIf { it != -1 }

    /** The kiosk tab: its tab bar id. */
    @JvmStatic
    fun getSelectedKiosk(): String = AppConfig.getInstance().tabbarConfiguration.items.first { it.type == "kiosk" }.tabbarId.toString()

    private fun selectedRegion(kiosk: String) = AppConfig.getInstance().tabbarConfiguration.items.firstOrNull { it.tabbarId.toString() == kiosk }
        ?.regions?.firstOrNull { it.id == getSelectedRegionId(kiosk) }

    /** The titles of the region picked on a kiosk. */
    @JvmStatic
    fun getKioskTitles(kiosk: String): Array<String> = selectedRegion(kiosk)?.titles.orEmpty().toTypedArray()

    /** The titles of the region picked on the kiosk. */
    @JvmStatic
    fun getDefaultTitles(): Array<String> = getKioskTitles(getSelectedKiosk())

    /** The titles of every region of every kiosk. */
    @JvmStatic
    fun getAllTitles(): Array<String> = AppConfig.getInstance().tabbarConfiguration.items.filter { it.type == "kiosk" }
        .flatMap { kiosk -> kiosk.regions.orEmpty().flatMap { it.titles.orEmpty() } }.distinct().toTypedArray()

    @JvmStatic
    fun getExposeExternalBuyConfiguration(kiosk: String): ExposeExternalBuyConfiguration? = selectedRegion(kiosk)?.exposeExternalBuy

    /** The title group the user follows on a tab: the region picked there. */
    @JvmStatic
    fun getTitleGroupId(tabbarId: String): String? = getSelectedRegionId(tabbarId)?.toString()

    @JvmStatic
    fun setSelectedRegionId(regionId: Int, tabbarId: String) {
        ReaderPreferenceUtilities.putInt("selected_region_$tabbarId", regionId)
    }
}
