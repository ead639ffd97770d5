/*
 * Builds native custom template ad views and runs their ad requests. createNativeAdView inflates
 * the layout and wires click and swipe handling. It then picks an ad unit with pickAdUnitId, adds
 * targeting from addCustomTargeting and starts loading. When the ad arrives, the view shows an
 * image, a remote page or inline markup, in that order of preference. A failed load, or an ad with
 * none of these, broadcasts a local REMOVE_SPREAD intent carrying the spread. Links inside the
 * markup open in another app through launchViewIntent.
 */
package com.velrotor.reader.dfp;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.velrotor.reader.Application;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Spread;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DfpNativeAdHelper {
    /**
     * Callbacks for performing customer defined logic on Ad events
     */
    public interface AdListener {
        void onAdFinishedLoading(NativeCustomTemplateAd ad);
        void onAdClicked();
    }

    public static final String TAG = DfpNativeAdHelper.class.getSimpleName();

    /**
     * Walks R.array.b in step with R.array.a and returns the id of the first match. Example: pages
     * {5, -1} and ids {A, B}: pages 4 and 5 get A, a left page of -2 skips 5 and gets B, and pages
     * 8 and 9 match nothing. Those get A or B at random, since Math.random() stays below 1 and the
     * index below the array length.
     */
    public String pickAdUnitId(Spread spread) {
        String[] adIds = Application.getInstance().getStringArray(R.array.a);
        int[] adPages = Application.getInstance().getIntArray(R.array.b);
        for (int i = 0; i < adPages.length; i++) {
            if (spread.pages.left == adPages[i] || spread.pages.right == adPages[i]) {
                // Left hand or right hand page specific interstitial
                return adIds[i];
            } else if ((spread.pages.left < -1) && (adPages[i] == -1)) {
                // If left hand is set to < -1 e.g. Inserat the catch-all page -1 interstitial
                return adIds[i];
            }
        }
        // Non page specific interstitial
        if (adPages.length > 0) {
            // Pick random interstitialId from list of custom non page specific ids
            return adIds[(int) (Math.random() * adPages.length)];
        } else {
            // No interstitialId
            return "";
        }
    }

    /**
     * Example: customer "news" and folder "7" build the key "news/7"; if it sits at index 2 of
     * R.array.c, the value at index 2 of R.array.d is returned, and an unknown key gives an empty
     * string.
     */
    public String getCustomTargetingValue(String targeting, String folderId) {
        String hit = targeting + "/" + folderId;

        String[] customTargetings = Application.getInstance().getStringArray(R.array.c);
        String[] customTargetingValues = Application.getInstance().getStringArray(R.array.d);

        int i = 0;
        for (String customTargeting: customTargetings) {
            if (hit.equals(customTargeting)) {
                return customTargetingValues[i];
            }
            i++;
        }
        return "";
    }

    public void addCustomTargeting(AdManagerAdRequest.Builder builder, Catalog catalog) {
        // Orientation is sent on every request; the catalog fields and the value from
        // getCustomTargetingValue are sent only when a catalog is given, and that value may be
        // empty.
        builder.addCustomTargeting("orientation", Screen.isLandscape() ? "landscape" : "portrait");
        if (catalog != null) {
            builder.addCustomTargeting("publicationdate", catalog.getPublicationDate());
            builder.addCustomTargeting("customer", catalog.getCustomer());
            builder.addCustomTargeting("folderid", catalog.getFolderId());
            builder.addCustomTargeting(Application.getInstance().getString(R.string.dfp_targeting_key), getCustomTargetingValue(catalog.getCustomer(), catalog.getFolderId()));
        }
    }

    /**
     * Creates a DFP native ad view and starts loading the ad into it.
     */
    public FrameLayout createNativeAdView(Context activity, Spread spread, Catalog catalog, AdListener adListener) {
        // The layout root must be a NativeCustomAdView for this cast to succeed; the listener may
        // be null.
        FrameLayout adView = (NativeCustomAdView) LayoutInflater.from(activity).inflate(R.layout.dfp_native_ad, null, false);

        final ImageView image = (ImageView) adView.findViewById(R.id.a);
        final WebView html = (WebView) adView.findViewById(R.id.c);
        final NativeCustomAdView nativeAdView = (NativeCustomAdView) adView;
        final TextView headline = (TextView) adView.findViewById(R.id.b);

        configureWebView(html);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the click under the asset name chosen when the ad loaded; before loading
                // the native ad is null and nothing is sent.
                nativeAdView.performClick(nativeAdView.getAssetName());
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }
        });

        GestureDetector gestureDetector = new GestureDetector(activity, new GestureListener());
        // The detector's listener answers only flings, so a tap reaches the click listener while a
        // fling consumes the up event and is not counted as a click.
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        AdLoader.Builder loaderBuilder = new AdLoader.Builder(activity, pickAdUnitId(spread));

        // The template id comes from R.string.c. The loader asks for image URLs instead of
        // downloaded images, which is why the callback reads getUri and hands it to Glide.
        AdLoader adLoader = loaderBuilder.forCustomTemplateAd(Application.getInstance().getString(R.string.c), new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {

            @Override
            public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
                L.debug(TAG, "Native custom template ad loaded");
                nativeAdView.setNativeAd(ad);
                boolean tablet = Screen.isTablet();
                boolean landscape = Screen.isLandscape();
                List<String> imageSourceKeys = new ArrayList<>(3);
                // Keys go from most to least specific: a landscape tablet tries
                // "landscape_tablet", then "any_tablet", then "any"; the first with a URI becomes
                // the asset name used for clicks.
                imageSourceKeys.add((landscape ? "landscape" : "portrait") + "_" + (tablet ? "tablet" : "phone"));
                imageSourceKeys.add("any_"+(tablet ? "tablet" : "phone"));
                imageSourceKeys.add("any");

                Uri bitmap = null;
                for (String source : imageSourceKeys) {
                    final NativeAd.Image imageSource = ad.getImage(source);
                    if (imageSource != null && imageSource.getUri() != null) {
                        nativeAdView.setAssetName(source);
                        bitmap = imageSource.getUri();
                        break;
                    }
                }

                // Absent texts become empty strings so the TextUtils checks below treat them as
                // missing.
                String htmlUrl = Objects.toString(ad.getText("html_url"), "");
                String htmlData = Objects.toString(ad.getText("html"), "");

                // An image wins over a remote page, which wins over inline markup; each branch
                // hides the views it does not use.
                if (bitmap != null) {
                    html.setVisibility(View.GONE);
                    Glide.with(Application.getAppContext()).load(bitmap).
                            apply(new RequestOptions()
                                    .placeholder(R.drawable.dfp_placeholder))
                            .into(image);
                } else if (!TextUtils.isEmpty(htmlUrl)) {
                    image.setVisibility(View.GONE);
                    headline.setVisibility(View.GONE);
                    nativeAdView.setAssetName("html_url");
                    html.loadUrl(htmlUrl);
                } else if (!TextUtils.isEmpty(htmlData)) {
                    image.setVisibility(View.GONE);
                    headline.setVisibility(View.GONE);
                    nativeAdView.setAssetName("html");
                    // The markup is passed base64 encoded, so characters such as # or % in it are
                    // not read as URL syntax by loadData.
                    html.loadData(Base64.encodeToString(htmlData.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html", "base64");
                } else {
                    // With nothing to show, removal of the spread is requested, and the method
                    // returns before the SUCCESS tag and the listener call.
                    L.debug(TAG, "No image matching orientation and size");
                    Intent intent = new Intent();
                    intent.setAction("com.velrotor.reader.action.REMOVE_SPREAD");
                    intent.putExtra("spread", spread);
                    LocalBroadcastManager.getInstance(Application.getAppContext()).sendBroadcast(intent);
                    return;
                }

                if (!TextUtils.isEmpty(ad.getText("Headline"))) {
                    headline.setText(ad.getText("Headline"));
                } else {
                    headline.setVisibility(View.GONE);
                }

                // Set only after content was chosen, so the tag marks a view that has something to
                // show.
                nativeAdView.setTag("SUCCESS");

                if (adListener != null) {
                    adListener.onAdFinishedLoading(ad);
                }
            }
        }, null)
                .withAdListener(createAdListener(spread))
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setReturnUrlsForImageAssets(true)
                        .build())
                .build();

        AdManagerAdRequest.Builder requestBuilder = new AdManagerAdRequest.Builder();
        addCustomTargeting(requestBuilder, catalog);
        AdManagerAdRequest adRequest = requestBuilder.build();
        adLoader.loadAd(adRequest);

        // The view stays empty until the ad arrives; loading goes on after this method returns.
        return adView;
    }

    /**
     * Only a failed load changes anything: it logs a reason by error code and broadcasts the same
     * REMOVE_SPREAD intent as an ad with no usable asset. The other callbacks only log.
     */
    public final com.google.android.gms.ads.AdListener createAdListener(final Spread spread) {
        return new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                L.debug(TAG, "Dfp ad closed for spread "+spread);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                L.debug(TAG, "DFP interstitial couldn't load, removing spread for " + spread);
                if (errorCode.getCode() == AdManagerAdRequest.ERROR_CODE_NO_FILL) {
                    L.w(TAG, "The ad request was successful, but no ad was returned due to lack of ad inventory.");
                } else if (errorCode.getCode() == AdManagerAdRequest.ERROR_CODE_NETWORK_ERROR) {
                    L.w(TAG, "The ad request was unsuccessful due to network connectivity.");
                } else if (errorCode.getCode() == AdManagerAdRequest.ERROR_CODE_INVALID_REQUEST) {
                    L.w(TAG, "The ad request was invalid; for instance, the ad unit ID was incorrect.");
                } else if (errorCode.getCode() == AdManagerAdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    L.w(TAG, "Something happened internally; for instance, an invalid response was received from the ad server.");
                } else {
                    L.w(TAG, "Error. Reason: " + errorCode);
                }
                removeSpread();
            }

            @Override
            public void onAdLoaded() {
                L.debug(TAG, "Dfp ad loaded for spread " + spread);
            }

            @Override
            public void onAdOpened() {
                L.debug(TAG, "Dfp ad opened for spread " + spread);
            }

            private void removeSpread() {
                Intent intent = new Intent();
                intent.setAction("com.velrotor.reader.action.REMOVE_SPREAD");
                intent.putExtra("spread", spread);
                LocalBroadcastManager.getInstance(Application.getAppContext()).sendBroadcast(intent);
            }
        };
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void configureWebView(final WebView html) {
        WebSettings webSettings = html.getSettings();
        // Initial scale 1 with a wide viewport lays the page out at its own width and shows it
        // zoomed out to fit the view; file and content access are turned off.
        html.setInitialScale(1);
        html.getSettings().setUseWideViewPort(true);
        html.getSettings().setAllowFileAccess(false);
        html.getSettings().setAllowContentAccess(false);
        webSettings.setJavaScriptEnabled(true);
        html.setWebChromeClient(new WebChromeClient());
        html.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Every navigation from the ad page goes to an outside app, and returning true
                // keeps the WebView from loading it itself.
                openLink(webView.getContext(), url);
                return true;
            }
        });
        if (L.isDebug()) {
            // When L.isDebug() is true, this replaces the plain chrome client with one that logs
            // console messages and turns on WebView content debugging for the whole app.
            html.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    L.debug(TAG, cm.message() + " -- From line "
                            + cm.lineNumber() + " of "
                            + cm.sourceId());
                    return true;
                }
            });
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    public static void openLink(Context context, String url) {
        launchViewIntent(context, url);
    }

    public static void launchViewIntent(Context context, String uri) {
        // Make sure we are doing a valid formatted URI.
        if (uri != null && !uri.contains("://")) {
            uri = "https://" + uri;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLHelper.buildUrl(uri)));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the intent, the link is only logged.
            L.debug(TAG, "No app opens " + uri);
        }
    }

    /**
     * Claims a fling that moves more than 120 pixels along either axis at over 200 pixels per
     * second on that axis; e.g. down at x 300, up at x 150 with x velocity -800 returns true.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float e1Y = e1.getY();
            float e1X = e1.getX();
            float e2Y = e2.getY();
            float e2X = e2.getX();

            float velX = velocityX;

            if (e1X - e2X > 120 && Math.abs(velX) > 200 ) {
                return true;
            }

            if (e2X - e1X > 120 && Math.abs(velX) > 200 ) {
                return true;
            }

            if (e1Y - e2Y > 120 && Math.abs(velocityY) > 200) {
                return true;
            }

            if (e2Y - e1Y > 120 && Math.abs(velocityY) > 200) {
                return true;
            }

            return false;
        }
    }
}
