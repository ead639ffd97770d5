/*
 * Static access by key to the default shared preferences, the same store AppPrefs uses; nothing is
 * cached, and each call looks the store up again.
 */
package com.velrotor.reader.base.preferences;

import androidx.preference.PreferenceManager;
import android.content.SharedPreferences;

import com.velrotor.reader.base.ContextHolder;

/**
 * The reader's general settings, in the default shared preferences that the settings screen writes.
 */
public final class ReaderPreferenceUtilities {
    private ReaderPreferenceUtilities() {}

    /**
     * Needs ContextHolder to hold a context before the first call.
     */
    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(ContextHolder.getInstance().getContext());
    }

    public static int getInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    /**
     * The default comes back whenever the key is missing, so a null default yields null, which
     * AutoDelete handles with a null check.
     */
    public static String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }
}
