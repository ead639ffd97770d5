/*
 * Builds a themed alert dialog with the licence title and text from resources and one OK button.
 * Its null listener means the tap only closes the dialog. As a DialogFragment, it is recreated
 * after a configuration change.
 */
package com.velrotor.reader.fragments.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velrotor.reader.R

/**
 * The licences of the open-source libraries in the app.
 */
class OpenSourceLicensesDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext(), R.style.alert_dialog_theme)
            .setTitle(R.string.open_source_licenses_title)
            .setMessage(R.string.open_source_licenses_text)
            .setPositiveButton(R.string.ok, null)
            .create()
}
