package com.google.android.play.core.internal;

/**
 * Stand-in for Google Play Core (not served by any registry), as the app's split-install port uses it.
 */
public interface h0_2<T> {
    T zza();
}
