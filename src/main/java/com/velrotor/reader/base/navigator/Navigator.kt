package com.velrotor.reader.base.navigator

import android.content.Context
import android.content.Intent
import com.velrotor.reader.base.model.FullRSS
import dk.velrotor.live_feed.tabbaritem.LiveFeedDetailActivity

/**
 * Opens the reader's screens.
 */
class Navigator(private val context: Context) {
    fun showLiveFeed(items: ArrayList<FullRSS>, position: Int, validate: Boolean) {
        context.startActivity(
            Intent(context, LiveFeedDetailActivity::class.java)
                .putExtra("extra_rss_list", items)
                .putExtra("position_livefeed_clicked", position)
                .putExtra("livefeed_should_validate", validate)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
