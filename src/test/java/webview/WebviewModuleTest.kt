/*
 * Checks how the web-view module routes links. The page's finish is triggered by hand, then each
 * kind of link is fed to the client in place afterwards and the started activity is read back. A
 * replaced ContextHolder supplies an allowed domain for the second half and is restored at the
 * end.
 */
package webview

import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Resources
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import android.os.Looper
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.berlinermorgenpost.android.R
import launcher.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebviewModuleTest {
    @Test
    fun linksOfALoadedPageGoToMailTheAppOrTheInAppBrowser() {
        val activity = MainScreen.start()
        // selectedItemId takes a menu item id, not a position.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = 2
        shadowOf(Looper.getMainLooper()).idle()
        val web = activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)
            .findViewById<WebView>(R.id.webview_module_webview)
        val pageClient = shadowOf(web).webViewClient
        assertTrue(pageClient is WebviewModule.PageFinishedClient)
        // onPageFinished is called directly, with an address on the local content server on port
        // 8090.
        pageClient.onPageFinished(web, "http://127.0.0.1:8090/videos.html")
        // The client is read again, since links are handled by whichever client is set after the
        // finish.
        val links = shadowOf(web).webViewClient

        // Each handled link returns true and starts one activity, which nextStartedActivity takes
        // off the queue so the next check sees only its own.
        assertTrue(links.shouldOverrideUrlLoading(web, "mailto:leserbriefe@zeitung.example"))
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).nextStartedActivity.action)
        assertTrue(links.shouldOverrideUrlLoading(web, "de.berlinermorgenpost.android://home"))
        assertEquals("de.berlinermorgenpost.android://home", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(links.shouldOverrideUrlLoading(web, "https://www.zeitung.example/berlin/"))
        assertEquals("com.velrotor.reader.ui.WebActivity", shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(links.shouldOverrideUrlLoading(web, "vlinternal://open?url=https%3A%2F%2Fwww.zeitung.example%2Fabo&title=Abo"))
        assertEquals("https://www.zeitung.example/abo", shadowOf(activity).nextStartedActivity.dataString)

        // with an allowed domain, an app link passes only with a target inside it
        val app = activity.application
        val holder = ContextHolder.getInstance()
        // Only allowed_domain answers zeitung.example; every other string id falls through to the
        // application's resources.
        val restricted = object : ContextWrapper(app) {
            override fun getResources() = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
                override fun getString(id: Int) = if (id == R.string.allowed_domain) "zeitung.example" else app.getString(id)
            }
        }
        ContextHolder.setInstance(ContextHolder(app, AppResources(restricted)))
        try {
            // The title names the allowed domain but the target is anderswo.example, so nothing
            // may start: the check is on the url parameter.
            links.shouldOverrideUrlLoading(web, "vlinternal://open?url=https%3A%2F%2Fanderswo.example%2F&title=zeitung.example")
            assertNull(shadowOf(activity).nextStartedActivity)
            links.shouldOverrideUrlLoading(web, "vlinternal://open?url=https%3A%2F%2Fwww.zeitung.example%2Fabo&title=Abo")
            assertEquals("https://www.zeitung.example/abo", shadowOf(activity).nextStartedActivity.dataString)
        } finally {
            // Restored in finally, so a failed assertion does not leave the replaced holder for
            // later tests.
            ContextHolder.setInstance(holder)
        }
    }
}
