package com.google.ads.mediation.admob;

/**
 * Stand-in for Google Mobile Ads (not served by any registry): a banner request fills with a plain
 * placeholder view, a custom-template request is filled from the ad server in the string
 * "gma_ad_url" (no fill without one).
 */
public final class AdMobAdapter {
}
