package com.velrotor.reader.utilities

import com.velrotor.reader.base.utils.AppConfig
import org.json.JSONObject

/**
 * The ads of the app configuration ("ads").
 */
object AdUtility {
    private var loaded: JSONObject? = null

    @JvmStatic
    fun getAdConfiguration(): JSONObject? = AppConfig.getInstance().getConfigurationJson().optJSONObject("ads")

    @JvmStatic
    fun loadAds(configuration: JSONObject?) {
        loaded = configuration
    }

    /** The ad server of the loaded ad configuration; empty before loadAds or without one. */
    @JvmStatic
    fun getAdsUrl(): String = loaded?.optString("url").orEmpty()
}
