/*
 * Decides how to open a catalog for a provisional item. It can show the stored copy, offer a
 * replacement or a newer version, or download the catalog first, taking the network type and the
 * mobile-data preferences into account. Entry goes through openProvisionalOrDownload, either
 * directly or after openCustomerCatalogOrDownload fetches the item. That method checks the local
 * database and branches to the dialog, network and download steps. The dialog helper passed in is
 * kept in a shared field for the length of that call, and every prompt is reached only from within
 * it. Downloads authenticate first, then fetch, then reload the catalog from the database and
 * route to the catalog screen, the start article or a given article through the navigator.
 */
package com.velrotor.reader.base.modules.managers

import android.content.Intent
import android.net.ConnectivityManager
import android.widget.Toast
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.R
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.model.ProvisionalReplace
import com.velrotor.reader.base.model.SearchResultSet
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.tracking.PublicationTrackingSource
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.NetworksUtility
import com.velrotor.reader.mvvm.core.ActionDialogResponse
import com.velrotor.reader.mvvm.core.ActionThreeDialogResponse
import com.velrotor.reader.mvvm.core.DialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

class OpenCatalogHelper(
    private val appResources: AppResources,
    private val navigator: Navigator,
    private val appPrefs: AppPrefs,
    private val contentApi: ContentApi,
    private val authenticateManager: AuthenticateManager,
) {
    /**
     * Created on first use, so constructing this helper touches neither the database nor the
     * download layer until a catalog is actually opened.
     */
    private val databaseHelper: DatabaseHelper by lazy { DatabaseHelper.getDatabaseHelper() }
    private val downloadManager: DownloadManager by lazy { DownloadManager() }
    /**
     * Set at the start of openProvisionalOrDownload and cleared at its end. Every dialog step
     * reads it. When it is null no dialog is shown, and the response-handling methods fall through
     * to their logging branch with a null response.
     */
    private var dialogHelper: DialogHelper? = null

    /**
     * Switches to the main dispatcher before writing the field, so each write to it is made on the
     * main thread.
     */
    private suspend fun setDialogHelper(helper: DialogHelper?) = withContext(Dispatchers.Main) {
        dialogHelper = helper
    }

    /**
     * True only when download info exists, its status is anything other than 200, and the download
     * manager still reports the item as downloading. Missing info or a null status gives false.
     */
    private fun isDownloadPending(provisional: ProvisionalItem) =
        downloadManager.getDownloadInfo(provisional.customer, provisional.catalog)?.status?.let { status ->
            status != 200 && downloadManager.isDownloading(provisional)
        } ?: false

    /**
     * Logs the current status before testing it. With no download info for this customer and
     * catalog it returns false without logging.
     */
    private fun isDownloadActive(provisional: ProvisionalItem): Boolean {
        return downloadManager.getDownloadInfo(provisional.customer, provisional.catalog)?.let { info ->
            Logging.debug(this@OpenCatalogHelper, "Download status is: ${info.status}")
            val downloadStatus = info.status
            // Status codes of a download that is still under way
            downloadStatus == 192 || downloadStatus == 190
        } ?: false
    }

    /**
     * A stored spread version of 0 or less never counts as outdated. Example: stored 3 and
     * provisional 4 gives true; stored 4 and provisional 4 gives false; stored 0 and provisional 5
     * gives false.
     */
    private fun isSpreadVersionOutdated(catalog: Catalog, provisional: ProvisionalItem): Boolean {
        return catalog.spreadVersion.let { spreadVersion ->
            spreadVersion > 0 && spreadVersion < provisional.spreadVersion
        }
    }

    /**
     * Fetches the provisional entry for this customer and catalog number and hands its first item
     * on. runCatching wraps only the network call, so a failed request opens nothing and throws
     * nothing, and a response without items opens nothing either.
     */
    suspend fun openCustomerCatalogOrDownload(
        customer: String,
        catalog: Int,
        dialogHelper: DialogHelper?,
        page: Int = 0,
        articleRefID: String? = null,
        searchResultSet: SearchResultSet? = null,
        publicationTrackingSource: PublicationTrackingSource
    ) {
        // Catalog from customer and not downloaded
        // Download catalog and open
        runCatching { contentApi.getProvisional(customer, catalog) }
            .getOrNull()?.provisionalItems?.firstOrNull()?.let { provisional ->
                openProvisionalOrDownload(
                    provisional = provisional,
                    dialogHelper = dialogHelper,
                    page = page,
                    articleRefID = articleRefID,
                    searchResultSet = searchResultSet,
                    publicationTrackingSource = publicationTrackingSource
                )
            }
    }

    /**
     * Authenticates, downloads, then opens the freshly stored catalog. The article reference is
     * stored on the authenticate manager before the access check, as an empty string when null,
     * and the publication date is passed as a string key.
     */
    private suspend fun startDownload(
        provisional: ProvisionalItem,
        page: Int,
        articleRefID: String?,
        searchResultSet: SearchResultSet?,
        publicationTrackingSource: PublicationTrackingSource
    ) {
        try {
                val catalogNumber = provisional.catalog
                val customerName = provisional.customer
                val keyAndVersion = "${provisional.publicationDate}"
                authenticateManager.run {
                    setArticleRefId(articleRefID ?: "")
                    authenticate(customerName, catalogNumber, null, keyAndVersion)
                }

                // On success the catalog is read back from the database rather than built from the
                // provisional item. If no row is found, nothing opens and no message is shown.
                if (downloadManager.download(provisional, false, true)) {
                    databaseHelper.getCatalog(
                        provisional.customer,
                        provisional.catalog
                    )?.also {
                        // Routing order: a search result set wins over any article reference. Then
                        // a blank reference opens the catalog screen, the marker string opens the
                        // start article, and any other value is treated as an article id. In the
                        // search branch page is not passed, so openCatalog uses its default of 0.
                        if (searchResultSet != null) {
                            openCatalog(
                                publicationTrackingSource = publicationTrackingSource,
                                catalog = it,
                                provisional = provisional,
                                searchResultSet = searchResultSet,
                            )
                        } else if (articleRefID.isNullOrBlank()) {
                            openCatalogActivity(
                                catalog = it,
                                provisionalItem = provisional,
                                page = page,
                                searchResultSet = null,
                                publicationTrackingSource = publicationTrackingSource
                            )
                        } else if (articleRefID == "startArticleActivity") {
                            openStartArticle(it, publicationTrackingSource)
                        } else {
                            openArticle(it, articleRefID, publicationTrackingSource)
                        }
                    }
                } else {
                    // Toasts must be shown from the main thread, so this switches there; every
                    // caller in this class reaches this method on the IO dispatcher.
                    withContext(Dispatchers.Main) {
                        val context =ContextHolder.getInstance().context
                        Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show()
                    }
                }

        } catch (t: Exception) {
            // Every exception stops here, so callers never see a failed authentication or
            // download. Cancellations are swallowed without being logged; all others are logged at
            // debug level.
            if (t !is CancellationException) {
                Logging.debug(this, "${t.message}")
            }
        }
    }

    /**
     * Opens a catalog the caller already holds. The catalog is read again from the database by
     * customer and id, so the intent carries the stored record; if that lookup finds nothing, the
     * value put under the catalog key is null.
     */
    fun openCatalog(
        publicationTrackingSource: PublicationTrackingSource,
        catalog: Catalog,
        provisional: ProvisionalItem? = null,
        page: Int = 0,
        searchResultSet: SearchResultSet? = null
    ) {
        val catalogWithArticleData =
            databaseHelper.getCatalog(catalog.customer, catalog.catalogId)

        Intent().apply {
            putExtra("com.velrotor.reader.catalog", catalogWithArticleData)
            provisional?.let { putExtra("com.velrotor.reader.provisional", it) }
            // A page of 0 or below leaves the page extra out entirely.
            if (page > 0) {
                putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", page)
            }
            if (searchResultSet != null) {
                putExtra(
                    "com.velrotor.reader.search_result_set",
                    searchResultSet
                )
            }
            putExtra("publication_tracking_source", publicationTrackingSource.toExtra())
        }.apply {
            navigator.startCatalogActivity(this)
        }
    }

    /**
     * Runs on the IO dispatcher and picks exactly one path, in this order. A downloaded catalog
     * opens, possibly through the new-version prompt. Otherwise a replacement offer is shown.
     * Otherwise a stored catalog with a download under way is opened as it is. Everything else
     * goes to the network checks.
     */
    suspend fun openProvisionalOrDownload(
        publicationTrackingSource: PublicationTrackingSource,
        provisional: ProvisionalItem,
        dialogHelper: DialogHelper?,
                                          page: Int = 0,
                                          articleRefID: String? = null,
                                          searchResultSet: SearchResultSet? = null,

    ) = withContext(Dispatchers.IO) {
        // Must run before any branch so that the prompts below find the helper. It is reset to
        // null only after the chosen path returns, which includes the wait for any dialog answer.
        setDialogHelper(dialogHelper)
        val catalog = databaseHelper.getCatalog(provisional.customer, provisional.catalog)
        when {
            catalog != null && catalog.isDownloaded ->
                openCatalogForProvisional(catalog, provisional, page, articleRefID , searchResultSet,  publicationTrackingSource)
            // Checked before active downloads, so an item flagged as a replacement prompts even
            // when its own catalog row exists but is not fully downloaded.
            provisional.canThisReplaceAnExistingCatalog ->
                showReplaceDialog(provisional, page, articleRefID, searchResultSet, publicationTrackingSource)
            // Here the catalog row exists but is not downloaded. While its download is still under
            // way, the stored copy is opened and no new download is started.
            catalog != null && isDownloadActive(provisional) -> {
                when {
                    articleRefID.isNullOrBlank() -> openCatalogActivity(catalog, provisional, page, searchResultSet, publicationTrackingSource)
                    articleRefID == "startArticleActivity" -> openStartArticle(catalog,publicationTrackingSource)
                    else -> openArticle(catalog, articleRefID, publicationTrackingSource)
                }
            }
            else -> {
                openWithNetworkCheck(provisional, catalog, page, articleRefID, searchResultSet, publicationTrackingSource)
            }
        }
        setDialogHelper(null)

    }

    /**
     * Example paths: on mobile data the account settings decide. On any other connected network a
     * download starts or a pending one is opened. Offline with a stored row, the catalog opens
     * without page or provisional data. Offline with nothing stored, the no-network message
     * appears.
     */
    private suspend fun openWithNetworkCheck(
        provisional: ProvisionalItem,
        catalog: Catalog?,
        page: Int,
        articleRefID: String?,
        searchResultSet: SearchResultSet?,
        publicationTrackingSource: PublicationTrackingSource
    ) {
        val isConnected: Boolean = NetworksUtility.isConnected()
        when {
            // Only the mobile network type goes through the preference checks. Every other
            // connected type downloads without asking.
            isConnected -> when (NetworksUtility.getNetworkType()) {
                ConnectivityManager.TYPE_MOBILE -> openByAccountType(
                    provisional,
                    page,
                    articleRefID,
                    searchResultSet,
                    publicationTrackingSource
                )
                else -> openOrStartDownload(
                    provisional,
                    page,
                    articleRefID,
                    searchResultSet,
                    publicationTrackingSource
                )
            }
            catalog != null -> openCatalog(publicationTrackingSource, catalog)
            else -> showNoNetworkAvailable()
        }
    }

    /**
     * The catalog row is looked up again here. With a pending download it opens straight away;
     * otherwise the stored copy is deleted before a fresh download. The elvis branch runs only
     * when no row exists, because also returns the non-null catalog.
     */
    private suspend fun openOrStartDownload(
        provisional: ProvisionalItem,
        page: Int,
        articleRefID: String?,
        searchResultSet: SearchResultSet?,
        publicationTrackingSource: PublicationTrackingSource
    ) {
        databaseHelper.getCatalog(provisional.customer, provisional.catalog)?.also {
            when {
                isDownloadPending(provisional) ->
                    openCatalog(publicationTrackingSource, it, provisional, searchResultSet = searchResultSet)
                else -> {
                    logIfNotStored(it)
                    startDownload(provisional, page, articleRefID, searchResultSet, publicationTrackingSource)
                }
            }
        } ?: startDownload(provisional, page, articleRefID, searchResultSet, publicationTrackingSource)
    }

    /**
     * Reached only on mobile data, from openWithNetworkCheck.
     */
    private suspend fun openByAccountType(
        provisional: ProvisionalItem,
        page: Int,
        articleRefID: String?,
        searchResultSet: SearchResultSet?,
        publicationTrackingSource: PublicationTrackingSource
    ) = when {
        // The "always download" setting skips any prompt. Otherwise the download is asked for, or
        // refused with an error where mobile downloads are not allowed.
        appPrefs.isAlwaysDownloadOnMobile() ->
            startDownload(provisional, page, articleRefID, searchResultSet, publicationTrackingSource)
        else ->
            showDownloadPromptOrError(provisional, page, articleRefID, searchResultSet, publicationTrackingSource)
    }

    /**
     * Deletes the stored catalog through the download manager. An error with the catalog's
     * formatted title is logged only when that delete returns false.
     */
    private fun logIfNotStored(catalog: Catalog) {
        if (!downloadManager.deleteCatalog(catalog)) {
            Logging.error(this, appResources.getFormattedString(R.string.storage_items_path_context_var, catalog.formattedTitle))
        }
    }

    /**
     * Shows the dialog on the main dispatcher. With no helper set, nothing is shown and the
     * download simply does not happen.
     */
    private suspend fun showNoNetworkAvailable() = withContext(Dispatchers.Main) {
        dialogHelper?.showMessageDialog(R.string.download_failed, R.string.internet_unavailable)
    }

    /**
     * The new-version prompt is shown only when the stored spread version is older and the
     * resource flag enables it. Otherwise the article reference picks the target, and a search
     * result set is just passed along to the catalog screen.
     */
    private suspend fun openCatalogForProvisional(
        catalog: Catalog,
        provisional: ProvisionalItem,
        page: Int,
        articleRefID: String?,
        searchResultSet: SearchResultSet?,
        publicationTrackingSource: PublicationTrackingSource
    ) = when {
        isSpreadVersionOutdated(catalog, provisional) && appResources.getBoolean(R.bool.show_spreadVersion_popup) ->
            showNewVersionAvailableDialog(catalog, provisional, page, articleRefID, null, publicationTrackingSource)
        articleRefID.isNullOrBlank() ->
            openCatalogActivity(catalog, provisional, page, searchResultSet, publicationTrackingSource)
        articleRefID == "startArticleActivity" ->
            openStartArticle(catalog, publicationTrackingSource)
        else ->
            openArticle(catalog, articleRefID, publicationTrackingSource)
    }

    /**
     * The replace offer reuses the new-version strings. The first action starts the replace. The
     * second action or cancel opens the catalog being replaced. A null response, as when no helper
     * is set, is only logged.
     */
    private suspend fun showReplaceDialog(
        provisional: ProvisionalItem,
        page: Int,
        articleRefID: String?,
        searchResultSet: SearchResultSet?,
        publicationTrackingSource: PublicationTrackingSource
    ) {
        when (val response = dialogHelper?.showActionDialog(
            R.string.catalog_new_version_available_title,
            R.string.new_version_available,
            R.string.download_new_version,
            R.string.read_old_version
        )) {
            ActionDialogResponse.ActionOne -> startReplaceProcess(provisional)
            ActionDialogResponse.ActionTwo,
            ActionDialogResponse.CancelAction ->
                openReplaceTarget(provisional, page, articleRefID, searchResultSet, publicationTrackingSource)
            else -> L.error("OpenCatalogHelper", "ActionDialogResponse: $response")
        }
    }
    /**
     * Opens the first entry of the replace list that has a database row. Entries without a row are
     * skipped, and a null or empty list, or one with no stored entries, opens nothing.
     */
    private fun openReplaceTarget(
        provisional: ProvisionalItem,
        page: Int,
        articleRefID: String?,
        searchResultSet: SearchResultSet?,
        publicationTrackingSource: PublicationTrackingSource
    ) {
        provisional.replaceList?.forEach { replace ->
            databaseHelper.getCatalog(replace.customerName, replace.catalogNumber)?.also {
                when {
                    articleRefID.isNullOrBlank() ->
                        openCatalogActivity(it, provisional, page, searchResultSet, publicationTrackingSource)
                    articleRefID == "startArticleActivity" -> openStartArticle(it, publicationTrackingSource)
                    else -> openArticle(it, articleRefID, publicationTrackingSource)
                }
                // This is a non-local return: it leaves openReplaceTarget, not just the lambda, so
                // at most one catalog is opened.
                return
            }
        }
    }

    private fun openStartArticle(catalog: Catalog, publicationTrackingSource: PublicationTrackingSource) {
        navigator.openStartArticle(catalog, publicationTrackingSource)
    }

    /**
     * A null article id is passed to the navigator unchanged.
     */
    private fun openArticle(catalog: Catalog, articleRefID: String?, publicationTrackingSource: PublicationTrackingSource) {
        navigator.openArticle(catalog, articleRefID, publicationTrackingSource)
    }

    /**
     * Builds the same extras as openCatalog, but uses the given catalog object directly instead of
     * reading it again, and always includes the provisional item.
     */
    private fun openCatalogActivity(
        catalog: Catalog,
        provisionalItem: ProvisionalItem,
        page: Int,
        searchResultSet: SearchResultSet?,
        publicationTrackingSource: PublicationTrackingSource
    ) {
            Intent().apply {
                putExtra("com.velrotor.reader.catalog", catalog)
                putExtra("com.velrotor.reader.provisional", provisionalItem)
                if (page > 0) {
                    putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", page)
                }
                if (searchResultSet != null) {
                    putExtra("com.velrotor.reader.search_result_set", searchResultSet)
                }
                putExtra("publication_tracking_source", publicationTrackingSource.toExtra())
            }
                .apply { navigator.startCatalogActivity(this) }
    }


    /**
     * Offers the newer spread version of an already downloaded catalog. The second action or
     * cancel keeps the old copy and routes by article reference. Any other response, including
     * null, is only logged.
     */
    private suspend fun showNewVersionAvailableDialog(
        catalog: Catalog,
        provisional: ProvisionalItem,
        page: Int,
        articleRefID: String?,
        searchResultSet: SearchResultSet?,
        publicationTrackingSource: PublicationTrackingSource
    ) {
        when (val response = dialogHelper?.showActionDialog(R.string.catalog_new_version_available_title, R.string.new_version_available, R.string.download_new_version, R.string.read_old_version)) {
            ActionDialogResponse.ActionOne -> {
                // Choosing the new version clears the badge, deletes the stored copy and downloads
                // the new one.
                provisional.showNewBadge = false
                logIfNotStored(catalog)
                startDownload(provisional, page, articleRefID, searchResultSet, publicationTrackingSource)
            }
            ActionDialogResponse.ActionTwo,
            ActionDialogResponse.CancelAction ->
                when {
                    articleRefID.isNullOrBlank() -> openCatalogActivity(catalog, provisional, page,searchResultSet, publicationTrackingSource)
                    articleRefID == "startArticleActivity" -> openStartArticle(catalog, publicationTrackingSource)
                    else -> openArticle(catalog, articleRefID, publicationTrackingSource)
                }

            else -> L.error("OpenCatalogHelper", "ActionDialogResponse: $response")
        }
    }

    /**
     * Reached only when always-download is off. With mobile downloads allowed the user is asked;
     * otherwise only an error message is shown and nothing downloads.
     */
    private suspend fun showDownloadPromptOrError(
        provisional: ProvisionalItem,
        page: Int,
        articleRefID: String?,
        searchResultSet: SearchResultSet?,
        publicationTrackingSource: PublicationTrackingSource
    ) = when {
        appPrefs.isMobileDownloadAllowed() ->
            showDownloadOnMobileNetworkDialog(provisional, page, articleRefID, searchResultSet, publicationTrackingSource)
        else -> showErrorDialog()
    }

    /**
     * Each download choice runs on the IO dispatcher. The neutral choice saves the always-download
     * preference first, so later mobile opens skip this prompt through openByAccountType. The
     * negative choice and cancel do nothing.
     */
    private suspend fun showDownloadOnMobileNetworkDialog(
        provisional: ProvisionalItem,
        page: Int,
        articleRefID: String?,
        searchResultSet: SearchResultSet?,
        publicationTrackingSource: PublicationTrackingSource
    ) {
        when (val response = dialogHelper?.showThreeActionDialog(
            R.string.mobile_network_alert_dialog_title,
            R.string.mobile_network_alert_dialog_message,
            R.string.mobile_network_question_always_download,
            R.string.download,
            R.string.cancel
        )) {
            ActionThreeDialogResponse.ActionPositive -> withContext(Dispatchers.IO) {
                startDownload(provisional, page, articleRefID, searchResultSet, publicationTrackingSource)
            }
            ActionThreeDialogResponse.CancelAction ->
                Unit
            ActionThreeDialogResponse.ActionNeutral -> {
                appPrefs.setAlwaysDownloadOnMobile(true)
                withContext(Dispatchers.IO) {
                    startDownload(provisional, page, articleRefID, searchResultSet, publicationTrackingSource)
                }
            }
            ActionThreeDialogResponse.ActionNegative ->
                Unit
            else -> L.error("OpenCatalogHelper", "ActionThreeDialogResponse: $response")
        }
    }

    /**
     * Runs on the caller's dispatcher. Nothing is shown when no helper is set.
     */
    private suspend fun showErrorDialog() {
        dialogHelper?.showMessageDialog(R.string.catalog_error_title, R.string.catalog_error_message)
    }

    /**
     * Reached from the first action of the replace prompt. It neither opens the new catalog nor
     * shows a result message.
     */
    private suspend fun startReplaceProcess(provisionalItem: ProvisionalItem) {
        withContext(Dispatchers.IO) {
            // Replaced catalogs are deleted only after a granted access check and a successful
            // download and replace. The flag is cleared either way, so the replace offer is not
            // shown again for this item.
            val granted = runCatching {
                authenticateManager.authenticate(provisionalItem.customer, provisionalItem.catalog, null, provisionalItem.publicationDate)
            }.isSuccess
            if (granted && downloadManager.downloadAndReplace(provisionalItem, false, true, true)) {
                removeReplaceCatalogs(provisionalItem.replaceList)
            }
            provisionalItem.canThisReplaceAnExistingCatalog = false
        }
    }

    /**
     * Catalogs missing from the database are skipped, and the return value of each delete is not
     * checked.
     */
    private fun removeReplaceCatalogs(replaceList: List<ProvisionalReplace>?) {
        replaceList?.forEach { replace ->
            databaseHelper.getCatalog(replace.customerName, replace.catalogNumber)?.also {
                downloadManager.deleteCatalog(it)
            }
        }
    }



    companion object
}
