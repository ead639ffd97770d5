package com.google.ads.mediation.admob;

/**
 * Stand-in for Google Mobile Ads (not served by any registry): a banner request fills with a plain
 * placeholder view, a native template request is answered with no fill.
 */
public final class AdMobAdapter {
}
