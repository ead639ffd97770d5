/*
 * Loads only custom-template ads, each by its own HTTP request on a new thread. The native ad
 * options are dropped here, while the real loader applies them, for example to return image URLs
 * instead of loaded images.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for Google Mobile Ads (not served by any registry): a banner request fills with a plain
 * placeholder view, a custom-template request is filled from the ad server in the string
 * "gma_ad_url" (no fill without one). The ad server gets the unit, the template and the request's
 * targeting as query parameters and answers the template's assets as JSON ({"images": {name: url},
 * "texts": {name: text}, "click": url}), or 204 for no fill. Callbacks come on the main thread.
 */
public final class AdLoader {
    private final Context context;
    private final String adUnitId;
    private final String templateId;
    private final NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loaded;
    private final AdListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private AdLoader(Builder builder) {
        context = builder.context.getApplicationContext();
        adUnitId = builder.adUnitId;
        templateId = builder.templateId;
        loaded = builder.loaded;
        listener = builder.listener;
    }

    public void loadAd(AdManagerAdRequest request) {
        int id = context.getResources().getIdentifier("gma_ad_url", "string", context.getPackageName());
        String server = id == 0 ? "" : context.getString(id);
        if (loaded == null || server.isEmpty()) {
            fail(AdRequest.ERROR_CODE_NO_FILL, "No fill");
            return;
        }
        Uri.Builder url = Uri.parse(server).buildUpon().appendQueryParameter("unit", adUnitId)
                .appendQueryParameter("template", templateId);
        for (Bundle values : new Bundle[] {request.getCustomTargeting(), request.getNetworkExtrasBundle(AdMobAdapter.class)}) {
            for (String key : values.keySet()) {
                url.appendQueryParameter(key, values.getString(key));
            }
        }
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url.build().toString()).openConnection();
                if (connection.getResponseCode() != 200) {
                    fail(AdRequest.ERROR_CODE_NO_FILL, "No fill");
                    return;
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    in.transferTo(body);
                    TemplateAd ad = new TemplateAd(context, new JSONObject(body.toString("UTF-8")));
                    main.post(() -> {
                        loaded.onCustomTemplateAdLoaded(ad);
                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                    });
                }
            } catch (IOException e) {
                fail(AdRequest.ERROR_CODE_NETWORK_ERROR, String.valueOf(e.getMessage()));
            } catch (JSONException e) {
                fail(AdRequest.ERROR_CODE_INTERNAL_ERROR, String.valueOf(e.getMessage()));
            }
        }).start();
    }

    private void fail(int code, String message) {
        if (listener != null) {
            main.post(() -> listener.onAdFailedToLoad(new LoadAdError(code, message)));
        }
    }

    /** A custom-template ad with the assets the ad server answered. */
    private static final class TemplateAd implements NativeCustomTemplateAd {
        private final Context context;
        private final JSONObject assets;

        TemplateAd(Context context, JSONObject assets) {
            this.context = context;
            this.assets = assets;
        }

        @Override
        public NativeAd.Image getImage(String assetName) {
            JSONObject images = assets.optJSONObject("images");
            String url = images == null ? "" : images.optString(assetName);
            if (url.isEmpty()) {
                return null;
            }
            return new NativeAd.Image() {
                @Override
                public Uri getUri() {
                    return Uri.parse(url);
                }
            };
        }

        @Override
        public CharSequence getText(String assetName) {
            JSONObject texts = assets.optJSONObject("texts");
            return texts == null || !texts.has(assetName) ? null : texts.optString(assetName);
        }

        /** Opens the ad's landing page. */
        @Override
        public void performClick(String assetName) {
            String click = assets.optString("click");
            if (!click.isEmpty()) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(click)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

        /**
         * Empty, so no impression is counted anywhere; the real SDK reports the impression to its
         * ad server.
         */
        @Override
        public void recordImpression() {
        }
    }

    public static final class Builder {
        private final Context context;
        private final String adUnitId;
        private String templateId;
        private NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loaded;
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        /**
         * The clicked listener is not kept, so it never hears of a click, whereas the real SDK
         * calls it when the ad is clicked; performClick here opens the click URL itself.
         */
        public Builder forCustomTemplateAd(String templateId, NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loaded,
                NativeCustomTemplateAd.OnCustomClickListener clicked) {
            this.templateId = templateId;
            this.loaded = loaded;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
