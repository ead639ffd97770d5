package com.velrotor.reader.base.utils.storage

import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import java.io.File

/**
 * Where the reader keeps the issues' files: the app's folder on the device's storage or on its SD
 * card, as the "storage_location" setting picks it. Paths are relative to that folder.
 */
class Storage private constructor(private val directory: File?) {
    fun getFile(path: String?): File = File(directory, path ?: "")

    fun exists(path: String?): Boolean = getFile(path).exists()

    companion object {
        fun getInstance(): Storage = getStorage(ReaderPreferenceUtilities.getString("storage_location", "EXTERNAL"))

        fun getStorage(location: String): Storage {
            val dirs = ContextHolder.getInstance().getContext().getExternalFilesDirs(null)
            return Storage(if (location == "SD_CARD" && dirs.size > 1) dirs[1] else dirs.firstOrNull())
        }
    }
}
