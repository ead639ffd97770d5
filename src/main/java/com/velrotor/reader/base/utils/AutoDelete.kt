package com.velrotor.reader.base.utils

import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import org.threeten.bp.LocalDate

/**
 * Deletes the stored issues published more days ago than the "auto_delete" setting gives; a
 * setting that is no number of days deletes nothing.
 */
class AutoDelete : Runnable {
    override fun run() {
        val days = ReaderPreferenceUtilities.getString("auto_delete", null)?.toLongOrNull() ?: return
        val oldest = LocalDate.now().minusDays(days).toString()
        synchronized(AutoDelete::class.java) {
            DatabaseHelper.getDatabaseHelper().getCatalogs(null, null, null)
                .filter { it.publicationDate < oldest }
                .forEach { DownloadManager().deleteCatalog(it) }
        }
    }
}
