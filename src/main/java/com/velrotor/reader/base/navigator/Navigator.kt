package com.velrotor.reader.base.navigator

import android.content.Context
import android.content.Intent
import com.velrotor.reader.ArticleContentActivity
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.tracking.PublicationTrackingSource
import com.velrotor.reader.base.utils.ArticleDataHolder
import dk.velrotor.live_feed.tabbaritem.LiveFeedDetailActivity

/**
 * Opens the reader's screens.
 */
class Navigator(private val context: Context) {
    /**
     * Opens an issue in the page viewer; the intent carries the issue and where to open it.
     */
    fun startCatalogActivity(intent: Intent) {
        context.startActivity(intent.setClass(context, SpreadActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun openStartArticle(catalog: Catalog, source: PublicationTrackingSource) {
        openArticle(catalog, null, source)
    }

    /**
     * Opens an article of an issue in the article reader; without one its first article.
     */
    fun openArticle(catalog: Catalog, articleRefId: String?, source: PublicationTrackingSource) {
        ArticleDataHolder.getInstance().setCatalog(catalog)
        context.startActivity(
            Intent(context, ArticleContentActivity::class.java)
                .putExtra("extra_customer", catalog.customer)
                .putExtra("extra_folder", catalog.folderId)
                .putExtra("extra_catalog_id", catalog.catalogId)
                .putExtra("extra_article_ref", articleRefId)
                .putExtra("tracking_source", source.toExtra())
                .putExtra("publication_tracking_source", source.toExtra())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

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
