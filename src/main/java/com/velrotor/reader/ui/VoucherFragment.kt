package com.velrotor.reader.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.velrotor.reader.R
import com.velrotor.reader.base.preferences.UserPreferences

/**
 * Takes a voucher code; it is kept for the next access check.
 */
class VoucherFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_voucher, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val code = view.findViewById<EditText>(R.id.voucher_code)
        view.findViewById<Button>(R.id.voucher_redeem).setOnClickListener {
            UserPreferences.getInstance().setVoucher(code.text.toString().trim())
        }
    }
}
