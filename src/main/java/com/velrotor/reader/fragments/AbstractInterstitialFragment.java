package com.velrotor.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velrotor.reader.base.fragment.AbstractSpreadFragment;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Spread;

/**
 * An ad shown between two spreads of the viewer. The ad view may be handed in ready loaded;
 * otherwise the subclass builds it when the fragment's view is created. An impression is recorded
 * each time the ad comes into view.
 */
public abstract class AbstractInterstitialFragment<T extends ViewGroup> extends AbstractSpreadFragment {
    protected T adView;
    protected Spread spread;
    protected Catalog catalog;
    private boolean adVisible;

    public void setAdView(T adView) {
        this.adView = adView;
    }

    public boolean isAdVisible() {
        return adVisible;
    }

    public abstract void attachAdView(Bundle instance);

    public void recordImpression() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spread = requireArguments().getParcelable("extra_spread");
        catalog = (Catalog) requireArguments().getSerializable("extra_catalog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout layout = new RelativeLayout(inflater.getContext());
        attachAdView(savedInstanceState);
        layout.addView(adView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        adVisible = isVisible;
        if (isVisible) {
            recordImpression();
        }
    }
}
