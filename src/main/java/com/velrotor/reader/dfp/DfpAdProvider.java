/*
 * Supplies interstitial ad fragments and keeps one preloaded native ad view per spread, so a
 * fragment can show an ad whose request has already started. The constructor reads the configured
 * ad pages and preloads views for the catch-all -1 page. getAdFragment hands a cached view to a
 * new fragment and at once preloads a replacement. unload drops all cached views.
 */
package com.velrotor.reader.dfp;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.velrotor.reader.Application;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Spread;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.fragments.AbstractInterstitialFragment;
import com.velrotor.reader.providers.AdProvider;
import com.velrotor.reader.utilities.SpreadHelper;

import java.util.HashMap;

@Keep
public class DfpAdProvider implements AdProvider {

    private static final String TAG = DfpAdProvider.class.getSimpleName();

    public static final int ZERO_INDEX = 0;

    /**
     * Filled by preload; an entry is replaced as soon as it is handed out, so two fragments never
     * receive the same view.
     */
    private final HashMap<Spread, ViewGroup> mViews = new HashMap<>();
    private final Context mContext;
    private final int[] mPages;
    private final Catalog mCatalog;

    public DfpAdProvider(Context context, Catalog catalog) {
        mContext = context;
        mCatalog = catalog;

        // Ads are set up when R.string.b is neither empty nor equal to R.string.e, or when
        // R.string.a begins with "vlqa"; otherwise mPages stays null and getAdPages returns null.
        boolean hasApplicationId = !ContextHolder.getInstance().appResources.getString(R.string.b).equals("") && !ContextHolder.getInstance().appResources.getString(R.string.b).equals(ContextHolder.getInstance().appResources.getString(R.string.e));
        boolean isQAVersion = ContextHolder.getInstance().appResources.getString(R.string.a).startsWith("vlqa");
        if (!hasApplicationId && !isQAVersion) {
            mPages = null;
            Toast.makeText(context, "You need to set dfp_application_id to your apps com.google.android.gms.ads.APPLICATION_ID instead of generic_dfp_application_id or empty string", Toast.LENGTH_LONG).show();
        } else {
            String[] interstitialIds = Application.getInstance().getStringArray(R.array.a);
            mPages = Application.getInstance().getIntArray(R.array.b);

            // For every interstitial page set to -1 we preload the first and second spread
            for (int page : mPages) {
                // Each -1 entry preloads both opening spreads; a second -1 entry only overwrites
                // those map entries with new views.
                if (page == -1) {
                    preload(SpreadHelper.getFirstSpread());
                    preload(SpreadHelper.getSecondSpread());
                }
            }
        }
    }

    @Override
    public Fragment getAdFragment(int spreadIndex, Spread spread) {
        AbstractInterstitialFragment fragment = DfpInterstitialDetailFragment.newInstance(spreadIndex, spread, mCatalog);
        if (mViews.containsKey(spread) && mViews.get(spread).isEnabled()) {
            L.debug(TAG, "Using cached page specific interstitial for spread "+spread);
            fragment.setAdView(mViews.get(spread));
            // Replaces the entry just given to the fragment, so the next fragment for this spread
            // gets a fresh view.
            preload(spread);
        }
        return fragment;
    }

    @Override
    public int[] getAdPages() {
        return mPages;
    }

    public void preload(Spread spread) {
        L.debug(TAG, "Pre-loading DFP view for spread "+spread);
        DfpNativeAdHelper dfpNativeAdHelper = new DfpNativeAdHelper();
        // Built with no listener, so the ad request starts now but never reports back when it
        // finishes loading.
        FrameLayout adView = dfpNativeAdHelper.createNativeAdView(mContext, spread, mCatalog, null);
        mViews.put(spread, adView);
    }

    @Override
    public void unload() {
        synchronized (mViews) {
            mViews.clear();
        }
    }
}
