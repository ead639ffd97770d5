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
     * The ad targets of the region ("customer/folder"), from its extra values.
     */
    @Suppress("UNCHECKED_CAST")
    val issueIds: List<String>?
        get() = extra?.get("issueIds") as? List<String>

    @Suppress("UNCHECKED_CAST")
    fun getTargets(): List<String>? = extra?.get("targets") as? List<String>
}
