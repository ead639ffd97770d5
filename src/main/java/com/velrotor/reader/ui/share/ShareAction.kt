/*
 * Lets the user share an article from an activity, either as an email whose body comes from a
 * server, or as a plain-text link that carries a token fetched from a server. shareArticle stores
 * the activity, article and progress bar in fields and then either shows an offline toast or opens
 * a two-item dialog. Picking an item runs prepareForShare on an IO coroutine, which calls
 * shareEmail or shareSocialMedia and then starts the returned chooser on the main thread, or shows
 * an error toast. The lateinit fields are set only in shareArticle, so it must run before anything
 * else.
 */
package com.velrotor.reader.ui.share

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.utils.DateHelper
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.NetworksUtility
import com.velrotor.reader.base.utils.Replace
import com.velrotor.reader.base.utils.Utils
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Response
import org.json.JSONObject

class ShareAction {
    private lateinit var activity: Activity
    private lateinit var article: Article
    /**
     * Dialog labels in display order. The index the dialog reports on a click is read back from
     * this list in prepareForShare, so both must stay in the same order.
     */
    private var shareOptions: ArrayList<CharSequence> = ArrayList()
    private lateinit var progressBar: ProgressBar

    private val logTag: String = javaClass.simpleName

    /**
     * When the article has no catalog, the publication title and date become empty strings. Any
     * exception while filling the template is logged and an empty subject is returned.
     */
    private fun buildEmailSubject(): String {
        var pureSubject = ""
        try {
            val publicationTitle: String =
                    if (article.catalog != null) {
                        article.catalog.title
                    } else ""

            val publicationDate: String =
                    if (article.catalog != null)
                        // The date pattern comes from a string resource, so the subject's date
                        // format can change without touching this code.
                        DateHelper.formatDate(article.catalog.publicationDate, Application.getAppResources().getString(R.string.email_sharing_date_format))
                    else ""

            val articleEmailSubject =
                    Replace.fromResource(R.string.email_sharing_subject)

            // The subject template goes through the same URLHelper builder used for the share
            // URLs, with each placeholder name paired with its value.
            pureSubject = URLHelper.addDefaults(articleEmailSubject)
                    .replace("APP_NAME", ContextHolder.getInstance().appResources.getText(R.string.app_name))
                    .replace("TITLE", article.title)
                    .replace("PUBLICATION_TITLE", publicationTitle)
                    .replace("PUBLICATION_DATE", publicationDate)
                    .build()

        } catch (ex: Exception) {
            Logging.error(logTag, "Error building the title of the shared element")
        }
        return pureSubject
    }

    /**
     * Builds an email send intent with the body text and the subject from buildEmailSubject, and
     * wraps it in a chooser with no title.
     */
    private fun createEmailIntent(bodyMessage: String):Intent {

        val intent = Intent()
        val emailAddress = ArrayList<CharSequence>()

        intent.type = "message/rfc822"
        intent.action = Intent.ACTION_SEND
        // The recipient array is always empty, so the user fills in the address in their mail app.
        intent.putExtra(Intent.EXTRA_EMAIL, emailAddress.toTypedArray())
        intent.putExtra(Intent.EXTRA_TEXT, bodyMessage)
        intent.putExtra(Intent.EXTRA_SUBJECT, buildEmailSubject())
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        return Intent.createChooser(intent, null)
    }

