/*
 * Fragment that shows one native ad interstitial for a spread, identified by the index stored in
 * its arguments. It either reuses a view set on it beforehand or builds its own through
 * DfpNativeAdHelper with itself as listener. That way an impression is also recorded when the ad
 * finishes loading while already visible.
 */
package com.velrotor.reader.dfp;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Spread;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.fragments.AbstractInterstitialFragment;

public class DfpInterstitialDetailFragment extends AbstractInterstitialFragment<ViewGroup> implements DfpNativeAdHelper.AdListener {

    public static final String TAG = DfpInterstitialDetailFragment.class.getSimpleName();

    public static DfpInterstitialDetailFragment newInstance(int adIndex, Spread spread, Catalog catalog) {
        DfpInterstitialDetailFragment fragment = new DfpInterstitialDetailFragment();

        Bundle args = new Bundle();
        args.putInt("extra_unique_id", adIndex);
        args.putParcelable("extra_spread", spread);
        args.putSerializable("extra_catalog", catalog);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void attachAdView(Bundle instance) {
        if (adView == null) {
            //first time
            DfpNativeAdHelper dfpNativeAdHelper = new DfpNativeAdHelper();
            // Only views built here report loading to this fragment; views supplied by
            // DfpAdProvider were created without a listener.
            adView = dfpNativeAdHelper.createNativeAdView(getActivity(), spread, catalog, this);
        } else {
            //Just reconnect
            RelativeLayout parent = (RelativeLayout)adView.getParent();
            // A reused view may still sit in an earlier fragment's layout and is detached first,
            // since a view with a parent cannot be added elsewhere.
            if (parent != null) {
                parent.removeView(adView);
            }
        }
    }

    public void recordImpression() {
        if (adView instanceof NativeCustomAdView){
            L.debug(TAG, "Dfp ad for " + spread + " recording impression");
            ((NativeCustomAdView) adView).recordImpression();
        }
    }

    @Override
    public void onAdFinishedLoading(NativeCustomTemplateAd ad) {
        //Check if we already shown the ad, we need to record that too.
        if (isAdVisible()) {
            // An ad that arrives while the fragment is already on screen gets its impression
            // recorded here, at load time.
            L.debug(TAG, "Dfp ad for "+ spread +" was already visible when finished loading");
            recordImpression();
        }
    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public int getItemId() {
        // Falls back to -1 when no arguments were set, as when the fragment was not made through
        // newInstance.
        return getArguments() != null ? getArguments().getInt("extra_unique_id") : -1;
    }

    @Override
    public void onDestroy() {
        adView = null;
        super.onDestroy();
    }

    @Override
    public String toString() {
        return getArguments() != null ? "" + getArguments().getInt("extra_unique_id"): super.toString();
    }
}
