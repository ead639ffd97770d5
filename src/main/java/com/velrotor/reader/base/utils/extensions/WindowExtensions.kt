package com.velrotor.reader.base.utils.extensions

import android.app.Activity
import android.view.WindowManager

/**
 * Shows the system bars again, which the full-screen readers hide.
 */
fun applyWindowSettings(activity: Activity) {
    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
}
