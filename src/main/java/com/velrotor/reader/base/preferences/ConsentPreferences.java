package com.velrotor.reader.base.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrotor.reader.base.ContextHolder;

/**
 * The consent the user gave: its text, groups, links and date.
 */
public class ConsentPreferences {
    private final SharedPreferences preferences;

    private ConsentPreferences(Context context) {
        preferences = context.getSharedPreferences("consent_preferences", Context.MODE_PRIVATE);
    }

    public static ConsentPreferences getInstance() {
        return new ConsentPreferences(ContextHolder.getInstance().getContext());
    }

    public void setConsentText(String value) { preferences.edit().putString("consent_text", value).apply(); }
    public void setConsentGroups(String value) { preferences.edit().putString("consent_groups", value).apply(); }
    public void setConsentLinks(String value) { preferences.edit().putString("consent_links", value).apply(); }
    public void setConsentDate(String value) { preferences.edit().putString("consent_date", value).apply(); }
}
