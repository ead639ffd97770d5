package com.velrotor.reader.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import com.velrotor.reader.R

/**
 * The share target "copy to clipboard": puts the shared text on the clipboard.
 */
class ShareToClipboardActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getSystemService(ClipboardManager::class.java)
            .setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), intent.getStringExtra(Intent.EXTRA_TEXT)))
        finish()
    }
}
