/*
 * Abstract type with no body that joins the core and app entry points, the auto-download receiver
 * injector, Hilt's activity-retained and service builder entry points, ComponentMarker and
 * ApplicationFunkeInjector, so that one object can serve as any of them.
 */
package de.lorvanix;

import com.velrotor.reader.base.di.CoreEntryPoint;
import com.velrotor.reader.base.network.AutoDownloadReceiver_GeneratedInjector;

import entrypoints.AppEntryPoints;

import generated.ComponentMarker;

public abstract class EntryPointBase implements
    CoreEntryPoint,
    AutoDownloadReceiver_GeneratedInjector,
    AppEntryPoints.Entry,
    dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    dagger.hilt.android.internal.managers.ServiceComponentManager.ServiceComponentBuilderEntryPoint,
    ComponentMarker,
    ApplicationFunkeInjector {

}
