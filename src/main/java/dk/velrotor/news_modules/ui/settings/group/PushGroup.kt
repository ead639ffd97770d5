/*
 * Builds the push-notification section of the settings screen, which is removed when the app
 * configuration hides it and otherwise shows one checkbox tied to a stored push flag. Setup
 * reconciles the stored flag with whether the system allows notifications for the app.
 * setPushEnabled is the one path that updates the checkbox, the stored flag and
 * CloudMessagingUtilities together. When the user turns push on while notifications are blocked,
 * the change is rejected and the user is sent to grant the notification permission or, through a
 * dialog, to the app's notification settings.
 */
package dk.velrotor.news_modules.ui.settings.group

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.preference.PreferenceFragmentCompat
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.utils.ResourcesUtilities
import com.velrotor.reader.receivers.CloudMessagingUtilities
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomCheckBoxPreference
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomPreferenceCategory
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class PushGroup(
    val permissionLauncher: ActivityResultLauncher<String>,
    val context: Context?,
    val resources: AppResources,
    val preferences: SharedPreferences,
    val settingPage: PreferenceScreen,
    pref: PreferenceFragmentCompat) {
    /**
     * Each lookup is null when the key is not in the fragment's hierarchy; the category key is
     * also the SharedPreferences key that holds the push flag.
     */
    val pushCategory = pref.findPreference<Preference>("com.velrotor.reader.google_push_messaging") as CustomPreferenceCategory?
    val pushCheckBox = pref.findPreference<Preference>("com.velrotor.reader.google_cloud_messaging_enabled") as CustomCheckBoxPreference?

    init {
        setLabels()
        setupPushPreference()
    }

    fun setLabels() {
        pushCategory?.apply { setTitle(resources.getString(R.string.push_category_title)) }
        pushCheckBox?.setTitle(resources.getString(R.string.push_messaging_title))
    }

    /**
     * Keeps the checkbox, the stored flag and cloud messaging registration in step; callers pass
     * the final state rather than a toggle.
     */
    fun setPushEnabled(value: Boolean) {
        pushCheckBox?.setChecked(value)
        val editor = preferences.edit()
        editor.putBoolean("com.velrotor.reader.google_push_messaging", value)
        editor.apply()
        if (value) {
            CloudMessagingUtilities.enablePushMessaging()
        } else {
            CloudMessagingUtilities.disablePushMessaging()
        }
    }

    fun setupPushPreference() {
        // Either a true app_push_notifications flag or a false show_push_setting hides the whole
        // section.
        val keyAppPushNotifications = Application.getAppResources().getBoolean(R.bool.app_push_notifications)
        val removeSettingPush = !Application.getAppResources().getBoolean(R.bool.show_push_setting)

        if (keyAppPushNotifications || removeSettingPush){
            settingPage.removePreference(pushCategory as Preference)
        } else {
            val pushEnabledDefault = resources.getBoolean(R.bool.push_messaging_default)
            val pushEnabled = preferences.getBoolean("com.velrotor.reader.google_push_messaging", pushEnabledDefault)
            val notificationManager = ContextHolder.getInstance().getContext().getSystemService(NotificationManager::class.java)
            // Below API N there is no system query, so notificationsEnabled equals the stored
            // flag, and one of the two branches below always runs and sets the checkbox.
            var notificationsEnabled = pushEnabled
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && notificationManager != null) {
                // From API N the system setting replaces it, and the checkbox is shown with the
                // stored flag before the reconciliation below may override it.
                notificationsEnabled = notificationManager.areNotificationsEnabled()
                pushCheckBox?.setChecked(pushEnabled)
            }
            pushCheckBox?.setSummary(ResourcesUtilities.getStringOrDefault(R.string.push_messaging_summary))
            // Example: stored true but notifications blocked gives setPushEnabled(false), clearing
            // the flag and disabling messaging; stored true and allowed re-enables messaging;
            // stored false and allowed changes nothing.
            if (!notificationsEnabled) {
                setPushEnabled(false)
            } else if (pushEnabled) {
                setPushEnabled(true)
            }

            // The listener is only attached when the section stays on the page.
            pushCheckBox?.setOnPreferenceChangeListener { preference, newValue -> onPushPreferenceChanged(this@PushGroup, preference, newValue) }
        }
    }

    companion object {
        /**
         * Handle the preference being changed that controls if notifications for the app should be enabled or not.
         * @param preference the instance of the changed preference
         * @param newValue the new preference value
         * @return true if the new value should be applied
         */
        fun onPushPreferenceChanged(pushGroup: PushGroup, preference: Preference, newValue: Any?): Boolean {
            val enabled = newValue as Boolean

            val enabledDefault = pushGroup.resources.getBoolean(R.bool.push_messaging_default)
            val currentEnabled = pushGroup.preferences.getBoolean("com.velrotor.reader.google_push_messaging", enabledDefault)

            val notificationManager = ContextHolder.getInstance().getContext().getSystemService(NotificationManager::class.java)
            var handlePush = true
            // Without API N or a NotificationManager the system is assumed to allow notifications,
            // so the change is applied directly.
            val notificationsEnabled =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && notificationManager != null) {
                    notificationManager.areNotificationsEnabled()
                } else true

            // If notifications are disabled for the app then request the permission or show an alert
            if (enabled && !notificationsEnabled) {
                val message = pushGroup.resources.getString(R.string.notifications_disabled_message)
                // From API Tiramisu the notification permission is requested at runtime, with a
                // toast giving the reason; below that, a dialog offers to open the app's
                // notification settings, shown only when a context exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && notificationManager != null) {
                    // For Android Tiramisu and above request the notification permission
                    pushGroup.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    Toast.makeText(pushGroup.context, message, Toast.LENGTH_LONG).show()
                } else if (pushGroup.context != null) {
                    // Alert dialog
                    val listener =
                        DialogInterface.OnClickListener { dialog, which -> onNotificationDialogResult(pushGroup, dialog, which) }
                    MaterialAlertDialogBuilder(pushGroup.context, R.style.alert_dialog_theme)
                        .setTitle(R.string.dialog_title)
                        .setMessage(message)
                        .setNegativeButton(R.string.dialog_negative_button, listener)
                        .setPositiveButton(R.string.dialog_positive_button, listener)
                        .create()
                        .show()
                }
                // Returning false rejects the change, so the checkbox stays unchecked and the
                // stored flag is left as it was.
                handlePush = false
            } else {
                // Otherwise the change is applied here, and returning true lets the framework set
                // the checkbox as well.
                pushGroup.setPushEnabled(enabled)
            }
            return handlePush
        }

        /**
         * The positive button opens the system notification settings for this app; any other
         * button just dismisses the dialog.
         */
        fun onNotificationDialogResult(pushGroup: PushGroup, dialog: DialogInterface, which: Int) {
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    // Take the user to the notification settings for this app.
                    val intent = Intent()
                    // API O and later identify the app by a single package extra; older releases
                    // get separate package name and uid extras.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                        intent.putExtra("android.provider.extra.APP_PACKAGE", pushGroup.context!!.packageName)
                    } else {
                        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                        intent.putExtra("app_package", pushGroup.context!!.packageName)
                        intent.putExtra("app_uid", pushGroup.context!!.applicationInfo.uid)
                    }
                    // Only reached from the dialog, which is shown only when the context is
                    // non-null.
                    pushGroup.context.startActivity(intent)
                }
                else -> dialog.dismiss() // Close the dialog
            }
        }
    }
}
