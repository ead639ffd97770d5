/*
 * Combines the injector interfaces of five download and audio services with ServiceGraph and
 * ComponentMarker into one abstract type with no body. A concrete subclass must supply any methods
 * these interfaces declare, and one instance can then be cast to each service's injector.
 */
package de.lorvanix;

import com.velrotor.reader.base.audio.download.AudioDownloadQueueService_GeneratedInjector;
import com.velrotor.reader.base.audio.download.AudioDownloadService_GeneratedInjector;
import com.velrotor.reader.base.audio.utils.AudioStreamingService_GeneratedInjector;
import com.velrotor.reader.base.network.DownloadJobService_GeneratedInjector;
import com.velrotor.reader.base.network.DownloadService_GeneratedInjector;

import components.ServiceGraph;

import generated.ComponentMarker;

public abstract class ServiceInjectorBase implements
    AudioDownloadQueueService_GeneratedInjector,
    AudioDownloadService_GeneratedInjector,
    AudioStreamingService_GeneratedInjector,
    DownloadJobService_GeneratedInjector,
    DownloadService_GeneratedInjector,
    ServiceGraph,
    ComponentMarker {
}
