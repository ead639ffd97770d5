/*
 * String values of the signed-in user, kept in the user_preferences file; each getInstance call
 * builds a new wrapper over it from the ContextHolder context.
 */
package com.velrotor.reader.base.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrotor.reader.base.ContextHolder;

/**
 * The signed-in user's data.
 */
public class UserPreferences extends Preferences {
    private final SharedPreferences preferences = getSharedPreferences();

    private UserPreferences(Context context) {
        super(context, "user_preferences");
    }

    public static UserPreferences getInstance() {
        return new UserPreferences(ContextHolder.getInstance().getContext());
    }

    /**
     * A missing key reads as an empty string, so callers test isEmpty rather than null.
     */
    private String get(String key) {
        return preferences.getString(key, "");
    }

    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getUserName() { return get("user_name"); }
    public void setUserName(String value) { put("user_name", value); }
    public String getUserPassword() { return get("user_password"); }
    public void setUserPassword(String value) { put("user_password", value); }
    public String getCustomerNumber() { return get("customer_number"); }
    public String getVoucher() { return get("voucher"); }
    public void setCustomerNumber(String value) { put("customer_number", value); }
    public String getUserId() { return get("user_id"); }
    /**
     * Logged in means a non-empty stored user id; an empty id counts as logged out.
     */
    public boolean isLoggedIn() { return !getUserId().isEmpty(); }
    /** An id of this installation, made on first use. */
    public String getDeviceId() {
        // apply updates the in-memory value at once, so the second get returns the new id, and
        // later calls find it and return the same one.
        if (get("device_id").isEmpty()) put("device_id", java.util.UUID.randomUUID().toString());
        return get("device_id");
    }
    public void setUserId(String value) { put("user_id", value); }
    public void setVoucher(String value) { put("voucher", value); }
    public void setLastUserId(String value) { put("last_user_id", value); }
    public String getLocalShelf() { return get("local_shelf"); }
}
