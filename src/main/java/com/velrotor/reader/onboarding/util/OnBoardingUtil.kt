/*
 * Decides whether onboarding should appear and which screen shows it. shouldShowOnboarding
 * combines resource flags with stored prefs. openOnboarding starts the URL-based screen when an
 * onboarding address is set and the local one otherwise. storeOnboardingState writes both prefs so
 * that the check returns false until the version code changes.
 */
package com.velrotor.reader.onboarding.util

import android.content.Context
import android.content.Intent
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.onboarding.local.OnboardingActivity
import com.velrotor.reader.onboarding.url.OnboardingUrl

class OnBoardingUtil(private val context: Context, private val appResources: AppResources) {

    fun shouldShowOnboarding(): Boolean {
        val hasOnboardingValue = appResources.getBoolean(R.bool.onboarding_enabled) || appResources.getString(R.string.onboarding_url).isNotEmpty()
        val storedOnBoarding = AppPrefs.getInstance().getShowOnboarding()
        val forceOnboarding = appResources.getBoolean(R.bool.onboarding_show_on_new_version) && appResources.getVersionCode() != AppPrefs.getInstance().getOnboardingVersion()
        // && binds tighter than ||. Example: after completion the stored flag is false, but if
        // show_on_new_version is true and the version code differs from the stored one, the result
        // is still true.
        return hasOnboardingValue && storedOnBoarding || forceOnboarding
    }

    fun openOnboarding() {
        val url = appResources.getString(R.string.onboarding_url)
        val openOnboarding = if (url.isEmpty()) {
            Intent(context, OnboardingActivity::class.java)
        } else {
            Intent(context, OnboardingUrl::class.java)
        }

        context.startActivity(openOnboarding)
    }

    companion object {
        /**
         * Clears the show flag and records the current version code, which together switch off
         * both conditions in shouldShowOnboarding.
         */
        fun storeOnboardingState(appResources: AppResources) {
            AppPrefs.getInstance().setShowOnboarding(false)
            AppPrefs.getInstance().setOnboardingVersion(appResources.getVersionCode())
        }
    }
}
