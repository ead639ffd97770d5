/*
 * Holds the tab bar's list of items read from JSON, plus an optional extra map.
 */
package com.velrotor.reader.base.model.json.configuration

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class TabbarConfiguration(val items: List<TabbarItemConfiguration>) : Serializable {
    var extra: Map<String, Any>? = null
}
