package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Mobile Ads (not served by any registry): a banner request fills with a plain
 * placeholder view, a native template request is answered with no fill.
 */
public final class AdManagerAdRequest {
    private final Map<String, String> targeting;

    private AdManagerAdRequest(Map<String, String> targeting) {
        this.targeting = targeting;
    }

    public static final class Builder {
        private final Map<String, String> targeting = new HashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            targeting.put(key, value);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(new HashMap<>(targeting));
        }
    }
}
