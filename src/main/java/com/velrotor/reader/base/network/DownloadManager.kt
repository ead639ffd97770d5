package com.velrotor.reader.base.network

import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.R
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.Replace
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * Stores issues on the device: fetches an issue's pages with the secret its access check handed
 * out, and keeps its state in the database.
 */
class DownloadManager {
    class DownloadInfo(val status: Int)

    private val client = OkHttpClient()
    private val database get() = DatabaseHelper.getDatabaseHelper()

    fun getDownloadInfo(customer: String, catalog: Int): DownloadInfo? =
        database.getStatus(customer, catalog).takeIf { it >= 0 }?.let { DownloadInfo(it) }

    fun isDownloading(provisional: ProvisionalItem): Boolean =
        database.getStatus(provisional.customer, provisional.catalog).let { it == DatabaseHelper.PENDING || it == DatabaseHelper.RUNNING }

    /**
     * Downloads the issue's pages; true when the issue is stored. Without a granted access check the
     * server refuses and nothing is stored.
     */
    fun download(provisional: ProvisionalItem, showNotification: Boolean, openWhenDone: Boolean): Boolean {
        val context = ContextHolder.getInstance().getContext()
        val folder = File(context.filesDir, "catalogs/${provisional.customer}/${provisional.catalog}")
        fun catalog(pageCount: Int, downloaded: Boolean) = Catalog(
            provisional.customer, provisional.catalog, provisional.title, provisional.publicationDate,
            "${provisional.title} ${provisional.formattedPublicationDate}", provisional.spreadVersion, pageCount,
            folder.path, downloaded
        )
        database.saveCatalog(catalog(provisional.pageCount, false), DatabaseHelper.RUNNING)
        return try {
            val secret = AuthenticateManager.AuthenticateSecretCache.getSecret(provisional.catalog.toString()) ?: ""
            val url = URLHelper.from(Replace.`in`(ContextHolder.getInstance().appResources.getString(R.string.url_download)))
                .replace("CUSTOMER", provisional.customer).replace("CATALOG", provisional.catalog)
                .replace("SECRET", android.net.Uri.encode(secret)).build()
            val pages = JSONObject(fetch(url).toString(Charsets.UTF_8)).getJSONArray("pages")
            folder.mkdirs()
            for (i in 0 until pages.length()) {
                val page = pages.getJSONObject(i)
                File(folder, "page-${page.getInt("number")}.png").writeBytes(fetch(page.getString("image")))
            }
            database.saveCatalog(catalog(pages.length(), true), DatabaseHelper.DOWNLOADED)
            true
        } catch (e: IOException) {
            Logging.error(this, "Download of ${provisional.payload} failed: ${e.message}")
            database.deleteCatalog(provisional.customer, provisional.catalog)
            false
        }
    }

    /**
     * Downloads a newer version of an issue; the caller removes the issues it replaces.
     */
    fun downloadAndReplace(provisional: ProvisionalItem, showNotification: Boolean, openWhenDone: Boolean, replace: Boolean): Boolean =
        download(provisional, showNotification, openWhenDone)

    fun deleteCatalog(catalog: Catalog): Boolean {
        database.deleteCatalog(catalog.customer, catalog.catalogNumber)
        return File(catalog.folder ?: return true).deleteRecursively()
    }

    private fun fetch(url: String): ByteArray =
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            response.body!!.bytes()
        }
}
