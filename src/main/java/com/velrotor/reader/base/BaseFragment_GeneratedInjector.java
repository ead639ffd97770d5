package com.velrotor.reader.base;

/**
 * Marks the component that injects this screen; see de.lorvanix.
 */
public interface BaseFragment_GeneratedInjector {
}
