/*
 * Abstract type with an empty body that joins HolderGraph, Hilt's activity builder and
 * activity-retained lifecycle entry points, and ComponentMarker.
 */
package de.lorvanix;

import components.HolderGraph;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import generated.ComponentMarker;

public abstract class ComponentHolderBase implements
        HolderGraph,
        ActivityComponentManager.ActivityComponentBuilderEntryPoint,
        dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
        ComponentMarker {
}
