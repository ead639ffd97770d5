/*
 * Sets up the tracking section of a settings screen: it localizes the category and its analytics
 * checkbox, then either drops the whole category or wires the checkbox to AppPrefs and
 * TrackingUtilities. Turning the checkbox off disables each registered tracker and stops tracking.
 * Turning it on starts tracking with the checkbox's context. Both steps run once from init, so the
 * preferences must already be inflated when the group is built.
 */
package dk.velrotor.news_modules.ui.settings.group

import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.preference.PreferenceFragmentCompat
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.tracking.TrackingUtilities
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomCheckBoxPreference
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomPreferenceCategory

class TrackingSettingsGroup(
        private val resources: AppResources,
        private val preferenceScreen: PreferenceScreen,
        pref: PreferenceFragmentCompat
) {
    /**
     * Both lookups are null when their key is missing from the inflated hierarchy.
     */
    private val trackingCategory =
            pref.findPreference<Preference>("tracking_category") as CustomPreferenceCategory?
    private val googleAnalyticsPreference =
            pref.findPreference<Preference>("com.velrotor.reader.google_analytics_enabled") as CustomCheckBoxPreference?

    init {
        setTexts()
        setupGoogleAnalyticsToggle()
    }

    private fun setTexts() {
        trackingCategory?.setTitle(resources.getString(R.string.tracking_category_title))
        googleAnalyticsPreference?.setTitle(resources.getString(R.string.google_analytics_title))
        googleAnalyticsPreference?.setSummary(resources.getString(R.string.google_analytics_summary))
    }

    private fun setupGoogleAnalyticsToggle() {
        // Either flag removes the category from the top-level screen, taking the checkbox with it,
        // and the change listener is never attached.
        if (resources.getBoolean(R.bool.disable_tracking) || resources.getBoolean(R.bool.hide_tracking_settings)) {
            preferenceScreen.removePreference(trackingCategory as Preference)
            return
        }
        AppPrefs.getInstance().let { appPrefs ->
            googleAnalyticsPreference?.setChecked(appPrefs.isGoogleAnalyticsEnabled())
            googleAnalyticsPreference?.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { _, value ->
                        val isChecked = value as Boolean
                        // The new value is saved before any tracker is touched.
                        appPrefs.setTrackingEnabled(isChecked)
                        // When tracking is switched off, disable all the trackers.
                        if (!isChecked) {
                            // Disable all the trackers.
                            for (tracker in TrackingUtilities.getTrackers()) {
                                // Each tracker is switched off on its own before the shared
                                // stopTracking call.
                                tracker.enableTracking(false)
                            }
                            TrackingUtilities.stopTracking()
                        } else {
                            googleAnalyticsPreference?.let { TrackingUtilities.startTracking(it.context) }
                        }
                        // Returning true accepts the change, so the framework updates the checkbox
                        // and keeps its new checked state.
                        true
                    }
        }
    }
}
