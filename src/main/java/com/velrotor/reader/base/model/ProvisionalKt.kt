package com.velrotor.reader.base.model

import java.io.Serializable

/**
 * The issues the content server offers for a request: for each title the newest issues on or
 * before the date.
 */
class ProvisionalKt(
    val generated: String?,
    val date: String?,
    val dateOffset: Int,
    val dateDirection: String?,
    val count: Int,
    val provisionalItems: List<ProvisionalItem>
) : Serializable {
    /**
     * One issue: who publishes it, its catalog number, date and images.
     */
    class ProvisionalItem(
        val customer: String,
        val catalog: Int,
        val folderId: Long,
        val spreadVersion: Int,
        val pageCount: Int,
        val publicationDate: String,
        val coverImageUrl: String?,
        val largestFrontPage: ProvisionalImage?,
        val payload: String,
        val smallestFrontPage: ProvisionalImage?,
        val replaceList: List<ProvisionalReplace>?,
        val newBadgeDays: Int,
        var canThisReplaceAnExistingCatalog: Boolean,
        val formattedPublicationDate: String,
        val title: String?
    ) : Serializable {
        var showNewBadge: Boolean = false
        var formattedPublicationDateDetailed: String? = null
        var frontPages: List<ProvisionalSectionFrontPage> = emptyList()

        override fun equals(other: Any?) = other is ProvisionalItem && other.payload == payload

        override fun hashCode() = payload.hashCode()
    }
}
