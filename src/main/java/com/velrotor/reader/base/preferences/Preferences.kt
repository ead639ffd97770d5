/*
 * Subclasses name their own private file, and preference() gives them property delegates over its
 * string values.
 */
package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A preferences file whose values are properties: null removes the key, and a missing key reads
 * as the default.
 */
open class Preferences(context: Context, name: String) {
    protected val sharedPreferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun preference(key: String, default: String): ReadWriteProperty<Any?, String?> =
        object : ReadWriteProperty<Any?, String?> {
            override fun getValue(thisRef: Any?, property: KProperty<*>): String? =
                sharedPreferences.getString(key, default)

            override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
                // Removing instead of storing null means the next read falls back to the default:
                // set to null, then read, and the default comes back.
                if (value == null) {
                    sharedPreferences.edit().remove(key).apply()
                } else {
                    sharedPreferences.edit().putString(key, value).apply()
                }
            }
        }
}
