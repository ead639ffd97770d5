package com.velrotor.reader.base.navigator

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.velrotor.reader.base.BaseKtActivity
import android.content.Intent
import com.velrotor.reader.ArticleContentActivity
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.tracking.PublicationTrackingSource
import com.velrotor.reader.base.utils.ArticleDataHolder
import com.velrotor.reader.base.utils.UserConfig
import dk.velrotor.search.SearchModule
import dk.velrotor.live_feed.tabbaritem.LiveFeedDetailActivity

/**
 * Opens the reader's screens.
 */
class Navigator(private val context: Context) {
    private var lastCatalogIntent: Intent? = null

    /** Opens the issue last shown in the viewer at a page; nothing before one was shown. */
    fun openPage(page: Int) {
        lastCatalogIntent?.let { startCatalogActivity(Intent(it).putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", page)) }
    }

    /**
     * Opens the kiosk of the title (or of the picked region) at the page with the search module,
     * which searches for the query.
     */
    fun showSearch(query: String, title: String?) {
        SearchModule.pendingQuery = query
        screen?.openSection("kiosk", mapOf("title" to (title ?: UserConfig.getDefaultTitles().first()), "goto" to "search"))
    }

    /** The last screen of the app that was created or came to the front. */
    private var screen: BaseKtActivity? = null

    init {
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = remember(activity)
            override fun onActivityResumed(activity: Activity) = remember(activity)
            override fun onActivityDestroyed(activity: Activity) {
                if (screen == activity) screen = null
            }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            private fun remember(activity: Activity) {
                (activity as? BaseKtActivity)?.let { screen = it }
            }
        })
    }

    /**
     * Opens an issue in the page viewer; the intent carries the issue and where to open it.
     */
    fun startCatalogActivity(intent: Intent) {
        lastCatalogIntent = Intent(intent)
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
