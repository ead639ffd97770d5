package com.velrotor.reader.utilities

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velrotor.reader.base.ContextHolder
import java.io.File
import java.io.IOException

/**
 * Moves the files of one folder into another, telling through the
 * "com.velrotor.reader.file.moved.action" broadcast how many of how many have moved.
 */
class RenameAndMoveFiles {
    var isSuccessful = false
        private set

    @Throws(IOException::class)
    fun move(from: File, to: File) {
        val files = from.walkTopDown().filter { it.isFile }.toList()
        files.forEachIndexed { index, file ->
            val target = to.resolve(file.relativeTo(from))
            target.parentFile?.mkdirs()
            if (!file.renameTo(target)) {
                file.copyTo(target, overwrite = true)
                if (!file.delete()) throw IOException("Cannot remove $file")
            }
            LocalBroadcastManager.getInstance(ContextHolder.getInstance().getContext()).sendBroadcast(
                Intent("com.velrotor.reader.file.moved.action")
                    .putExtra("com.velrotor.areader.moved_files", (index + 1).toLong())
                    .putExtra("com.velrotor.areader.total_files", files.size.toLong())
            )
        }
        isSuccessful = true
    }
}
