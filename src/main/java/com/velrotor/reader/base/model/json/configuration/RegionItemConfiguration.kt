/*
 * Holds one region as read from JSON, with every value nullable. issueIds returns the same titles
 * list, and getTargets reads the targets entry from the extra map.
 */
package com.velrotor.reader.base.model.json.configuration

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class RegionItemConfiguration(
    val id: Int?,
    val imageURL: String?,
    val title: String?,
    val titles: List<String>?,
    val webViewUrl: String?,
    val audio: AudioConfiguration?,
    val newestIssueMode: String?,
    val backgroundColor: String?,
    val exposeExternalBuy: ExposeExternalBuyConfiguration?
) : Serializable {
    var extra: Map<String, Any>? = null

    /**
     * The issues of the region: its titles, which the kiosk loads and registers for push.
     */
    val issueIds: List<String>?
        get() = titles

    /**
     * A null id gives null, and id 7 gives "7".
     */
    fun titleGroupId(): String? = id?.toString()

    /**
     * Gives null when extra is null, the key is missing or the value is not a List. The element
     * type is not checked at this point.
     */
    @Suppress("UNCHECKED_CAST")
    fun getTargets(): List<String>? = extra?.get("targets") as? List<String>
}
