package com.velrotor.reader.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.velrotor.reader.BaseActivity

/**
 * Shows a web page in the app. With "com.velrotor.reader.web_view_handles_links" the page's links
 * open in the same view.
 */
class WebActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        title = intent.getStringExtra(EXTRA_TITLE)
        webView.settings.javaScriptEnabled = true
        if (intent.getBooleanExtra(EXTRA_HANDLES_LINKS, false)) {
            webView.webViewClient = WebViewClient()
        }
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }

    companion object {
        private const val EXTRA_URL = "com.velrotor.reader.url"
        private const val EXTRA_TITLE = "com.velrotor.reader.title"
        private const val EXTRA_HANDLES_LINKS = "com.velrotor.reader.web_view_handles_links"

        @JvmStatic
        fun start(context: Context, url: String) {
            context.startActivity(createIntent(context, url, ""))
        }

        @JvmStatic
        fun start(handlesLinks: Boolean, context: Context?, url: String, title: String) {
            context?.startActivity(createIntent(context, url, title).putExtra(EXTRA_HANDLES_LINKS, handlesLinks))
        }

        @JvmStatic
        fun createIntent(context: Context?, url: String, title: String): Intent =
            Intent(context, WebActivity::class.java).putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title)
    }
}
