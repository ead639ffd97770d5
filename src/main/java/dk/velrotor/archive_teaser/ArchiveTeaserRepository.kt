/*
 * Fetches archive teasers from the content API, passing the fixed first argument "android"
 * followed by the caller's titles, years and deviation days as strings.
 */
package dk.velrotor.archive_teaser

import com.velrotor.reader.base.model.ArchiveTeaserJson
import com.velrotor.reader.base.network.api.ContentApi

class ArchiveTeaserRepository(private val contentApi: ContentApi) {

    suspend fun fetchTeasers(titles: String, years: String, deviationDays: String): ArchiveTeaserJson {
        return contentApi.getArchiveTeasers("android", titles, years, deviationDays)
    }
}
