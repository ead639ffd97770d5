/*
 * Builds the app section of a settings screen from preferences already inflated into the given
 * PreferenceFragmentCompat. It finds six entries by key, sets their localized titles and summaries
 * from AppResources, and attaches click handlers. All of this runs once from the init block, so
 * the fragment's preference hierarchy must exist before construction or the key lookups come back
 * null. Entries whose feature is unavailable are removed from the app category at that time:
 * sign-out when nobody is logged in, the subscription link when its URL is empty or its feature
 * flag is off, and the privacy policy when its URL is empty.
 */
package dk.velrotor.news_modules.ui.settings.group

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.fragments.dialogs.OpenSourceLicensesDialog
import com.velrotor.reader.ui.WebActivity
import dk.velrotor.news_modules.ui.VersionPreferenceFragment
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomPreference
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomPreferenceCategory
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class AppSettingsGroup(
    private val authenticateManager: AuthenticateManager,
    private val resources: AppResources,
    private val fragmentActivity: FragmentActivity?,
    private val context: Context?,
    private val childFragmentManager: FragmentManager,
    private val containerId: Int,
    pref: PreferenceFragmentCompat
) {

    /**
     * Each lookup casts to the project's custom preference types and is null when the key is
     * absent from the inflated hierarchy.
     */
    private val appCategory: CustomPreferenceCategory? =
        pref.findPreference<Preference>("com.velrotor.reader.app") as CustomPreferenceCategory?
    private val signOutPreference: CustomPreference? =
        pref.findPreference<Preference>("sign_out") as CustomPreference?
    private val googleSubscriptionPreference: CustomPreference? =
        pref.findPreference<Preference>("google_subscription_center") as CustomPreference?
    private val openSourceLicensesPreference: CustomPreference? =
        pref.findPreference<Preference>("open_source_licenses") as CustomPreference?
    private val privacyPolicyPreference: CustomPreference? =
        pref.findPreference<Preference>("privacy_policy") as CustomPreference?
    private val appSummaryPreference: CustomPreference? =
        pref.findPreference<Preference>("app_summary") as CustomPreference?

    private val activity = fragmentActivity as Activity?

    init {
        // Texts are applied first, while every entry is still in the category; the setup calls
        // that follow may remove some of them.
        applyTexts()
        setupSignOut()
        setupGoogleSubscription()
        setupLicensesClick()
        setupPrivacyPolicy()
        bindAppSummary()
    }

    private fun applyTexts() {
        appCategory?.setTitle(resources.getString(R.string.app_category_title))
        signOutPreference?.setTitle(resources.getString(R.string.logout))

        googleSubscriptionPreference?.apply {
            setTitle(resources.getString(R.string.google_subscription_title))
            setSummary(resources.getString(R.string.google_subscription_summary))
        }

        openSourceLicensesPreference?.apply {
            setTitle(resources.getString(R.string.open_source_licenses_title))
            setSummary(resources.getString(R.string.open_source_licenses_summary))
        }

        privacyPolicyPreference?.apply {
            setTitle(resources.getString(R.string.privacy_policy_title))
            setSummary(resources.getString(R.string.privacy_policy_summary))
        }

        appSummaryPreference?.apply {
            setTitle(resources.getString(R.string.app_summary_title))
            setSummary(resources.getString(R.string.app_summary_summary))
        }
    }

    private fun bindAppSummary() {
        appSummaryPreference?.setOnPreferenceClickListener {
            // The version screen is added into containerId through the activity's own fragment
            // manager, not childFragmentManager, and put on the back stack so Back returns to this
            // settings screen.
            fragmentActivity?.supportFragmentManager?.beginTransaction()?.apply {
                add(containerId, VersionPreferenceFragment())
                addToBackStack("VersionPreferenceFragment")
                commit()
            }
            // Opening the version screen also sets L.enabled to true, and nothing in this class
            // sets it back.
            L.enabled = true
            // Returning false reports the click as not consumed, so the preference framework's
            // default click handling still runs.
            false
        }
    }

    private fun setupGoogleSubscription() {
        // The URL is resolved once here and captured by the click listener below, so later changes
        // to the resource are not seen.
        val url = URLHelper.resolveUrl(Application.getInstance().getResourceString(R.string.google_subscription_url))
        val enableGoogleSubscriptions = resources.getBoolean(R.bool.enable_google_subscriptions)
        // TextUtils.isEmpty treats null and "" alike, so either a missing URL or the boolean flag
        // being off hides the entry.
        if (TextUtils.isEmpty(url) || !enableGoogleSubscriptions) {
            googleSubscriptionPreference?.let { appCategory?.removePreference(it) }
        }
        googleSubscriptionPreference
            ?.setOnPreferenceClickListener {
                context?.startActivity(Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(url)
                    // setPackage limits the ACTION_VIEW intent to the Play Store app, so no
                    // browser is offered for the URL.
                    setPackage("com.android.vending")
                })
                false
            }
    }

    private fun setupLicensesClick() {
        openSourceLicensesPreference?.setOnPreferenceClickListener {
            val dialog = OpenSourceLicensesDialog()
            // Showing through childFragmentManager ties the dialog to the hosting fragment rather
            // than to the activity.
            dialog.show(childFragmentManager, "dialog_licenses")
            false
        }
    }

    private fun setupPrivacyPolicy() {
        // Unlike the subscription link, this URL is checked without URLHelper.resolveUrl and is
        // read again from resources on every click.
        if (TextUtils.isEmpty(Application.getInstance().getResourceString(R.string.privacy_policy_url)))
            privacyPolicyPreference?.let { appCategory?.removePreference(it) }

        privacyPolicyPreference
            ?.setOnPreferenceClickListener {
                WebActivity.start(
                        true,
                        fragmentActivity,
                        Application.getInstance().getResourceString(R.string.privacy_policy_url),
                        Application.getInstance().getResourceString(R.string.privacy_policy_title))
                false
            }
    }

    private fun setupSignOut() {
        // Login state is read only once, at construction, so a later login shows the entry only
        // after this group is built again.
        if (!UserPreferences.getInstance().isLoggedIn()) {
            appCategory?.removePreference(signOutPreference as Preference)
            return
        }
        signOutPreference?.setOnPreferenceClickListener {
            // With no context, no confirmation dialog is built and the click has no effect.
            if (context != null) {
                MaterialAlertDialogBuilder(context, R.style.alert_dialog_theme)
                        .setTitle(R.string.logout)
                        .setMessage(R.string.confirm_sign_out)
                        .setCancelable(true)
                        .setPositiveButton(R.string.logout) { di, _ ->
                            activity?.let { authenticateManager.logout(it) }
                            // The entry is removed as soon as logout is requested, so the screen
                            // stops offering sign-out without being rebuilt.
                            appCategory?.removePreference(signOutPreference as Preference)
                            di.cancel()
                        }
                        .setNegativeButton(R.string.cancel) { di, _ ->
                            di.cancel()
                        }
                        .create().show()
            }
            false
        }
    }
}
