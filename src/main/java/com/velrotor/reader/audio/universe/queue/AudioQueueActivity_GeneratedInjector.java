package com.velrotor.reader.audio.universe.queue;

/**
 * Marks the component that injects this screen; see de.lorvanix.
 */
public interface AudioQueueActivity_GeneratedInjector {
}
