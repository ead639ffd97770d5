package com.velrotor.reader.base.network;

/**
 * Marks the component that injects this screen; see de.lorvanix.
 */
public interface DownloadJobService_GeneratedInjector {
}
