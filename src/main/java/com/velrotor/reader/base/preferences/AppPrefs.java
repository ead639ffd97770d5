/*
 * Typed getters and setters over fixed keys of the default shared preferences, the store the
 * settings screen writes, so a toggle changed there is read back here. Each getInstance call
 * builds a new wrapper from the context in ContextHolder; since the values live in the preference
 * store, all wrappers see the same data. Setters use apply, which updates the in-memory values at
 * once and writes to disk in the background.
 */
package com.velrotor.reader.base.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.velrotor.reader.base.ContextHolder;

/**
 * The app's settings and what the user agreed to, in the default shared preferences, where the
 * settings screen keeps them.
 */
public class AppPrefs extends Preferences {
    private final SharedPreferences preferences;

    private AppPrefs(Context context) {
        super(context, "app_prefs");
        // Every accessor below uses this default store, not the app_prefs file that the superclass
        // opens.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static AppPrefs getInstance() {
        return new AppPrefs(ContextHolder.getInstance().getContext());
    }

    public boolean getShowOnboarding() { return preferences.getBoolean("show_onboarding", true); }
    public void setShowOnboarding(boolean value) { preferences.edit().putBoolean("show_onboarding", value).apply(); }
    public int getOnboardingVersion() { return preferences.getInt("onboarding_version", 0); }
    public void setOnboardingVersion(int value) { preferences.edit().putInt("onboarding_version", value).apply(); }
    public boolean isAlwaysDownloadOnMobile() { return preferences.getBoolean("download_on_mobile_network", false); }
    public void setAlwaysDownloadOnMobile(boolean value) { preferences.edit().putBoolean("download_on_mobile_network", value).apply(); }
    public boolean isMobileDownloadAllowed() { return preferences.getBoolean("see_mobile_network_dialog", true); }
    public boolean isPersonalisedAdsEnabled() { return preferences.getBoolean("personalised_ads", false); }
    public int getSavedVersionCode() { return preferences.getInt("saved_version_code", 0); }
    public void setConsentGiven(boolean value) { preferences.edit().putBoolean("consent_given", value).apply(); }
    /**
     * This key is the one isGoogleAnalyticsEnabled reads and TrackingUtilities checks before
     * passing any event on; it reads as false until written.
     */
    public void setTrackingEnabled(boolean value) { preferences.edit().putBoolean("com.velrotor.reader.google_analytics_enabled", value).apply(); }
    public boolean isGoogleAnalyticsEnabled() { return preferences.getBoolean("com.velrotor.reader.google_analytics_enabled", false); }
    public String getAccessConfirmedUser() { return preferences.getString("access_confirmed_user", null); }
    public void setAccessConfirmedUser(String value) { preferences.edit().putString("access_confirmed_user", value).apply(); }
}
