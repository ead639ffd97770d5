package dk.velrotor.news_modules.ui.settings.group

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Environment
import android.os.StatFs
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.base.utils.AutoDelete
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.ResourcesUtilities
import com.velrotor.reader.base.utils.storage.Storage
import com.velrotor.reader.utilities.RenameAndMoveFiles
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomListPreference
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomPreferenceCategory
import java.io.File
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StorageSettings(private val activity: FragmentActivity?, private val resources: AppResources, private val mSharedPreferences: SharedPreferences, pref: PreferenceFragmentCompat,) {

    companion object {
        val TAG: String = StorageSettings::class.java.simpleName
    }

    /**
     * A listener to count how many file is moved. Used to update the progress dialog-showing the percentage
     * When the files are moved
     */
    class MoveProgressReceiver(private val dialog: ProgressDialog) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "com.velrotor.reader.file.moved.action") {
                // The extras are sent as Long and cut to Int because ProgressDialog takes Int
                // values. A missing extra reads as 0.
                val moved: Int = intent.getLongExtra("com.velrotor.areader.moved_files", 0).toInt()
                val total: Int = intent.getLongExtra("com.velrotor.areader.total_files", 0).toInt()
                // Broadcasts that arrive after the dialog is dismissed are ignored.
                if (dialog.isShowing) {
                    dialog.max = total
                    dialog.progress = moved
                }
            }
        }
    }

    /**
     * Each lookup is null when the key is absent, and every setup step skips a missing preference.
     */
    private val storageCategory : CustomPreferenceCategory? = pref.findPreference<Preference>("storage_category") as CustomPreferenceCategory?
    private val storageLocation: CustomListPreference? = pref.findPreference<Preference>("storage_location") as CustomListPreference?
    private val autoDelete : CustomListPreference? = pref.findPreference<Preference>("auto_delete") as CustomListPreference?

    init {
        // Order matters. Texts are set first, then setupStorageLocation overwrites the location
        // entries and values, and setupAutoDelete may remove its preference from the category.
        setupPreferenceTexts()
        setupStorageLocation()
        setupAutoDelete()
    }

    private fun setupPreferenceTexts() {
        storageCategory?.title = resources.getString(R.string.storage_category_title)
        storageLocation?.title = resources.getString(R.string.storage_location_title)
        storageLocation?.summary = resources.getString(R.string.preference_entry_summary)
        // These entryValues are replaced by populateStorageOptions when the storage location is
        // set up afterwards.
        storageLocation?.entryValues = resources.getStringArray(R.array.storage_location_values)
        autoDelete?.title = resources.getString(R.string.auto_delete_title, resources.getString(R.string.passed_time_to_delete_content))
        autoDelete?.summary = resources.getString(R.string.preference_entry_summary)
        autoDelete?.entries = resources.getStringArray(R.array.auto_delete_options)
        autoDelete?.entryValues = resources.getStringArray(R.array.auto_delete_values)
    }

    /**
     * Populates the given preference with entries based on the available storage directories.
     * It checks if the external storage is mounted and if external secondary storage (SD card) is also mounted.
     * Entries are added with their respective summaries indicating the available free space.
     */
    private fun populateStorageOptions(preference: CustomListPreference) {
        val storageDirs: Array<File?> = Storage.getInstance().storageDirs
        val entries = mutableListOf<SpannableString>()
        val values = mutableListOf<CharSequence>()
        // get secondary external storage, SD card
        if (storageDirs.size > 1 && storageDirs[1] != null && storageDirs[1]!!.exists()) {
            if (isStorageMounted(storageDirs[1]!!)) {
                val availableBytes = Storage.getAvailableBytes(StatFs(storageDirs[1]!!.absolutePath))
                val summary = buildStorageSummary(resources.getString(R.string.storage_sd_card), availableBytes)
                entries.add(summary)
                values.add("SD_CARD")
            }
        }
        // Primary external storage
        if (storageDirs.isNotEmpty() && storageDirs[0] != null && storageDirs[0]!!.exists() && Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val availableBytes = Storage.getAvailableBytes(StatFs(storageDirs[0]!!.absolutePath))
            val summary = buildStorageSummary(resources.getString(R.string.storage_external), availableBytes)
            entries.add(summary)
            values.add("EXTERNAL")
        }

        // If neither storage qualifies, both arrays are empty.
        preference.entries = entries.toTypedArray()
        preference.entryValues = values.toTypedArray()
        // Falls back to "EXTERNAL" when nothing has been stored yet.
        val storageValue = ReaderPreferenceUtilities.getString("storage_location", "EXTERNAL")
        // This also writes the value back to the preferences, even when it is not among the
        // entries just built.
        setStorageValueAndSummary(preference, storageValue!!)
    }

    /**
     * Enables the storage location preference depending on the download manager state and sets up a
     * listener to handle changes. If the user selects a new storage location,
     * the files are moved to the new location asynchronously.
     * During the file movement, a progress dialog is displayed to inform the user.
     */
    private fun setupStorageLocationListener(preference: CustomListPreference) {
        // The enabled state is read once, when the screen is set up.
        preference.isEnabled = !DownloadManager().isNetworkAvailable()
        preference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { pref, newValue ->
            newValue as String
            val previousLocation = mSharedPreferences.getString("storage_location", "EXTERNAL")
            // Nothing is moved when the value is unchanged or there is no activity. The chosen
            // value is still accepted, because the listener returns true.
            if (newValue != previousLocation && activity != null && previousLocation != null) {
                val progressDialog = ProgressDialog(activity)
                progressDialog.setMessage(
                    resources.getString(R.string.moving_files)
                )
                progressDialog.setCancelable(false)
                progressDialog.isIndeterminate = false
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                progressDialog.show()
                val moveProgressReceiver = MoveProgressReceiver(progressDialog)
                // The action string must match the one MoveProgressReceiver checks, or progress is
                // never shown.
                LocalBroadcastManager.getInstance(preference.context)
                    .registerReceiver(moveProgressReceiver, IntentFilter("com.velrotor.reader.file.moved.action"))
                moveArticleToNewStorage(activity,newValue, previousLocation, preference as ListPreference, progressDialog)
            }
            // Always returns true, so the preference stores newValue at once. The stored location
            // is then corrected by moveFileConfirmation: the new value on success, the old one
            // after an exception.
            true
        }
    }

    /**
     * Builds a formatted string for displaying the available storage space.
     * The string includes the storage name and its available space in GB, formatted to one decimal place.
     * If the available bytes are negative, it returns just the storage name.
     * The summary is made smaller and colored grey.
     */
    private fun buildStorageSummary(storageName: String, availableBytes: Long): SpannableString {
        // Example: 5,368,709,120 bytes / 1024 / 1024 / 1024 = 5.0, shown as "5.0 GB" followed by
        // the free-space text. DecimalFormat uses the default locale's separators. A negative byte
        // count yields only the storage name.
        val summary = if (availableBytes >= 0) {
            val formatter = DecimalFormat()
            formatter.minimumFractionDigits = 1
            formatter.maximumFractionDigits = 1
            val bytesPerUnit = 1024.0
            SpannableString(
                storageName + "\n" +
                        formatter.format(availableBytes / bytesPerUnit / bytesPerUnit / bytesPerUnit).toString() +
                        " GB " +
                        resources.getString(R.string.storage_free_space)
            ).apply {
                // The spans start at the end of the storage name, so only the newline and the size
                // line are shrunk and greyed.
                setSpan(
                    RelativeSizeSpan(0.8f), storageName.length, length, 0
                )
                setSpan(
                    ForegroundColorSpan(Color.GRAY), storageName.length, length, 0
                )
            }
        } else {
            SpannableString(
                storageName
            )
        }
        return summary
    }

    /**
     * Checks if the given storage directory is mounted and accessible for use.
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun isStorageMounted(storageDir: File): Boolean {
        return Environment.getExternalStorageState(storageDir) == Environment.MEDIA_MOUNTED
    }

    /**
     * Moves article files from the old storage location to the new storage location.
     * This method launches a coroutine to handle the moving of files asynchronously.
     * The progress dialog is dismissed once the files have been moved successfully;
     * on failure the old storage location is restored.
     */
    private fun moveArticleToNewStorage(activity: FragmentActivity, newStorage: String, oldStorage: String, preference: ListPreference, dialog: ProgressDialog) {
        // Runs on the IO dispatcher within the activity's lifecycle scope, so it is cancelled if
        // the activity is destroyed.
        activity.lifecycleScope.launch(context = Dispatchers.IO) {
            val oldArticleDir = Storage.getStorage(oldStorage).getDirectory(null)
            val newArticleDir = Storage.getStorage(newStorage).getDirectory(null)
            // If either directory cannot be resolved, no move is attempted.
            if (oldArticleDir != null && newArticleDir != null) {
                try {
                    val moveFiles = RenameAndMoveFiles()
                    moveFiles.move(oldArticleDir, newArticleDir)
                    // The new location is confirmed only when the move reports success.
                    if (moveFiles.isSuccessful) {
                        moveFileConfirmation(preference, newStorage)
                        withContext(context = Dispatchers.Main) {
                            dialog.dismiss()
                        }
                    } else {
                        // The files stay where they were, and so does the setting
                        moveFileConfirmation(preference, oldStorage)
                        withContext(context = Dispatchers.Main) {
                            dialog.dismiss()
                        }
                    }
                } catch (e: Exception) {
                    val toastMessage = ResourcesUtilities.getAppString(R.string.moving_files_error)
                    withContext(context = Dispatchers.Main) {
                        Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show()
                        dialog.dismiss()
                    }
                    // On an exception the old location is written back, so the saved setting
                    // points to where the files still are.
                    moveFileConfirmation(preference, oldStorage)
                    Logging.error(TAG, "Error on moving the files from $oldStorage to $newStorage")
                }
            } else return@launch
        }
    }

    /**
     * Confirms the given storage location.
     * This method updates the preferences with the storage location and updates the UI accordingly.
     */
    private suspend fun moveFileConfirmation(preference: ListPreference, store: String) {
        // Starts a separate coroutine and returns before the preference write finishes.
        activity?.lifecycleScope?.launch(context = Dispatchers.IO) {
            ReaderPreferenceUtilities.putString("storage_location", store)
            withContext(context = Dispatchers.Main) {
                // The ListPreference is updated on the main thread.
                setStorageValueAndSummary(preference, store)
            }
        }
    }

    /**
     * Sets the storage value in the preference based on the provided chosen storage type.
     * This method also saves the selected storage type to user preferences.
     */
    private fun setStorageValueAndSummary(preference: ListPreference, storageType: String) {
        // Only these three values are recognised. Any other value is logged and leaves both the
        // stored setting and the preference unchanged. "INTERNAL" is accepted here although
        // populateStorageOptions never offers it as an entry.
        when (storageType) {
            "SD_CARD" -> {
                ReaderPreferenceUtilities.putString("storage_location", "SD_CARD")
                preference.value = "SD_CARD"
            }
            "EXTERNAL" -> {
                ReaderPreferenceUtilities.putString("storage_location", "EXTERNAL")
                preference.value = "EXTERNAL"
            }
            "INTERNAL" -> {
                ReaderPreferenceUtilities.putString("storage_location", "INTERNAL")
                preference.value = "INTERNAL"
            }
            else -> {
                Logging.error(TAG, "Error on setStorageValueAndSummary")
            }
        }
    }

    /**
     * Sets up the auto delete preference. If the auto delete configuration feature is disabled,
     * the preference will be removed from the settings. Otherwise, it updates the title with
     * the relevant time period and sets up the default value and listeners for preference changes.
     */
    private fun setupAutoDelete() {
        // Both preferences must be present. Otherwise no default is applied and no listener is
        // set.
        if (autoDelete != null && storageCategory != null) {
            if (!Application.getInstance().getBoolean(R.bool.auto_delete_enabled)) {
                // When the feature is off, the preference is removed and the return skips the
                // listener setup.
                storageCategory.removePreference(autoDelete)
                return
            } else {
                val passedTimeToDeleteContent = resources.getString(R.string.passed_time_to_delete_content)
                val autoDeleteTitle = resources.getString(R.string.auto_delete_title, passedTimeToDeleteContent)
                autoDelete.title = autoDeleteTitle
                /**
                 * The default value must be present in the auto delete values; it becomes the active value.
                 */
                val autoDeleteOptions: Array<out String> = resources.getStringArray(R.array.auto_delete_options)
                val autoDeleteDefaultValues: Array<out String> = resources.getStringArray(R.array.auto_delete_values)
                val autoDeleteDefaultValue: String = resources.getString(R.string.auto_delete_default_value)
                // The default is applied only when no value is stored yet, so an existing choice
                // is kept.
                if (autoDeleteDefaultValues.contains(autoDeleteDefaultValue) && autoDelete.value == null) {
                    try {
                        autoDelete.value = autoDeleteDefaultValue
                    } catch (e: Exception) {
                        Logging.error(TAG, "Error into setting the default value of from auto_delete_options")
                    }
                } else {
                    Logging.error(TAG, "The default value of auto_delete_default_value is not present into our range criteria")
                }
                autoDelete.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                    // last option selected: clear the partial content flag of the catalogs
                    if (newValue == autoDeleteDefaultValues.last()) {
                        activity?.lifecycleScope?.launch(context = Dispatchers.IO) {
                            // Locks the AutoDelete class object, so catalog updates do not
                            // interleave with other code holding the same lock.
                            synchronized(AutoDelete::class.java) {
                                val dh: DatabaseHelper =
                                    DatabaseHelper.getDatabaseHelper()
                                val queryByCategoriesArrayList = dh.getCatalogs(null, null, "partialcontent = '" + Catalog.getPartialContentType().name + "'")
                                // Iterates over a copy, so updating catalogs does not change the
                                // list being walked.
                                val itr = ArrayList(queryByCategoriesArrayList).iterator()
                                while (itr.hasNext()) {
                                    val c = itr.next()
                                    // The flag is checked again on each catalog before it is
                                    // cleared and saved.
                                    if (c.isPartialContent) {
                                        c.isPartialContent = false
                                        dh.saveCatalog(c)
                                    }
                                }
                            }
                        }
                    } else {
                        activity?.lifecycleScope?.launch(context = Dispatchers.IO) {
                            // The config flag is checked again at run time, and AutoDelete runs on
                            // its own thread.
                            if (ContextHolder.getInstance().getAppResources()
                                    .getBoolean(R.bool.auto_delete_enabled)
                            ) {
                                Thread(AutoDelete()).start()
                            }
                        }
                    }
                    // The value is also written under "auto_delete" directly. apply() saves
                    // asynchronously.
                    val editor = mSharedPreferences.edit()
                    editor.putString("auto_delete", newValue as String)
                    editor.apply()
                    true
                }
            }
        }
    }

    /**
     * Sets up the storage location preference, initializing it with available storage options
     * and defining listeners to handle changes when the user selects a different storage location.
     * The `populateStorageOptions` method is called to fill the preference with available storage
     * options based on the device's storage configuration. A listener is also set up to handle
     * changes to the storage location selected by the user.
     */
    private fun setupStorageLocation() {
        storageLocation?.let {
            populateStorageOptions(it)
            setupStorageLocationListener(it)
        }
    }
}
