package com.velrotor.reader.base.utils.storage

import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import android.os.StatFs
import java.io.File

/**
 * Where the reader keeps the issues' files: the app's folder on the device's storage or on its SD
 * card, as the "storage_location" setting picks it. Paths are relative to that folder.
 */
class Storage private constructor(private val directory: File?) {
    fun getFile(path: String?): File = File(directory, path ?: "")

    fun exists(path: String?): Boolean = getFile(path).exists()

    /** The folder, or a folder in it; null where the storage is absent. */
    fun getDirectory(path: String?): File? = directory?.let { if (path == null) it else File(it, path) }

    /** The app's folders on the device's storage ([0]) and on its SD card ([1]), where present. */
    val storageDirs: Array<File?>
        get() = ContextHolder.getInstance().getContext().getExternalFilesDirs(null)

    companion object {
        @JvmStatic
        fun getAvailableBytes(statFs: StatFs): Long = statFs.availableBytes

        fun getInstance(): Storage = getStorage(ReaderPreferenceUtilities.getString("storage_location", "EXTERNAL"))

        fun getStorage(location: String): Storage {
            val dirs = ContextHolder.getInstance().getContext().getExternalFilesDirs(null)
            return Storage(if (location == "SD_CARD" && dirs.size > 1) dirs[1] else dirs.firstOrNull())
        }
    }
}
