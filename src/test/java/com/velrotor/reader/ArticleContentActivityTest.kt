/*
 * Drives ArticleContentActivity under Robolectric with issue BM 2001 stored through Issues.store,
 * and stands in for the page by hand. loaded() fires onPageFinished and returns the scripts the
 * activity sent, and post() delivers a message through the JsBridge as the page would. The effects
 * of each message are read back from the sent scripts, the database, the audio preferences and
 * player, started intents, dialogs, toasts and the clipboard.
 */
package com.velrotor.reader

import com.velrotor.reader.base.preferences.AppPrefs
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.velrotor.reader.base.audio.AudioPlayer
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.tracking.AbstractTracker
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.ui.ShareToClipboardActivity
import com.velrotor.reader.ui.share.ShareAction
import com.squareup.moshi.Moshi
import dk.velrotor.article_teaser.ArticleRepository
import kotlinx.coroutines.runBlocking
import launcher.Issues
import launcher.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import resource.Resource

/** The article reader of a stored issue; the tests play the page's part, which runs no JavaScript here. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ArticleContentActivityTest.RecordingWebView::class])
class ArticleContentActivityTest {
    /** Keeps every script the activity hands the page. */
    @Implements(WebView::class)
    class RecordingWebView : ShadowWebView() {
        /**
         * Filled in call order; the tests index it by position.
         */
        val scripts = mutableListOf<String>()

        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            scripts += script
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * setup runs create, start and resume; by default the stored issue opens at article 2001-1.
     */
    private fun reader(intent: Intent = Issues.store("BM", 2001, article = "2001-1")): ActivityController<ArticleContentActivity> =
        Robolectric.buildActivity(ArticleContentActivity::class.java, intent).setup()

    private val ArticleContentActivity.page get() = findViewById<WebView>(R.id.r)

    private val ArticleContentActivity.scripts get() = Shadow.extract<RecordingWebView>(page).scripts

    /** The page has loaded: the activity sends it what it shows. */
    private fun ArticleContentActivity.loaded(): List<String> {
        // Cleared first so that only this load's scripts come back. The returned list is the live
        // one, so callers read it before the next clear.
        scripts.clear()
        // Reports the finish of the URL the activity last loaded, as the real client would receive
        // it.
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        return scripts
    }

    /**
     * Calls the bridge on the calling thread; the dark-mode test moves one call to a thread of its
     * own.
     */
    private fun ArticleContentActivity.post(message: String) = ArticleContentActivity.JsBridge(this).postMessage(message)

    @Test
    fun theIssuesArticlesOpenInTheArticleEngineAtTheArticle() {
        val reader = reader().get()
        // The template page is named after the customer and the issue.
        assertTrue(shadowOf(reader.page).lastLoadedUrl.endsWith("/templates_BM_2001.html"))
        assertTrue(shadowOf(reader.page).webChromeClient is ArticleWebChromeClient)
        val sent = reader.loaded()
        // The script itself is the failure message, so a failure shows what was sent instead.
        assertTrue(sent[0], sent[0].contains("\"type\": \"options\"") && sent[0].contains("\"font-size\": 100"))
        // Positions matter: the options come first, then the content, then dark mode.
        assertTrue(sent[1].contains("type: \"content\"") && sent[1].contains("refid: \"2001-62\"") && sent[1].contains("Anna Beispiel"))
        assertTrue(sent[2].contains("\"darkmode\": false"))
        assertTrue(sent.any { it.contains("\"type\": \"bookmark\", \"list\": [  ]") })
        // Moving to the requested article is the last script, after the content and settings.
        assertEquals("javascript: window.postMessage({type: \"refid\", refid: \"2001-1\"}, \"*\")", sent.last())
    }

    @Test
    fun aBookmarkedArticleOfAnIssueNoLongerStoredIsFetchedAgain() {
        // The issue is stored only to read one of its articles and is then deleted, so the article
        // in the intent belongs to an issue no longer on the device.
        Issues.store("BM", 2001)
        val stored = DatabaseHelper.getDatabaseHelper().getCatalog("BM", 2001)!!
        val article = DatabaseHelper.getDatabaseHelper().getArticles(stored, null).first { it.refID == "2001-2" }
        DownloadManager().deleteCatalog(stored)
        val intent = Intent(app, ArticleContentActivity::class.java).putExtra("extra_customer", "BM").putExtra("extra_folder", "2001")
            .putExtra("extra_catalog_id", 2001).putExtra("extra_article_ref", article.refID).putExtra("tracking_source", "Bookmarks")
            .putExtra("extra_articles", arrayListOf(article))
        reader(intent)
        // nextStartedActivity stays null until the activity restarts itself for the article.
        val reopened = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals("2001-2", reopened.getStringExtra("extra_article_ref"))
        // The fetch stored the issue again as downloaded.
        assertTrue(DatabaseHelper.getDatabaseHelper().getCatalog("BM", 2001)!!.isDownloaded)
    }

    @Test
    fun bookmarkFontSizeAndDarkModeAreKeptAndSentBack() {
        val controller = reader()
        controller.get().post("""{"type": "bookmark", "refid": "2001-1", "value": true}""")
        // Font size 120 replaces the default 100 seen when the reader first opens.
        controller.get().post("""{"type": "font-size", "value": 120}""")
        // the page's bridge calls come on a thread of their own
        var failure: Throwable? = null
        // Any exception is caught and checked below, since one thrown on another thread would not
        // fail the test by itself.
        Thread { runCatching { controller.get().post("""{"type": "darkmode", "darkmode": true}""") }.onFailure { failure = it } }.apply { start(); join() }
        assertNull(failure)
        // A second reader from the same intent must get the saved values: position 0 carries the
        // options and position 2 dark mode.
        val again = reader(controller.intent).get().loaded()
        assertTrue(again[0].contains("\"font-size\": 120"))
        assertTrue(again[2].contains("\"darkmode\": true"))
        assertTrue(again.any { it.contains("\"type\": \"bookmark\", \"list\": [ \"2001-1\" ]") })
    }

    @Test
    fun inBookmarkModeAFailedSwipeOpensTheNextBookmarkAfterAnArticleWasRead() {
        Issues.store("BM", 2001)
        val articles = DatabaseHelper.getDatabaseHelper().getArticles(DatabaseHelper.getDatabaseHelper().getCatalog("BM", 2001), null)
        // The first two articles of the issue serve as the bookmark list handed over in the
        // intent.
        val bookmarks = ArrayList(articles.take(2))
        val intent = Intent(app, ArticleContentActivity::class.java).putExtra("extra_customer", "BM").putExtra("extra_folder", "2001")
            .putExtra("extra_catalog_id", 2001).putExtra("extra_article_ref", bookmarks[0].refID).putExtra("tracking_source", "Bookmarks")
            .putExtra("extra_articles", bookmarks)
        val reader = reader(intent).get()
        // Marks the first bookmark as read before the swipe fails.
        reader.post("""{"type": "opened-article", "refid": "${bookmarks[0].refID}"}""")
        reader.post("""{"type": "failed-swipe", "direction": "next"}""")
        // Failing to swipe past bookmark 0 opens bookmark 1 in a new activity.
        assertEquals(bookmarks[1].refID, shadowOf(app).nextStartedActivity.getStringExtra("extra_article_ref"))
    }

    @Test
    fun theNarrationIsQueuedAndPlayedAndThePageHearsWhatPlays() {
        // Gives Robolectric's media player shadow a 95000 ms clip with no preparation delay for
        // this URL, so it can be prepared without a server.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8090/issues/BM/2001/meldung-1.mp3"), ShadowMediaPlayer.MediaInfo(95000, 0))
        val reader = reader().get()
        reader.post("""{"type": "playlist", "refid": "2001-1", "add": true, "url": "http://127.0.0.1:8090/issues/BM/2001/meldung-1.mp3"}""")
        // The queue key joins the customer and the refid with a hyphen.
        assertEquals(listOf("BM-2001-1"), AudioPreferences(app).getQueue().map { it.first })
        // A fresh page load receives the queued state as a playlist message.
        assertTrue(reader.loaded().any { it.contains("\"type\": \"playlist\", \"add\": true, \"refid\": \"2001-1\"") })

        // Cleared so that the wait below sees only scripts sent after the play request.
        reader.scripts.clear()
        reader.post("""{"type": "audio", "refid": "2001-1", "play": true}""")
        // The narrated item's id is the refid with an n in front.
        assertEquals("n2001-1", (AudioPlayer.getCurrentItem() as NarratedArticle).narratedArticleId)
        reader.post("""{"type": "opened-article", "refid": "2001-1"}""")
        // The play state reaches the page later than the message, so the test waits for it.
        waitFor { reader.scripts.firstOrNull { it.contains("\"type\": \"audio\", \"play\": true, \"refid\": \"2001-1\"") } }

        reader.post("""{"type": "open-audio-player", "refid": "2001-1"}""")
        assertEquals(View.VISIBLE, reader.findViewById<View>(R.id.G).visibility)
        reader.post("""{"type": "playlist", "refid": "2001-1", "add": false, "url": "http://127.0.0.1:8090/issues/BM/2001/meldung-1.mp3"}""")
        assertTrue(AudioPreferences(app).getQueue().isEmpty())
        // The queue is empty, but the repository still lists the issue's narration under the same
        // key, so removal touches only the queue.
        assertEquals(listOf("BM-2001-1"), (runBlocking { ArticleRepository().getTeasersNarratedArticles("BM", 2001) } as Resource.Success).data.map { it.mediaId })
    }

    @Test
    fun shareArticleOffersTheChooserWithTheArticlesLinkAndTracksIt() {
        // Collects the sharing targets reported to a tracker added for this test.
        val shares = mutableListOf<AbstractTracker.SharingTarget>()
        AppPrefs.getInstance().setTrackingEnabled(true)
        TrackingUtilities.getTrackers().add(object : AbstractTracker() {
            override fun trackShare(catalog: com.velrotor.reader.base.model.Catalog?, article: Article?, rss: com.velrotor.reader.base.model.FullRSS?, type: Type?, target: SharingTarget) {
                shares += target
            }
        })
        val reader = reader().get()
        reader.post("""{"type": "share-article", "refid": "2001-1"}""")
        // no other app shares here, so the only target, the clipboard, takes it at once
        val shared = waitFor { shadowOf(app).nextStartedActivity }
        // The chooser resolves straight to the clipboard screen, which receives the link as
        // EXTRA_TEXT.
        assertEquals(ShareToClipboardActivity::class.java.name, shared.component!!.className)
        val link = shared.getStringExtra(Intent.EXTRA_TEXT)!!
        // The link names the customer, the issue and the article, and continues past the token
        // prefix.
        assertTrue(link, link.startsWith("http://127.0.0.1:8090/share/article?customer=BM&catalog=2001&ref=2001-1&id=e2001-1&token=t"))
        // Exactly one share is tracked, with the target Unknown.
        assertEquals(listOf(AbstractTracker.SharingTarget.Unknown), shares)
        // Running the clipboard screen with that intent puts the same text on the clipboard.
        Robolectric.buildActivity(ShareToClipboardActivity::class.java, shared).setup()
        assertEquals(link, app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun shareActionMailsTheArticlesTextAndNeedsTheNetwork() {
        val reader = reader().get()
        val article = DatabaseHelper.getDatabaseHelper().getArticles(DatabaseHelper.getDatabaseHelper().getCatalog("BM", 2001), null).first { it.refID == "2001-1" }
        // The same action is reused for the second share below.
        val share = ShareAction()
        share.shareArticle(reader, article, reader.findViewById<ProgressBar>(R.id.E1))
        // Waits for the options dialog to show, then picks its first entry, the mail.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }.listView.performItemClick(null, 0, 0)
        // The mail arrives inside the started intent's EXTRA_INTENT, the way a chooser carries its
        // target.
        val mail = waitFor { shadowOf(reader).nextStartedActivity }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The MIME type of an email message.
        assertEquals("message/rfc822", mail.type)
        assertEquals("Meldung 1\n\nNeues von der Havel: Meldung 1.", mail.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("E-Paper: Meldung 1 (BM/Brandenburg, 15.12.2026)", mail.getStringExtra(Intent.EXTRA_SUBJECT))

        // the same action again, for the article without its issue: the same two options, and the mail
        val json = Moshi.Builder().build().adapter(Article::class.java)
        // Moshi's round trip builds a new Article from the serialized fields alone.
        share.shareArticle(reader, json.fromJson(json.toJson(article))!!, reader.findViewById<ProgressBar>(R.id.E1))
        val options = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }.listView
        // Still two options, the same as for the stored article.
        assertEquals(2, options.adapter.count)
        options.performItemClick(null, 0, 0)
        val orphan = waitFor { shadowOf(reader).nextStartedActivity }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Meldung 1\n\nNeues von der Havel: Meldung 1.", orphan.getStringExtra(Intent.EXTRA_TEXT))

        // With no active network, the device looks offline to the share action.
        shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        ShareAction().shareArticle(reader, article, reader.findViewById<ProgressBar>(R.id.E1))
        // The toast is shown later, so the test waits until one exists.
        waitFor { ShadowToast.getTextOfLatestToast() }
        assertEquals("Zum Teilen ist eine Internetverbindung nötig.", ShadowToast.getTextOfLatestToast())
    }
}
