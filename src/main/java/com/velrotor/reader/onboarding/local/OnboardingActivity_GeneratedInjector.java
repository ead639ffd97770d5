package com.velrotor.reader.onboarding.local;

/**
 * Marks the component that injects this screen; see de.lorvanix.
 */
public interface OnboardingActivity_GeneratedInjector {
    void injectOnboardingActivity(OnboardingActivity activity);
}
