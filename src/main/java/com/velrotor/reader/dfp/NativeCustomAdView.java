/*
 * FrameLayout root of the native ad layout that keeps the loaded template ad and the name of the
 * asset on show, so clicks and impressions can be passed on to the ad. Both of these calls do
 * nothing until setNativeAd has supplied an ad.
 */
package com.velrotor.reader.dfp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

public class NativeCustomAdView extends FrameLayout {

    public NativeCustomTemplateAd nativeAd;
    public String assetName;

    public NativeCustomAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void performClick(String assetName) {
        if (nativeAd != null) {
            nativeAd.performClick(assetName);
        }
    }

    public void recordImpression() {
        if (nativeAd != null) {
            nativeAd.recordImpression();
        }
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String name) {
        assetName = name;
    }

    public void setNativeAd(NativeCustomTemplateAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
