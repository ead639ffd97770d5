package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Mobile Ads (not served by any registry): a banner request fills with a plain
 * placeholder view, a custom-template request is filled from the ad server in the string
 * "gma_ad_url" (no fill without one). The request keeps its targeting and its network extras.
 */
public final class AdManagerAdRequest extends AdRequest {
    private final Bundle targeting;
    private final Map<Class<?>, Bundle> extras;

    private AdManagerAdRequest(Bundle targeting, Map<Class<?>, Bundle> extras) {
        this.targeting = targeting;
        this.extras = extras;
    }

    public Bundle getCustomTargeting() {
        return targeting;
    }

    /** The extras for an ad network adapter; empty when none were added. */
    public Bundle getNetworkExtrasBundle(Class<?> adapter) {
        Bundle values = extras.get(adapter);
        return values == null ? new Bundle() : values;
    }

    public static final class Builder {
        private final Bundle targeting = new Bundle();
        private final Map<Class<?>, Bundle> extras = new HashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            targeting.putString(key, value);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            this.extras.put(adapter, extras);
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(new Bundle(targeting), new HashMap<>(extras));
        }
    }
}
