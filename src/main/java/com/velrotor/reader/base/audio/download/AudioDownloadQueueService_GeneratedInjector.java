package com.velrotor.reader.base.audio.download;

/**
 * Marks the component that injects this screen; see de.lorvanix.
 */
public interface AudioDownloadQueueService_GeneratedInjector {
}
