/*
 * Holds a link, a web view address and a web view height from JSON; the height is 0 when absent.
 * An extra map is also kept.
 */
package com.velrotor.reader.base.model.json.configuration

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class ExposeExternalBuyConfiguration(val link: String?, val webviewUrl: String?, val webviewHeight: Int = 0) : Serializable {
    var extra: Map<String, Any?>? = null
}
