/*
 * Builds the network section of the settings screen, which pairs an allow-mobile-download checkbox
 * with a show-mobile-network-dialog checkbox kept as its inverse. On construction the section is
 * labelled, then either removed when the connection type is unknown or seeded from the stored
 * mobile-download choice. Changes from both checkboxes go through applyNetworkChoice, which
 * decides the final states, can veto turning mobile downloads off while auto-download depends on
 * them, and persists both keys. The change listeners return false, so the framework itself never
 * writes the new value.
 */
package dk.velrotor.news_modules.ui.settings.group

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.preference.PreferenceFragmentCompat
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.R as BaseR
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.base.utils.NetworksUtility
import com.velrotor.reader.base.utils.TypeInternetConnection
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomCheckBoxPreference
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomPreferenceCategory
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * A group of Settings preferences organized under a [CustomPreferenceCategory].
 * This group handles network preferences (Allow editions to be downloaded on mobile data).
 */
class NetworkGroup(val resources: AppResources,
                   val context: Context?,
                   val preferences: SharedPreferences,
                   val settingPage: PreferenceScreen,
                   pref: PreferenceFragmentCompat) {

    /**
     * Each lookup yields null when the key is missing; the second and third keys are also the
     * SharedPreferences keys that applyNetworkChoice writes.
     */
    val networkCategory = pref.findPreference<Preference>("network_category") as CustomPreferenceCategory?
    val mobileDownloadCheckBox = pref.findPreference<Preference>("download_on_mobile_network") as CustomCheckBoxPreference?
    val mobileDialogCheckBox =  pref.findPreference<Preference>("see_mobile_network_dialog") as CustomCheckBoxPreference?

    init {
        setLabels()
        setupNetworkOptions()
    }

    fun setLabels() {
        networkCategory?.apply { setTitle(resources.getString(R.string.network_category_title)) }

        mobileDownloadCheckBox?.apply {
            setTitle(resources.getString(R.string.download_on_mobile_network_title))
            setSummary(resources.getString(R.string.download_on_mobile_network_summary))
        }

        mobileDialogCheckBox?.apply {
            setTitle(resources.getString(R.string.see_mobile_network_dialog_title))
            setSummary(resources.getString(R.string.see_mobile_network_dialog_summary))
        }
    }

    /**
     * Removes the network category when the connection type is unknown,
     * otherwise initializes the mobile network checkboxes and their listeners.
     */
    fun setupNetworkOptions() {
        // Only an unknown type removes the category, and only mobile data or Wi-Fi set it up; any
        // other connection type leaves the labelled checkboxes without seeded state or listeners.
        when (NetworksUtility.getInternetConnectionType()) {
            TypeInternetConnection.TYPE_INTERNET_UNKNOWN -> settingPage.removePreference(networkCategory as Preference)
            TypeInternetConnection.TYPE_MOBILE_DATA, TypeInternetConnection.TYPE_WIFI -> {
                // The default is the inverse of the disable flag, the same default
                // AutoDownloadGroup uses when it reads this key.
                val downloadOnMobileNetworkDefault = !resources.getBoolean(R.bool.disable_mobile_download_by_default)

                val downloadOnMobileNetwork = preferences.getBoolean("download_on_mobile_network", downloadOnMobileNetworkDefault)
                mobileDownloadCheckBox?.setChecked(downloadOnMobileNetwork)
                // Running the choice at setup enforces the auto-download rule and the inverse
                // pairing at once, so a stored false can be flipped back to true, with the dialog
                // shown, as the screen opens.
                applyNetworkChoice(downloadOnMobileNetwork)

                mobileDialogCheckBox?.setOnPreferenceChangeListener { preference, newValue -> onMobileDialogChanged(this@NetworkGroup, preference, newValue) }
                mobileDownloadCheckBox?.setOnPreferenceChangeListener { preference, newValue -> onMobileDownloadChanged(this@NetworkGroup, preference, newValue) }
            }
            else -> {}
        }
    }

    /**
     * Applies a requested mobile-download choice to both checkboxes and stores them; the whole
     * body, storage included, is skipped when context is null.
     */
    fun applyNetworkChoice(downloadOnMobileNetwork: Boolean) {
        context?.let {

            // The auto-download state is read through ReaderPreferenceUtilities with the same
            // resource default AutoDownloadGroup uses, not from the injected preferences.
            val autoDownloadOn = ReaderPreferenceUtilities.getBoolean(
                "com.velrotor.reader.use_auto_download",
                Application.getAppResources().getBoolean(R.bool.auto_download_default)
            )

            // Veto case: a request of false, with auto_download_requires_mobile_network true and
            // auto-download on, gives dialog box false and download box true, so mobile downloads
            // stay allowed and a dialog explains why.
            if (!downloadOnMobileNetwork && resources.getBoolean(R.bool.auto_download_requires_mobile_network) && autoDownloadOn) {
               mobileDialogCheckBox?.setChecked(downloadOnMobileNetwork)
                mobileDownloadCheckBox?.setChecked(!downloadOnMobileNetwork)

                val message = resources.getFormattedString(R.string.mobile_network_auto_download_message,
                    resources.getString(R.string.auto_download_title), resources.getString(R.string.mobile_network_setting_name))

                // Alert dialog
                MaterialAlertDialogBuilder(it, BaseR.style.alert_dialog_theme)
                    .setTitle(R.string.dialog_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.dialog_positive_button, null)
                    .create()
                    .show()
            } else {
                // The normal case keeps the pair inverse: a request of true gives dialog box false
                // and download box true, and a request of false gives the reverse.
                mobileDialogCheckBox?.setChecked(!downloadOnMobileNetwork)
                mobileDownloadCheckBox?.setChecked(downloadOnMobileNetwork)
            }

            // Persist the checkbox states
            val editor = preferences.edit()
            // The stored values are read back from the checkboxes, so what is saved is exactly
            // what the two boxes show after either branch.
            editor.putBoolean("see_mobile_network_dialog", mobileDialogCheckBox?.isChecked()!!)
            editor.putBoolean("download_on_mobile_network", mobileDownloadCheckBox?.isChecked()!!)
            editor.apply()
        }
    }

    companion object {
        /**
         * Handle a change of the "See mobile network dialog" checkbox.
         * The inverse of the new value is applied as the mobile download choice.
         */
        fun onMobileDialogChanged(networkGroup: NetworkGroup,
                                  preference: Preference,
                                  newValue: Any?): Boolean {
            val showMobileNetworkDialog = newValue as Boolean
            val downloadOnMobileData = !showMobileNetworkDialog

            networkGroup.applyNetworkChoice(downloadOnMobileData)
            // False keeps the framework from applying and persisting newValue itself, since
            // applyNetworkChoice has already set and stored both boxes.
            return false
        }

        /**
         * Handle a change of the "Allow downloading editions on mobile networks" checkbox.
         */
        fun onMobileDownloadChanged(networkGroup: NetworkGroup,
                                    preference: Preference,
                                    newValue: Any?): Boolean {
            val downloadOnMobileData = newValue as Boolean
            networkGroup.applyNetworkChoice(downloadOnMobileData)
            // Same reason as above: the state written by applyNetworkChoice must not be
            // overwritten by the framework.
            return false
        }
    }
}
