/*
 * Answers resource, asset, color, package and version lookups from one context, reading
 * context.resources afresh on every call. The user-agent string combines the app label, the
 * version name and the Android release.
 */
package com.velrotor.reader.base

import android.content.Context
import android.content.res.AssetManager
import android.content.res.Resources
import android.graphics.drawable.Drawable

/**
 * The app's resources, looked up through the application context.
 */
class AppResources(private val context: Context) {
    /**
     * A getter rather than a stored value, so each call hands out the context's current Resources.
     */
    private val resources get() = context.resources

    fun getString(id: Int): String = resources.getString(id)

    /**
     * Same result as the vararg getString below; both format the arguments into the string
     * resource.
     */
    fun getFormattedString(id: Int, vararg args: Any): String = resources.getString(id, *args)

    fun getString(id: Int, vararg args: Any): String = resources.getString(id, *args)

    fun getResourceEntryName(id: Int): String = resources.getResourceEntryName(id)

    fun isMobileEdition(): Boolean = resources.getBoolean(com.velrotor.reader.R.bool.mobile_edition)

    /**
     * The string, or the default where the app has none under that id.
     */
    fun getStringOrDefault(id: Int, default: String): String =
        try {
            resources.getString(id)
        } catch (e: Resources.NotFoundException) {
            default
        }

    fun getAssets(): AssetManager = context.assets

    fun getDimension(id: Int): Float = resources.getDimension(id)

    fun getInteger(id: Int): Int = resources.getInteger(id)

    fun getColor(id: Int): Int = context.getColor(id)

    fun getPackageName(): String = context.packageName

    fun getText(id: Int): CharSequence = resources.getText(id)

    fun getDrawable(id: Int): Drawable? = context.getDrawable(id)

    fun getStringArray(id: Int): Array<String> = resources.getStringArray(id)

    fun getBoolean(id: Int): Boolean = resources.getBoolean(id)

    fun getVersionCode(): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toInt()

    /**
     * The app's name and version, as the servers and trackers see it.
     */
    fun getUserAgent(): String {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // Gives a string of the form label/versionName (Android release); a null versionName shows
        // up as null in the text.
        return "${context.applicationInfo.loadLabel(context.packageManager)}/${info.versionName} (Android ${android.os.Build.VERSION.RELEASE})"
    }

    fun getIdentifier(name: String, type: String, packageName: String): Int =
        resources.getIdentifier(name, type, packageName)
}
