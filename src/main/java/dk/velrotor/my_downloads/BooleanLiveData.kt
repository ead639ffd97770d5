/*
 * Wraps one boolean preference key as LiveData, which listens for preference changes only while it
 * has active observers.
 */
package dk.velrotor.my_downloads

import android.content.SharedPreferences
import androidx.lifecycle.LiveData

/**
 * A boolean preference as LiveData: the stored value, then each change while observed.
 */
fun booleanLiveData(preferences: SharedPreferences, key: String, default: Boolean): LiveData<Boolean> =
    object : LiveData<Boolean>() {
        private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changed ->
            if (changed == key) value = preferences.getBoolean(key, default)
        }

        // Re-read on each activation, because changes made while inactive were not heard.
        override fun onActive() {
            value = preferences.getBoolean(key, default)
            preferences.registerOnSharedPreferenceChangeListener(listener)
        }

        override fun onInactive() {
            preferences.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }
