/*
 * download saves a RUNNING row and fetches a JSON answer from a URL built from a resource
 * template, the customer, the catalog and the cached secret. It writes every listed page image
 * into the issue's folder, updating the row and broadcasting progress, then stores the article
 * engine's page and the parsed articles and marks the row DOWNLOADED. An IOException deletes the
 * row and the folder instead, and both outcomes end with a status broadcast and the downloaded
 * broadcast. The other methods read statuses from the same rows or remove a stored issue.
 */
package com.velrotor.reader.base.network

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.R
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.velrotor.reader.base.model.AbstractCatalogData
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.model.templatepackage.TemplatePackage
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.Replace
import com.velrotor.reader.base.utils.storage.Storage
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException

/**
 * Stores issues on the device: fetches an issue's pages, articles and article-engine page with the
 * secret its access check handed out into the storage, keeps its state in the database and tells the screens how it goes through
 * local broadcasts.
 */
class DownloadManager {
    class DownloadInfo(val status: Int)

    private val client = OkHttpClient()
    /**
     * Built from a plain Moshi, so articles are read without any custom adapter factories.
     */
    private val articlesAdapter = Moshi.Builder().build().adapter<List<Article>>(Types.newParameterizedType(List::class.java, Article::class.java))
    private val database get() = DatabaseHelper.getDatabaseHelper()

    /** The broadcast sent when a download has ended. */
    fun getDownloadedAction(): String = "com.velrotor.reader.action.CATALOG_DOWNLOADED"

    /**
     * A negative status is treated as no entry and gives null; any other value is wrapped, e.g. a
     * stored RUNNING gives DownloadInfo(RUNNING).
     */
    fun getDownloadInfo(customer: String, catalog: Int): DownloadInfo? =
        database.getStatus(customer, catalog).takeIf { it >= 0 }?.let { DownloadInfo(it) }

    /** Whether a download is using the network now. */
    fun isNetworkAvailable(): Boolean =
        database.getCatalogs(null, null, null).any { it.status == DatabaseHelper.PENDING || it.status == DatabaseHelper.RUNNING }

    /**
     * Only PENDING and RUNNING count; a finished or missing entry gives false.
     */
    fun isDownloading(provisional: ProvisionalItem): Boolean =
        database.getStatus(provisional.customer, provisional.catalog).let { it == DatabaseHelper.PENDING || it == DatabaseHelper.RUNNING }

