package com.velrotor.reader.base.audio.utils;

/**
 * Marks the component that injects this screen; see de.lorvanix.
 */
public interface AudioStreamingService_GeneratedInjector {
}
