/*
 * Builds the auto-download section of the settings screen. On construction it labels the category
 * and its checkbox, then either removes the category or seeds the checkbox from stored preferences
 * and attaches a click handler. Clicking the checkbox schedules or cancels the background download
 * job through DownloadJobService. It refuses to turn on when downloads over mobile networks are
 * disallowed, and it writes the resulting checkbox state back to the SharedPreferences key it was
 * read from.
 */
package dk.velrotor.news_modules.ui.settings.group

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.preference.PreferenceFragmentCompat
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.R as BaseR
import com.velrotor.reader.base.network.DownloadJobService
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomPreferenceCategory
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * A group of Settings preferences organized under a [CustomPreferenceCategory].
 * This group handles auto download editions preferences (Auto Download)
 */
class AutoDownloadGroup (val resources: AppResources,
                        val context: Context?,
                        val preferences: SharedPreferences,
                        val settingPage: PreferenceScreen,
                        pref: PreferenceFragmentCompat) {

    /**
     * Each lookup yields null when no preference with that key exists in the fragment's hierarchy.
     */
    val downloadCategory = pref.findPreference<Preference>("use_auto_download_category") as CustomPreferenceCategory?
    val autoDownloadCheckBox = pref.findPreference<Preference>("com.velrotor.reader.use_auto_download") as CheckBoxPreference?

    init {
        setLabels()
        setupAutoDownload()
    }

    fun setLabels() {
        downloadCategory?.apply {
            setTitle(resources.getString(R.string.auto_download_category_title))
        }

        autoDownloadCheckBox?.apply {
            setTitle(resources.getString(R.string.auto_download_title))
            setSummary(resources.getFormattedString(R.string.auto_download_summary, resources.getString(R.string.auto_download_summary_argument)))
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    fun setupAutoDownload() {
        // Setup depends on the category existing; without it the checkbox is neither seeded nor
        // given a listener, even if the checkbox itself was found.
        downloadCategory?.apply {
            // Availability comes from the application-wide resources, while the default comes from
            // the injected ones; when unavailable, the whole category, checkbox included, is taken
            // off the page.
            if (Application.getAppResources().getBoolean(R.bool.auto_download_available)) {
                val enabledDefault = resources.getBoolean(R.bool.auto_download_default)

                // The stored value wins; the resource default is used only when the key has no
                // stored value.
                val enabled = preferences.getBoolean("com.velrotor.reader.use_auto_download", enabledDefault)

                autoDownloadCheckBox?.setChecked(enabled)
                autoDownloadCheckBox?.setOnPreferenceClickListener { onAutoDownloadPreferenceClick(this@AutoDownloadGroup, it) }
            } else {
                settingPage.removePreference(this)
            }
        }
    }

    companion object {
        /**
         * Handle the auto download preference being clicked. Enable/disable the
         * editions auto-download as a result
         * @param autoDownloadGroup the instance of this class
         * @param preference the instance of the auto download preference that was clicked
         * @return always false
         */
        fun onAutoDownloadPreferenceClick(autoDownloadGroup: AutoDownloadGroup, preference: Preference): Boolean {
            autoDownloadGroup.apply {
                context?.let {
                    // The click has already toggled the checkbox, so this reads the state the user
                    // just chose.
                    if (autoDownloadCheckBox?.isChecked() == true) {
                        // Mobile downloads count as allowed unless stored otherwise or disabled by
                        // default. For example, with disable_mobile_download_by_default true and
                        // no stored value, enabling is refused, and the box is unchecked again
                        // with an explanatory dialog.
                        if (preferences.getBoolean("download_on_mobile_network", !resources.getBoolean(R.bool.disable_mobile_download_by_default))) {
                            DownloadJobService.Companion.scheduleAutoDownload(it)
                        } else {
                            autoDownloadCheckBox!!.setChecked(false)
                            val message = resources.getFormattedString(
                                R.string.auto_download_mobile_network_message, resources.getString(R.string.mobile_network_setting_name),
                                resources.getString(R.string.auto_download_title)
                            )

                            // Alert dialog
                            MaterialAlertDialogBuilder(it, BaseR.style.alert_dialog_theme)
                                .setTitle(R.string.dialog_title)
                                .setMessage(message)
                                .setPositiveButton(R.string.dialog_positive_button, null)
                                .create()
                                .show()
                        }
                    } else {
                        // Unchecking cancels the scheduled job; with a null context neither
                        // scheduling nor cancelling happens.
                        DownloadJobService.Companion.cancelAutoDownload(it)
                    }
                }

                // Settings check box boolean
                val editor = preferences.edit()
                // Runs whether or not context was null, so the stored flag mirrors the checkbox,
                // including the forced uncheck above.
                editor.putBoolean("com.velrotor.reader.use_auto_download", autoDownloadCheckBox!!.isChecked() )
                editor.apply()
            }
            // Returning false leaves the click unconsumed, so the framework's further click
            // handling still runs.
            return false
        }
    }
}
