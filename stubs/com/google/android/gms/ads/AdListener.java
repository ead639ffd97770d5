package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (not served by any registry): a banner request fills with a plain
 * placeholder view, a custom-template request is filled from the ad server in the string
 * "gma_ad_url" (no fill without one).
 */
public abstract class AdListener {
    public void onAdClicked() {}

    public void onAdClosed() {}

    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdLoaded() {}

    public void onAdOpened() {}
}
