package com.velrotor.reader;

/**
 * Marks the component that injects this screen; see de.lorvanix.
 */
public interface SplashScreenActivity_GeneratedInjector {
}
