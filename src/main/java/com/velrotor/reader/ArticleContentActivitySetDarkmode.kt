/*
 * Turns forced dark rendering of the activity's web view on or off, always on the main dispatcher.
 */
package com.velrotor.reader

import android.os.Build
import android.webkit.WebSettings
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.velrotor.reader.base.utils.L
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ArticleContentActivity.setDarkmode(darkmodeActivated: Boolean) {
    withContext(Dispatchers.Main) {
        try {
            // API 29 and newer set the platform setting directly; older versions use the compat
            // library, and only when the FORCE_DARK feature is supported, otherwise nothing
            // changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (darkmodeActivated == false) {
                    // If webView is null here, the safe calls skip the assignment silently.
                    webView?.settings?.forceDark = WebSettings.FORCE_DARK_OFF
                } else {
                    webView?.settings?.forceDark = WebSettings.FORCE_DARK_ON
                }
            } else {
                if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
                    if (darkmodeActivated == false) {
                        // Here a null webView makes the non-null assertion throw, which the catch
                        // below turns into a log line.
                        WebSettingsCompat.setForceDark(webView?.settings!!, WebSettingsCompat.FORCE_DARK_OFF)
                    } else {
                        WebSettingsCompat.setForceDark(webView?.settings!!, WebSettingsCompat.FORCE_DARK_ON)
                    }
                }
            }

        } catch (e: Exception) {
            // Failures are only logged, so the dark setting may stay as it was.
            L.f("Article view", "Article view - setDarkmode - Exception: " + e?.message)
        }
    }
}
