package com.velrotor.reader.providers;

import androidx.fragment.app.Fragment;

import com.velrotor.reader.base.model.Spread;

/**
 * Ads between the spreads of the viewer: after which pages they go and the fragment that shows one.
 */
public interface AdProvider {
    Fragment getAdFragment(int spreadIndex, Spread spread);

    /** The pages after whose spread an ad goes, -1 for the first two spreads; null for no ads. */
    int[] getAdPages();

    void unload();
}
