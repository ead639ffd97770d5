package com.velrotor.reader.base.network.repository

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.network.api.ContentApi
import java.io.IOException

/**
 * The range of publication dates of titles, for date pickers: (earliest, latest), yyyy-MM-dd; both
 * empty when the server can't be reached or refuses, which the pickers take as no range yet.
 */
class GetDatesFromTitles {
    fun getDates(titles: List<String>, appResources: AppResources): Pair<String, String> =
        try {
            ContentApi(appResources).getDates(titles)
        } catch (e: IOException) {
            Pair("", "")
        }
}
