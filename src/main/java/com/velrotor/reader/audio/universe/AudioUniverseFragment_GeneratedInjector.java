package com.velrotor.reader.audio.universe;

/**
 * Marks the component that injects this screen; see de.lorvanix.
 */
public interface AudioUniverseFragment_GeneratedInjector {
}
