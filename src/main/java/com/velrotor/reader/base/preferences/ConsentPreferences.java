/*
 * Write-only access to the stored consent in its own preferences file; each getInstance call wraps
 * the context from ContextHolder, and the setters apply their writes asynchronously.
 */
package com.velrotor.reader.base.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrotor.reader.base.ContextHolder;

/**
 * The consent the user gave: its text, groups, links and date.
 */
public class ConsentPreferences extends Preferences {
    /**
     * Field initializers run after super(...), so the file the superclass opened is already set
     * when this reads it.
     */
    private final SharedPreferences preferences = getSharedPreferences();

    private ConsentPreferences(Context context) {
        super(context, "consent_preferences");
    }

    public static ConsentPreferences getInstance() {
        return new ConsentPreferences(ContextHolder.getInstance().getContext());
    }

    public void setConsentText(String value) { preferences.edit().putString("consent_text", value).apply(); }
    public void setConsentGroups(String value) { preferences.edit().putString("consent_groups", value).apply(); }
    public void setConsentLinks(String value) { preferences.edit().putString("consent_links", value).apply(); }
    public void setConsentDate(String value) { preferences.edit().putString("consent_date", value).apply(); }
}
