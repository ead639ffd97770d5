/*
 * Inflates the settings XML into the preference screen, then builds six groups that each work on
 * part of it, passing them resources, the manager's shared preferences, the screen and this
 * fragment. The permission launcher is the one piece of state prepared earlier, in onCreate, and
 * only the push group receives it.
 */
package dk.velrotor.news_modules.ui.settings

import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.preference.PreferenceFragmentCompat
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.base.ContextHolder
import dk.velrotor.news_modules.ui.settings.group.AppSettingsGroup
import dk.velrotor.news_modules.ui.settings.group.AutoDownloadGroup
import dk.velrotor.news_modules.ui.settings.group.NetworkGroup
import dk.velrotor.news_modules.ui.settings.group.PushGroup
import dk.velrotor.news_modules.ui.settings.group.StorageSettings
import dk.velrotor.news_modules.ui.settings.group.TrackingSettingsGroup

/**
 * The "settings" tab: one preference screen whose groups (app, push, storage, tracking, auto
 * download, network) work on the default shared preferences.
 */
class SettingsFragment : PreferenceFragmentCompat() {
    /**
     * Set in onCreate before super.onCreate, so it is ready when onCreatePreferences reads it.
     */
    private lateinit var permissionLauncher: ActivityResultLauncher<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before the groups are built, since the push group asks for the permission.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {}
        // PreferenceFragmentCompat's onCreate calls onCreatePreferences, so calling super before
        // the registration would hand the push group an unset launcher.
        super.onCreate(savedInstanceState)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must come first: preferenceScreen, which several groups receive, is what this call
        // fills.
        setPreferencesFromResource(R.xml.settings, rootKey)
        val resources = ContextHolder.getInstance().getAppResources()
        val preferences = preferenceManager.sharedPreferences
        AppSettingsGroup(Application.getInstance().authenticateManager, resources, requireActivity(), context, childFragmentManager, id, this)
        PushGroup(permissionLauncher, context, resources, preferences, preferenceScreen, this)
        StorageSettings(activity, resources, preferences, this)
        TrackingSettingsGroup(resources, preferenceScreen, this)
        AutoDownloadGroup(resources, context, preferences, preferenceScreen, this)
        NetworkGroup(resources, context, preferences, preferenceScreen, this)
    }
}
