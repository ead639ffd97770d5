package com.velrotor.reader.base.model

import java.io.Serializable

/**
 * Issues of years ago: for each asked year the issue nearest to that day.
 */
class ArchiveTeaserJson(val teasers: List<TeaserArchive>) : Serializable {
    data class TeaserArchive(val customer: String, val catalog: Int, val years: String, val images: List<Image>) : Serializable

    data class Image(val url: String, val width: Int, val height: Int) : Serializable
}
