package com.velrotor.reader.base

import android.content.Context

/**
 * The app's resources, looked up through the application context.
 */
class AppResources(private val context: Context) {
    private val resources get() = context.resources

    fun getString(id: Int): String = resources.getString(id)

    fun getFormattedString(id: Int, vararg args: Any): String = resources.getString(id, *args)

    fun getStringArray(id: Int): Array<String> = resources.getStringArray(id)

    fun getBoolean(id: Int): Boolean = resources.getBoolean(id)

    fun getIdentifier(name: String, type: String, packageName: String): Int =
        resources.getIdentifier(name, type, packageName)
}
