package com.velrotor.reader.ui.tracking.consent

import android.app.Dialog
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.velrotor.reader.R
import com.velrotor.reader.base.utils.AppConfig

/**
 * Asks for consent to tracking with the consent text, the purposes (`consent_groups`) and the
 * links (`consent_links`) of the configuration; the answer ends the flow in Consent3SharedViewModel.
 */
class GDPRConsentDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val viewModel = ViewModelProvider(requireActivity()).get(Consent3SharedViewModel::class.java)
        isCancelable = false
        val configuration = AppConfig.getInstance().getConfigurationJson()
        val text = StringBuilder()
        listOf(
            R.string.consent_text_part_1, R.string.consent_text_part_2, R.string.consent_text_part_3, R.string.consent_text_part_4,
            R.string.consent_text_part_5, R.string.consent_text_part_6, R.string.consent_text_part_7, R.string.consent_text_part_8,
            R.string.consent_text_part_9, R.string.consent_text_part_10, R.string.consent_text_part_11
        ).forEach { text.append(getString(it)) }
        configuration.optJSONArray("consent_groups")?.let { groups ->
            for (i in 0 until groups.length()) text.append("<br>• ").append(groups.getJSONObject(i).optString("title"))
        }
        configuration.optJSONArray("consent_links")?.let { links ->
            for (i in 0 until links.length()) {
                val link = links.getJSONObject(i)
                text.append("<br><a href=\"").append(link.optString("url")).append("\">").append(link.optString("title")).append("</a>")
            }
        }
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.consent_title)
            .setMessage(HtmlCompat.fromHtml(text.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY))
            .setPositiveButton(R.string.consent_accept) { _, _ -> viewModel.finish(true) }
            .setNegativeButton(R.string.consent_decline) { _, _ -> viewModel.finish(false) }
            .create()
        dialog.setOnShowListener { dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance() }
        return dialog
    }
}
