/*
 * Looks up a font resource by name in the app's package at runtime and sets it as a TextView's
 * typeface, logging any failure instead of letting it propagate.
 */
package com.velrotor.reader.base.view.fonts

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.utils.Logging

class LocalFonts {
    /**
     * Sets the font resource named [localFontName] on [title]; failures are logged.
     */
    fun applyLocalFont(context: Context?, localFontName: String, title: TextView) {
        try {
            val appResources: AppResources = ContextHolder.getInstance().getAppResources()

            // A null context makes the !! throw, which the catch below logs, so the title keeps
            // the typeface it had.
            val font: Typeface? = ResourcesCompat.getFont(
                context!!,
                appResources.getIdentifier(localFontName, "font", context.packageName)
            )
            title.typeface = font
        } catch (e: Exception) {
            Logging.error(
                this,
                "Parsing local font error in LocalFonts class: " + e.message
            )
        }
    }
}
