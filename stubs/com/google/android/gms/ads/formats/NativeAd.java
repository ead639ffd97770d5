package com.google.android.gms.ads.formats;

import android.net.Uri;

/**
 * Stand-in for Google Mobile Ads (not served by any registry): a banner request fills with a plain
 * placeholder view, a native template request is answered with no fill.
 */
public final class NativeAd {
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
