/*
 * Holds a page's title and its list of module configurations, both nullable as read from JSON. An
 * extra map is set apart from the constructor.
 */
package com.velrotor.reader.base.model.json.configuration

import com.squareup.moshi.JsonClass
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import java.io.Serializable

@JsonClass(generateAdapter = true)
class PagesItemConfiguration(val title: String?, val modules: List<ModuleItemConfiguration>?) : Serializable {
    var extra: Map<String, Any?>? = null
}
