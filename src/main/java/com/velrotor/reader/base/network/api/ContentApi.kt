/*
 * Each request starts from a URL template in the string resources, has the app-wide placeholders
 * filled by URLHelper.addDefaults, then has its own placeholders replaced with URL-encoded values
 * before build() yields the final URL. fetch sends a GET with the shared OkHttp client and parses
 * the body with Moshi into the requested class; a non-success status or a null parse becomes an
 * IOException. The suspend methods move this blocking work onto Dispatchers.IO, while getDates
 * runs on the caller's thread.
 */
package com.velrotor.reader.base.network.api

import android.net.Uri
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.R
import com.velrotor.reader.base.model.ArchiveTeaserJson
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.model.json.ArchiveSearchResult
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.utils.Replace
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * The content server: issues by title and date or by catalog, related issues, the dates of titles
 * and the issues of years ago, by the URL templates in the resources.
 */
class ContentApi(private val appResources: AppResources) {
    private val client = OkHttpClient()
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    private fun template(id: Int) = URLHelper.addDefaults(Replace.`in`(appResources.getString(id)))

    /**
     * The titles are joined by commas and encoded as one value, so the commas are escaped too: ["a
     * b", "c"] becomes "a%20b%2Cc".
     */
    private fun titles(titles: Array<String>) = Uri.encode(titles.joinToString(","))

    suspend fun getProvisional(customer: String, catalog: Int): ProvisionalKt = withContext(Dispatchers.IO) {
        get(template(R.string.url_provisional_catalog).replace("CUSTOMER", Uri.encode(customer)).replace("CATALOG", catalog).build())
    }

    /**
     * A null token goes into the URL as an empty value.
     */
    suspend fun getProvisional(titles: Array<String>, date: String, count: Int, token: String?): ProvisionalKt = withContext(Dispatchers.IO) {
        get(template(R.string.url_provisional).replace("TITLES", titles(titles)).replace("DATE", Uri.encode(date))
            .replace("COUNT", count).replace("TOKEN", Uri.encode(token ?: "")).build())
    }

    suspend fun getArchiveTeasers(platform: String, titles: String, years: String, deviationDays: String): ArchiveTeaserJson =
        withContext(Dispatchers.IO) {
            fetch(template(R.string.url_archive_teasers).replace("PLATFORM", platform).replace("TITLES", Uri.encode(titles))
                .replace("YEARS", Uri.encode(years)).replace("DEVIATION", Uri.encode(deviationDays)).build(), ArchiveTeaserJson::class.java)
        }

    /**
     * Null payloads are dropped before joining, so ["x", null, "y"] sends "x%2Cy"; each null
     * filter goes in as an empty value.
     */
    suspend fun getRelated(
        catalogIds: Array<String>, payloads: Array<String?>, tag: String?, category: String?, sortOrder: String?,
        count: Int, dateFilter: String?
    ): ProvisionalKt = withContext(Dispatchers.IO) {
        get(template(R.string.url_related).replace("TITLES", titles(catalogIds))
            .replace("PAYLOADS", Uri.encode(payloads.filterNotNull().joinToString(",")))
            .replace("TAG", Uri.encode(tag ?: "")).replace("CATEGORY", Uri.encode(category ?: ""))
            .replace("SORT", Uri.encode(sortOrder ?: "")).replace("COUNT", count)
            .replace("DATE_FILTER", Uri.encode(dateFilter ?: "")).build())
    }

    /**
     * The earliest and the latest publication date (yyyy-MM-dd) of the titles; blocks.
     */
    fun getDates(titles: List<String>): Pair<String, String> {
        // Blocks the calling thread; an HTTP error or an empty answer is thrown as an IOException,
        // which GetDatesFromTitles turns into a pair of empty strings.
        val dates = fetch(template(R.string.url_dates).replace("TITLES", titles(titles.toTypedArray())).build(), Dates::class.java)
        return Pair(dates.earliest, dates.latest)
    }

    suspend fun search(url: String): ArchiveSearchResult = withContext(Dispatchers.IO) { fetch(url, ArchiveSearchResult::class.java) }

    class Dates(val earliest: String, val latest: String)

    private fun get(url: String): ProvisionalKt = fetch(url, ProvisionalKt::class.java)

    /**
     * use closes the response on every path, including the throws inside it, and the body is
     * streamed straight into the Moshi adapter for the given class.
     */
    private fun <T> fetch(url: String, type: Class<T>): T =
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            moshi.adapter(type).fromJson(response.body!!.source()) ?: throw IOException("Empty answer for $url")
        }
}
