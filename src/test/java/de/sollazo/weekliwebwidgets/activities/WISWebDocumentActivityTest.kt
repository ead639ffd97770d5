/*
 * Starts the document activity with the extras it reads (address, identifier, product type and
 * browser configuration) and checks which URL its web view loads. With offline mode on, a file
 * stored under the app's files directory, keyed by product type and identifier, is loaded. With it
 * off, the page's address is loaded, and it is loaded again after the activity is recreated.
 */
package de.sollazo.weekliwebwidgets.activities

import android.content.Intent
import android.webkit.WebView
import config.DocumentBrowserConfiguration
import de.berlinermorgenpost.android.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WISWebDocumentActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * setup() drives the activity through create, start and resume, so the web view has been told
     * what to load once the controller is returned.
     */
    private fun start(offline: Boolean) = Robolectric.buildActivity(
        WISWebDocumentActivity::class.java,
        Intent(app, WISWebDocumentActivity::class.java).putExtra("brochureUrlTag", "http://127.0.0.1:8090/widget/brochure?id=7")
            .putExtra("identifierTag", 7).putExtra("productTypeTag", 1)
            .putExtra("documentBrowserConf", DocumentBrowserConfiguration(offline))
    ).setup()

    private fun shown(activity: WISWebDocumentActivity) = shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadedUrl

    @Test
    fun aCachedDocumentIsShownOfflineWhenEnabledElseFromItsAddress() {
        // The cache file must exist before the activity starts, because the activity picks its
        // source while it is set up.
        val cached = File(app.filesDir, "wis/WISProductTypeBrochure/7.html").apply { parentFile!!.mkdirs(); writeText("<p>Prospekt</p>") }
        assertEquals("file://$cached", shown(start(offline = true).get()))

        val online = start(offline = false)
        assertEquals("http://127.0.0.1:8090/widget/brochure?id=7", shown(online.get()))
        // recreate() rebuilds the activity from the same intent, and the shown address must not
        // change.
        assertEquals("http://127.0.0.1:8090/widget/brochure?id=7", shown(online.recreate().get()))
    }
}
