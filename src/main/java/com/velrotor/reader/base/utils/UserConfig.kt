package com.velrotor.reader.base.utils

import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities

/**
 * The region the user picked, per kiosk tab.
 */
object UserConfig {
    @JvmStatic
    fun getSelectedRegionId(tabbarId: String): Int? =
        ReaderPreferenceUtilities.getInt("selected_region_$tabbarId", -1).takeIf { it != -1 }

    /** The title group the user follows on a tab: the region picked there. */
    @JvmStatic
    fun getTitleGroupId(tabbarId: String): String? = getSelectedRegionId(tabbarId)?.toString()

    @JvmStatic
    fun setSelectedRegionId(regionId: Int, tabbarId: String) {
        ReaderPreferenceUtilities.putInt("selected_region_$tabbarId", regionId)
    }
}
