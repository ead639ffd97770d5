package com.velrotor.reader.onboarding.url

import com.velrotor.reader.BaseActivity

/**
 * OnboardingUrl's generated-style base; the screen has nothing to inject.
 */
abstract class Hilt_OnboardingUrl : BaseActivity()
