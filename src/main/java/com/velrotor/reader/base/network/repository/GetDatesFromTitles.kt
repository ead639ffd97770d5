package com.velrotor.reader.base.network.repository

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.network.api.ContentApi

/**
 * The range of publication dates of titles, for date pickers: (earliest, latest), yyyy-MM-dd.
 */
class GetDatesFromTitles {
    fun getDates(titles: List<String>, appResources: AppResources): Pair<String, String> =
        ContentApi(appResources).getDates(titles)
}
