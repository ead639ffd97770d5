package dk.velrotor.live_feed

import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.tracking.TrackingUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Opens a feed entry: in the detail screen it becomes the current page, elsewhere the detail
 * screen opens on it. The validated way first checks that the entry's page can be reached.
 */
class LiveFeedHelper(private val listener: Listener, private val navigator: Navigator) {
    interface Listener {
        fun onPositionChanged(position: Int)
    }

    fun openRss(
        rss: FullRSS, position: Int, validate: Boolean, fromPush: Boolean, source: String,
        items: ArrayList<FullRSS>, inDetail: Boolean
    ) {
        if (inDetail) {
            listener.onPositionChanged(position)
        } else {
            navigator.showLiveFeed(items, position, validate)
        }
    }

    suspend fun openRssValidated(
        rss: FullRSS, position: Int, fromPush: Boolean, source: String, items: ArrayList<FullRSS>, inDetail: Boolean
    ) {
        val reachable = withContext(Dispatchers.IO) {
            runCatching {
                OkHttpClient().newCall(Request.Builder().url(rss.link).head().build()).execute().use { it.isSuccessful }
            }.getOrDefault(false)
        }
        if (reachable) {
            openRss(rss, position, true, fromPush, source, items, inDetail)
        }
    }
}
