package com.velrotor.reader.ui;

/**
 * Marks the component that injects this screen; see de.lorvanix.
 */
public interface LoginBuyActivity_GeneratedInjector {
}
