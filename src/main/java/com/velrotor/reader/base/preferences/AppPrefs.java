package com.velrotor.reader.base.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrotor.reader.base.ContextHolder;

/**
 * The app's settings and what the user agreed to.
 */
public class AppPrefs extends Preferences {
    private final SharedPreferences preferences = getSharedPreferences();

    private AppPrefs(Context context) {
        super(context, "app_prefs");
    }

    public static AppPrefs getInstance() {
        return new AppPrefs(ContextHolder.getInstance().getContext());
    }

    public boolean getShowOnboarding() { return preferences.getBoolean("show_onboarding", true); }
    public void setShowOnboarding(boolean value) { preferences.edit().putBoolean("show_onboarding", value).apply(); }
    public int getOnboardingVersion() { return preferences.getInt("onboarding_version", 0); }
    public void setOnboardingVersion(int value) { preferences.edit().putInt("onboarding_version", value).apply(); }
    public boolean isAlwaysDownloadOnMobile() { return preferences.getBoolean("always_download_on_mobile", false); }
    public void setAlwaysDownloadOnMobile(boolean value) { preferences.edit().putBoolean("always_download_on_mobile", value).apply(); }
    public boolean isMobileDownloadAllowed() { return preferences.getBoolean("mobile_download_allowed", true); }
    public boolean isPersonalisedAdsEnabled() { return preferences.getBoolean("personalised_ads", false); }
    public int getSavedVersionCode() { return preferences.getInt("saved_version_code", 0); }
    public void setConsentGiven(boolean value) { preferences.edit().putBoolean("consent_given", value).apply(); }
    public void setTrackingEnabled(boolean value) { preferences.edit().putBoolean("tracking_enabled", value).apply(); }
    public String getAccessConfirmedUser() { return preferences.getString("access_confirmed_user", null); }
    public void setAccessConfirmedUser(String value) { preferences.edit().putString("access_confirmed_user", value).apply(); }
}