    /**
     * Downloads the issue's pages; true when the issue is stored. Without a granted access check the
     * server refuses and nothing is stored.
     */
    fun download(provisional: ProvisionalItem, showNotification: Boolean, openWhenDone: Boolean): Boolean {
        // Relative path of the issue's files, e.g. "catalogs/abc/42/"; it is also saved in the
        // catalog row, which deleteCatalog uses later.
        val storagePath = "catalogs/${provisional.customer}/${provisional.catalog}/"
        val folder = Storage.getInstance().getFile(storagePath)
        // Builds the row from the provisional item plus the given status and counts, saves it and
        // returns it. Only DOWNLOADED marks it complete, and the narrated count sums over the
        // articles, e.g. 1 + 3 = 4.
        fun save(status: Int, pageCount: Int, pagesDownloaded: Int, articles: List<Article> = emptyList()) = Catalog(
            provisional.catalog, provisional.customer, provisional.folderId.toString(), pageCount, provisional.spreadVersion,
            status, pagesDownloaded, articles.size, provisional.frontPages.size, provisional.title, provisional.publicationDate,
            status == DatabaseHelper.DOWNLOADED, false, storagePath, AbstractCatalogData.PartialContent.Full.name,
            articles.sumOf { it.narratedArticles.size }
        ).also { database.saveCatalog(it) }
        // Saved before any request so that isDownloading and getDownloadInfo already see RUNNING;
        // the page count is the provisional one until the server's list replaces it.
        save(DatabaseHelper.RUNNING, provisional.pageCount, 0)
        sendStatus(provisional, running = true, complete = false)
        // fetch also throws IOException for a non-success HTTP code, so such answers take the
        // cleanup branch too.
        val stored = try {
            val secret = AuthenticateManager.AuthenticateSecretCache.getSecret(provisional.catalog.toString()) ?: ""
            // The secret is URI-encoded before it goes into the URL, so characters such as & or /
            // stay part of its value.
            val url = URLHelper.addDefaults(Replace.`in`(ContextHolder.getInstance().appResources.getString(R.string.url_download)))
                .replace("CUSTOMER", provisional.customer).replace("CATALOG", provisional.catalog)
                .replace("SECRET", android.net.Uri.encode(secret)).build()
            val answer = JSONObject(fetch(url).toString(Charsets.UTF_8))
            val pages = answer.getJSONArray("pages")
            folder.mkdirs()
            for (i in 0 until pages.length()) {
                val page = pages.getJSONObject(i)
                // Named after the page's own number, not the loop index: number 3 gives
                // page-3.png.
                folder.resolve("page-${page.getInt("number")}.png").writeBytes(fetch(page.getString("image")))
                // Progress after each page: with 10 pages, the third one leaves pagesDownloaded at
                // 3 of 10.
                save(DatabaseHelper.RUNNING, pages.length(), i + 1)
                send(Intent("com.velrotor.reader.action.PAGE_DOWNLOADED").putExtra("customer", provisional.customer)
                    .putExtra("catalog", provisional.catalog).putExtra("pages_downloaded", i + 1)
                    .putExtra("pages_total", pages.length()).putExtra("success", true))
            }
            // The article engine's page and the articles it shows
            Storage.getInstance().getFile("templates_${provisional.customer}_${provisional.folderId}.html").writeBytes(fetch(answer.getString("template")))
            // The package name is the template file name without .html; optString does not throw
            // when the version is missing.
            database.saveTemplatePackage(TemplatePackage(provisional.customer, "templates_${provisional.customer}_${provisional.folderId}",
                answer.optString("template_version"), answer.getString("template")))
            val articles = articlesAdapter.fromJson(answer.getJSONArray("articles").toString())!!
            // The final row marks the issue DOWNLOADED with all pages and is then saved together
            // with its articles.
            database.saveArticles(save(DatabaseHelper.DOWNLOADED, pages.length(), pages.length(), articles), articles)
            true
        } catch (e: IOException) {
            Logging.error(this, "Download of ${provisional.payload} failed: ${e.message}")
            // Removes the row and then the folder, so pages already written are deleted too.
            database.deleteCatalog(provisional.customer, provisional.catalog)
            folder.deleteRecursively()
            false
        }
        // Sent on both outcomes; download_complete mirrors the result.
        sendStatus(provisional, running = false, complete = stored)
        // The general downloaded broadcast also goes out after a failure.
        send(Intent(getDownloadedAction()))
        return stored
    }

    /** Downloads a stored issue again, for the files it misses. */
    fun download(catalog: Catalog): Boolean = download(ProvisionalItem(
        catalog.customer, catalog.catalogId, catalog.folderId.toLong(), catalog.spreadVersion, catalog.pageCount,
        catalog.publicationDate, null, null, "${catalog.customer}/${catalog.catalogId}", null, null, 0, false, "", catalog.title
    ), false, false)

    /**
     * Downloads a newer version of an issue; the caller removes the issues it replaces.
     */
    fun downloadAndReplace(provisional: ProvisionalItem, showNotification: Boolean, openWhenDone: Boolean, replace: Boolean): Boolean =
        download(provisional, showNotification, openWhenDone)

    fun deleteCatalog(catalog: Catalog): Boolean {
        database.deleteCatalog(catalog.customer, catalog.catalogId)
        // The result reflects only the file deletion, not the database call.
        return Storage.getInstance().getFile(catalog.storagePath).deleteRecursively()
    }

    private fun sendStatus(provisional: ProvisionalItem, running: Boolean, complete: Boolean) =
        send(Intent("com.velrotor.reader.action.DOWNLOAD_STATUS").putExtra("customer", provisional.customer)
            .putExtra("catalog", provisional.catalog).putExtra("download_running", running).putExtra("download_complete", complete))

    private fun send(intent: Intent) {
        // Local broadcasts reach only receivers in this process.
        LocalBroadcastManager.getInstance(ContextHolder.getInstance().getContext()).sendBroadcast(intent)
    }

    /**
     * A blocking call, so it must run off the main thread; use closes the response whatever
     * happens.
     */
    private fun fetch(url: String): ByteArray =
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            response.body!!.bytes()
        }
}
