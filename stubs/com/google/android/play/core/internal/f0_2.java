package com.google.android.play.core.internal;

/**
 * Stand-in for Google Play Core (not served by any registry), as the app's split-install port uses it.
 */
public final class f0_2<T> implements h0_2<T>, d0_2<T> {
    private static final Object UNSET = new Object();
    private h0_2<T> provider;
    private volatile Object value = UNSET;

    private f0_2(h0_2<T> provider) {
        this.provider = provider;
    }

    /** A provider that makes its value once and then hands out the same one. */
    public static <T> h0_2<T> b(h0_2<T> provider) {
        return provider instanceof f0_2 ? provider : new f0_2<>(provider);
    }

    /** A lazy value made on first use. */
    @SuppressWarnings("unchecked")
    public static <T> d0_2<T> a(h0_2<T> provider) {
        return provider instanceof d0_2 ? (d0_2<T>) provider : new f0_2<>(provider);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T zza() {
        Object result = value;
        if (result == UNSET) {
            synchronized (this) {
                result = value;
                if (result == UNSET) {
                    result = provider.zza();
                    value = result;
                    provider = null;
                }
            }
        }
        return (T) result;
    }
}
