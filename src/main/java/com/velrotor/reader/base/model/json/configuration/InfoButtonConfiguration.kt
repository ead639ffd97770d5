/*
 * Holds a tab bar shortcut type and an icon name from JSON, both nullable, plus an extra map.
 */
package com.velrotor.reader.base.model.json.configuration

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class InfoButtonConfiguration(val shortcutToTabbarType: String?, val icon: String?) : Serializable {
    var extra: Map<String, Any?>? = null
}
