package com.velrotor.reader.login;

/**
 * Marks the component that injects this screen; see de.lorvanix.
 */
public interface StandardLoginFragment_GeneratedInjector {
}