    private fun createTextIntent(bodyMessage: String):Intent {

        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, bodyMessage)
        intent.type = "text/plain"
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        return Intent.createChooser(intent, null)
    }

    /**
     * Switches to the main dispatcher because it touches the progress bar and shows a toast.
     * Callers on IO coroutines can call it directly.
     */
    private suspend fun showErrorToast(messageError: Int) {
        withContext(Dispatchers.Main) {
            progressBar.visibility = View.INVISIBLE
            Toast.makeText(
                    activity.baseContext,
                    ContextHolder.getInstance().appResources.getString(messageError),
                    Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Based on the user's choice, this method fetches what is to be shared and then opens
     * an app chooser to share it.
     */
    private fun prepareForShare(position: Int) {
        // A new IO scope is created on each call, so the network requests in shareEmail and
        // shareSocialMedia run off the main thread.
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            var intent: Intent? = null

            // The choice is matched by comparing label text with the string resources. A label
            // that matches neither leaves intent null, which leads to the error toast below.
            when (shareOptions[position]) {
                ContextHolder.getInstance().appResources.getString(R.string.share_via_email) -> {
                    intent = shareEmail()
                }

                ContextHolder.getInstance().appResources.getString(R.string.share_via_social_media) -> {
                    intent = shareSocialMedia()
                }
            }

            // startActivity and the view changes must run on the main thread, so the result is
            // handed back there.
            withContext(Dispatchers.Main) {
                if (intent != null) {
                    progressBar.visibility = View.GONE
                    // The intent is a chooser already
                    activity.startActivity(intent)
                } else {
                    showErrorToast(R.string.share_error)
                }
            }
        }
    }

    /**
     * Shares an article. Shows an error when there is no network, otherwise lets the user
     * choose how the article is shared.
     */
    fun shareArticle(
            activityRequested: Activity,
            articleRequested: Article,
            mProgressBarRequested: ProgressBar
    ) {

        activity = activityRequested
        article = articleRequested
        progressBar = mProgressBarRequested
        // showErrorToast is a suspend function, so even the offline case needs a coroutine to call
        // it.
        if (NetworksUtility.isOffline()) {
            CoroutineScope(Dispatchers.IO).launch {
                showErrorToast(R.string.share_network_error)
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                showShareDialog()
            }
            // This runs right after the launch call, without waiting for the dialog.
            // showShareDialog then sets the bar invisible once the dialog is shown.
            progressBar.visibility = View.VISIBLE
        }
    }

    /**
     * Builds the sharing URL from the language, article ref, customer and catalog, fetches it and
     * uses the JSON field "content" as the email body. The response is closed in finally on every
     * path.
     */
    private suspend fun shareEmail(): Intent? {
        kotlin.runCatching {
            val queryUrl = Replace.`in`(ContextHolder.getInstance().appResources.getString(R.string.url_sharing_api_1_6_0))

            val finalUrl = URLHelper.addDefaults(queryUrl)
                    .replace("LANGUAGE", ContextHolder.getInstance().appResources.getString(R.string.language))
                    .replace("ARTICLE_REF", article.refID)
                    .replace("CUSTOMER", article.customer)
                    .replace("CATALOG", article.catalogId)
                    .build()
            var response: Response? = null
            return@runCatching try {
                response = URLHelper.fetch(finalUrl)
                // For a body such as {"content":"Read this"}, the email body becomes "Read this".
                // If the field is missing, getString throws, and the exception is handled by
                // onFailure.
                if (response.body != null) JSONObject(response.body?.string()).getString("content") else null
            } catch (ex: IOException) {
                Logging.error(logTag, ContextHolder.getInstance().appResources.getFormattedString(R.string.share_email_request_error, finalUrl))
                null
            } finally {
                Utils.closeQuietly(response)
            }
        }.onSuccess {
            // A null body (no response body, or an IOException) shows the error toast and returns
            // null. Otherwise the email chooser intent is returned from shareEmail.
            return@shareEmail it?.let { createEmailIntent(it) } ?: run {
                showErrorToast(R.string.share_error)
                Logging.error(logTag, "The server did not deliver the right information")
                null
            }
        }.onFailure {
            // Non-IO failures, such as JSON parse errors, end here with a toast and a null result.
            showErrorToast(R.string.share_error)
            Logging.error(logTag, "Error request")
            return null
        }
        return null
    }

    /**
     * Works in two steps: it fetches a token, then builds the social-media URL with that token and
     * shares the URL as plain text. The second URL is never requested here.
     */
    private suspend fun shareSocialMedia(): Intent? {
        val result = runCatching {
            val queryUrl = Replace.`in`(ContextHolder.getInstance().appResources.getString(R.string.url_sharing_generate_token))

            val finalUrl = URLHelper.addDefaults(queryUrl)
                    .replace("CUSTOMER", article.customer)
                    .replace("ARTICLE_REF", article.refID)
                    .build()

            var response: Response? = null
            return@runCatching try {
                response = URLHelper.fetch(finalUrl)
                // The whole response body text is taken as the token, without any parsing.
                response.body!!.string()
            } catch (e1: Exception) {
                // Every exception during the token request is logged with the URL and gives a null
                // token.
                Logging.error(logTag, ContextHolder.getInstance().appResources.getFormattedString(R.string.share_token_request_error, finalUrl))
                null
            } finally {
                Utils.closeQuietly(response)
            }
        }
        // A null token, whether from failure or a caught exception, falls through to the error
        // branch below.
        val token = if (result.isSuccess) result.getOrNull() else null

        return token?.let { token ->
            val queryUrl =
                    Replace.`in`(ContextHolder.getInstance().appResources.getString(R.string.url_social_media_sharing_api_1_6_0))

            val finalUrl = URLHelper.addDefaults(queryUrl)
                    .replace("CUSTOMER", article.customer)
                    .replace("CATALOG", article.catalogId)
                    .replace("ARTICLE_REF", article.refID)
                    .replace("EXTERNAL_ID", article.externalId)
                    .replace("TOKEN", token)
                    .build()
            // The built URL is the text handed to the share chooser.
            createTextIntent(finalUrl)
        }
                ?: run {
                    showErrorToast(R.string.share_error)
                    Logging.error(logTag, "The server did not deliver the right information")
                    null
                }
    }

    /**
     * Shows a pop-up dialog, letting the user decide how to share the url.
     */
    private fun showShareDialog() {
        // Clearing first keeps repeated shareArticle calls from adding the labels twice. Email
        // must come first and social media second, to match the positions read in prepareForShare.
        shareOptions.clear()
        shareOptions.add(ContextHolder.getInstance().appResources.getString(R.string.share_via_email))
        shareOptions.add(ContextHolder.getInstance().appResources.getString(R.string.share_via_social_media))

        AlertDialog
                .Builder(activity, R.style.ShareDialog)
                .setItems(shareOptions.toTypedArray()) { _, which ->
                    progressBar.visibility = View.VISIBLE
                    // which is the index of the clicked label in shareOptions.
                    prepareForShare(which)
                }
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.cancel() }
                .setCancelable(true)
                .create()
                .show()
        progressBar.visibility = View.INVISIBLE
    }
}
