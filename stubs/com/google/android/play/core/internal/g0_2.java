package com.google.android.play.core.internal;

/**
 * Stand-in for Google Play Core (not served by any registry), as the app's split-install port uses it.
 */
public final class g0_2 {
    private g0_2() {}

    public static <T> T a(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static void b(Object value, Class<?> type) {
        if (value == null) {
            throw new IllegalStateException(type.getCanonicalName() + " must be set");
        }
    }
}
