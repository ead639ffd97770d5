package com.velrotor.reader.base.network.repository

import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.network.api.ContentApi

/**
 * The kiosk's issues, from the content server. Without a date the newest issues are asked for.
 */
class KioskRepository(private val contentApi: ContentApi) {
    suspend fun getProvisional(titles: Array<String>, date: String? = null, count: Int = 1, token: String? = null): ProvisionalKt =
        contentApi.getProvisional(titles, date ?: "tomorrow", count, token)

    /** One issue, by its customer and catalog number. */
    suspend fun loadProvisional(customer: String, catalog: Int): ProvisionalKt = contentApi.getProvisional(customer, catalog)

    /** The titles' issues of a date. */
    suspend fun loadProvisionalByTitles(titles: Array<String>, date: String): ProvisionalKt = getProvisional(titles, date)

    suspend fun getRelated(
        catalogIds: Array<String>, payloads: Array<String?>, tag: String?, category: String?, sortOrder: String?,
        count: Int, dateFilter: String?
    ): ProvisionalKt? = contentApi.getRelated(catalogIds, payloads, tag, category, sortOrder, count, dateFilter)
}
