package com.velrotor.reader.base.utils.notification

import androidx.core.app.NotificationManagerCompat
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.Catalog

object NotificationHelper {
    /** The notifications of the stored issues: none are left when no issue is. */
    @JvmStatic
    fun updateNotifications(catalogs: List<Catalog>) {
        if (catalogs.isEmpty()) {
            NotificationManagerCompat.from(ContextHolder.getInstance().getContext()).cancelAll()
        }
    }
}
