package com.velrotor.reader.utilities

import android.content.Context
import android.content.Intent
import android.net.Uri

object ApplicationUtility {
    /**
     * Opens the app with the given id, or its store page when it is not installed.
     */
    @JvmStatic
    fun openApplication(context: Context, applicationId: String) {
        val intent = context.packageManager.getLaunchIntentForPackage(applicationId)
            ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$applicationId"))
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
