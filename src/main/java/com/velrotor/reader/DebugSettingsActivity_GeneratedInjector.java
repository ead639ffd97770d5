package com.velrotor.reader;

/**
 * Marks the component that injects this screen; see de.lorvanix.
 */
public interface DebugSettingsActivity_GeneratedInjector {
}
