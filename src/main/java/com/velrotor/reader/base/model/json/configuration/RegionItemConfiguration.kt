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
}
