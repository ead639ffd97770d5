/*
 * Logs each console message from the page's scripts with its line number and source, then leaves
 * the return value to the base WebChromeClient.
 */
package com.velrotor.reader

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import com.velrotor.reader.base.utils.L

class ArticleWebChromeClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        L.f(
            "Article view",
            "Article view - consoleMessage " + consoleMessage.message() + " (line " + consoleMessage.lineNumber() + ") of " + consoleMessage.sourceId()
        )
        return super.onConsoleMessage(consoleMessage)
    }
}
