package com.velrotor.reader.onboarding.url;

/**
 * Marks the component that injects this screen; see de.lorvanix.
 */
public interface OnboardingUrl_GeneratedInjector {
}
