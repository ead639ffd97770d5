/*
 * Injects OnboardingActivity's fields through the activity component before
 * AppCompatActivity.onCreate runs, so they are set before any lifecycle code that follows.
 */
package com.velrotor.reader.onboarding.local

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.entrypoint.EntryPointLookup
import entrypoints.AppEntryPoints

/**
 * OnboardingActivity's generated-style base: injects its fields before it is created.
 */
abstract class Hilt_OnboardingActivity : AppCompatActivity() {
    /**
     * The cast throws if a class other than OnboardingActivity extends this base.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (EntryPointLookup.getEntryPoint(this, AppEntryPoints.Entry::class.java).activityComponent() as OnboardingActivity_GeneratedInjector)
            .injectOnboardingActivity(this as OnboardingActivity)
        super.onCreate(savedInstanceState)
    }
}
