package com.velrotor.reader.ui.tracking.consent

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.velrotor.reader.R

/**
 * Asks for consent to tracking; the answer ends the flow in Consent3SharedViewModel.
 */
class GDPRConsentDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val viewModel = ViewModelProvider(requireActivity()).get(Consent3SharedViewModel::class.java)
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.consent_title)
            .setMessage(R.string.consent_message)
            .setPositiveButton(R.string.consent_accept) { _, _ -> viewModel.finish(true) }
            .setNegativeButton(R.string.consent_decline) { _, _ -> viewModel.finish(false) }
            .create()
    }
}
