package de.lorvanix;

import components.HolderGraph;

import dagger.hilt.android.internal.managers.a_2;

import generated.ComponentMarker;

/**
 * Combines the holder graph with the marker and manager interfaces in one type.
 */
public abstract class ComponentHolderBase implements
        HolderGraph,
        a_2.a_3,
        dagger.hilt.android.internal.managers.b_2.d_2,
        ComponentMarker {
}
