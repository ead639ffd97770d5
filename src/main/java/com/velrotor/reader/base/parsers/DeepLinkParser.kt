/*
 * Turns an incoming Intent into app actions: storing login, subscription or voucher data in user
 * preferences, and opening a publication, search, kiosk section, podcast, page or kiosk container.
 * handleDeepLinking first calls extractIntentParams, which copies the URI's query parameters and
 * path-derived keys into string extras and then clears intent.data. From that point every branch
 * reads only string extras. parseDeepLinkPath maps URL path shapes to keys such as "argument",
 * "customer", "title", "catalog" and "date", and parsePathSegments adds "page" or "article" from a
 * trailing segment. Several branches cast the context to BaseKtActivity, so callers must pass such
 * an activity.
 */
package com.velrotor.reader.base.parsers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.R
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.PublicationTrackingSource
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.DateHelper
import com.velrotor.reader.base.utils.ResourcesUtilities
import com.velrotor.reader.base.utils.UserConfig
import java.net.URLDecoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@JvmOverloads
fun getStringExtra(intent: Intent, tag: String, defaultValue: String? = null) =
    if (intent.hasExtra(tag))
        intent.extras?.getString(tag)
    else
        defaultValue

/**
 * Numbers are read as strings because extractIntentParams stores every value as a String. Text
 * that does not parse falls back to the default, so a catalog of "abc" becomes -1.
 */
fun getIntExtra(intent: Intent, tag: String, defaultValue: Int) =
    if (intent.hasExtra(tag))
        intent.extras?.getString(tag)?.let { parseIntOrDefault(it, defaultValue) } ?: defaultValue
    else
        defaultValue

fun handleDeepLinking(
    intent: Intent,
    context: Context,
    appResources: AppResources,
    kioskRepository: KioskRepository,
    navigator: Navigator,
    userPrefs: UserPreferences
) {
    // The toast is built here on the calling thread so the IO coroutine below only has to show it.
    val errorToast = Toast.makeText(context, ResourcesUtilities.getStringOrDefault(R.string.D1), Toast.LENGTH_SHORT)

    // This must run first, or URI parameters would not yet exist as extras for the reads below.
    extractIntentParams(intent)

    val userName = getStringExtra(intent, "username")
    val password = getStringExtra(intent, "password")
    // The username may be empty, but credentials are stored only when the password is non-empty.
    if (userName != null && !password.isNullOrEmpty()) {
        userPrefs.userName = userName
        userPrefs.userPassword =password
        TrackingUtilities.trackUserChange()
    }

    val subscription = getStringExtra(intent, "subscription_number")
    if (!subscription.isNullOrEmpty()) {
        userPrefs.customerNumber = subscription
        TrackingUtilities.trackUserChange()
    }

    val voucher = getStringExtra(intent, "voucher")
    if (!voucher.isNullOrEmpty()) {
        userPrefs.setVoucher(voucher)
        TrackingUtilities.trackUserChange()
    }

    // Only one top-level branch runs, and "argument" takes precedence over "podcast", "view" and
    // "kioskcontainer".
    if (intent.hasExtra("argument")) {
        val argument = getStringExtra(intent, "argument")
        if (argument == "open") {
            var customerId = getStringExtra(intent, "customer").orEmpty()
            var titles = getStringExtra(intent, "title")?.takeIf { it.isNotEmpty() }?.let { arrayOf(it) } ?: UserConfig.getDefaultTitles()
            // With a customer id, titles become all configured titles whose part before the first
            // "/" equals it. For example, customer "acme" keeps "acme/daily" but drops
            // "other/daily". If nothing matches, the titles chosen above stay.
            if (customerId.isNotEmpty()) {
                ArrayList<String>().apply {
                    for (title in UserConfig.getAllTitles()) {
                        if (title.split("/")[0] == customerId)
                            add(title)
                    }

                    if (isNotEmpty()) {
                        titles = toTypedArray()
                    }
                }
            }

            val catalogId = getIntExtra(intent, "catalog", -1)

            // The elvis covers a present "date" extra whose value is not a String. An empty string
            // passes through unchanged.
            var date = getStringExtra(intent, "date", DateHelper.getToday()) ?: DateHelper.getToday()
            var page = getStringExtra(intent, "page", "0")

            var article = getStringExtra(intent, "article")
            // An empty article becomes the "startArticleActivity" marker. A non-empty one sets
            // page to the text between its last two slashes, or from its start when there is only
            // one slash. For example, "3/77" gives endIndex 1, startIndex 0 and page "3". With no
            // slash, or only a leading one, endIndex is not above 0 and page is kept.
            if (article!= null && article.isEmpty()) {
                article = "startArticleActivity"
            } else if (!article.isNullOrEmpty()) {
                val endIndex = article.lastIndexOf('/')
                val startIndex = article.lastIndexOf('/', endIndex - 1) + 1
                if (endIndex > 0) {
                    page = article.substring(startIndex, endIndex)
                }
            }

            // A non-numeric page becomes 0. Page is null only for a non-String "page" extra, which
            // gives 1.
            val pageInt = if (page != null) parseIntOrDefault(page, 0) else 1

            // The message depends on the link kind. The final else is reached only when the date
            // extra is present but empty.
            if (!article.isNullOrEmpty()) {
                Toast.makeText(context, appResources.getString(R.string.v1), Toast.LENGTH_LONG).show()
            } else if (!date.isNullOrEmpty()) {
                DateHelper.validate(date, "yyyy-MM-dd", appResources.getString(R.string.n0))
                Toast.makeText(context, appResources.getString(R.string.w1, appResources.getString(R.string.J)), Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(context, ResourcesUtilities.getStringOrDefault(R.string.w1), Toast.LENGTH_LONG).show()
            }

            // The repository load runs off the main thread. customerId and titles are captured
            // vars and may still change inside the coroutine.
            CoroutineScope(Dispatchers.IO).launch {

                // A catalog id uses the customer-scoped load. Without a customer, the customer is
                // taken from the first title's prefix, so ["acme/daily"] gives "acme".
                val provisionalResult = if (catalogId != -1) {
                    if (customerId.isEmpty() && titles.isNotEmpty()) {
                        customerId = titles[0].split("/")[0]
                    }
                    // runCatching captures any thrown exception. A failed load then leads to
                    // getOrNull returning null, nothing being opened and no toast.
                    runCatching {
                        kioskRepository.loadProvisional(customerId, catalogId)
                    }
                } else {
                    runCatching {
                        kioskRepository.loadProvisionalByTitles(titles, date)
                    }
                }
                provisionalResult.getOrNull()?.let { provisionals ->
                    val openResult: Boolean = (context as BaseKtActivity).openProvisional(
                        provisionals.provisionalItems,
                        date,
                        catalogId,
                        article,
                        pageInt,
                        PublicationTrackingSource.Deeplink
                    )
                    // openProvisional is called on the IO thread. Only a false result shows the
                    // error toast, which has to be switched to the main thread.
                    if (!openResult) {
                        withContext(Dispatchers.Main) {
                            errorToast.show()
                        }
                    }
                }
            }
        } else if (argument == "search") {
            val query = getStringExtra(intent, "query")
            val title = getStringExtra(intent, "title")
            // Search needs a non-empty query; the title may be null.
            if (!query.isNullOrEmpty()) {
                navigator.showSearch(query, title)
            }
        } else if (argument == "show") {
            val title = getStringExtra(intent, "title")
            if (!title.isNullOrEmpty()) {
                // "goto" is added only when non-empty. The /titles/.../archive path sets it to
                // "archive".
                val bundle = mutableMapOf<String, String>()
                bundle["title"]=title

                getStringExtra(intent, "goto")?.let {
                    if (it.isNotEmpty()) {
                        bundle["goto"]=it
                    }
                }

                (context as BaseKtActivity).openSection("kiosk", bundle)
            }
        } else if (argument == "control") {
            // The goto value is used only if some tab bar item has that exact type. Otherwise
            // nothing opens.
            getStringExtra(intent, "goto")?.takeIf { goto -> AppConfig.getInstance().tabbarConfiguration.items.any { it.type == goto } }?.let {
                (context as BaseKtActivity).openSection(it, emptyMap())
            }
        }
    } else if (intent.hasExtra("podcast")) {
        val podcast = getStringExtra(intent, "podcast")
        podcast?.let {
            (context as BaseKtActivity).openSection(
                "podcasts",
                mapOf("podcast_id" to it)
            )
        }
    } else if (intent.hasExtra("view")) {
        val view = getStringExtra(intent, "view")
        // A view value that is not an integer is ignored.
        view?.toIntOrNull()?.let {
            navigator.openPage(it)
        }
    } else if (intent.hasExtra("kioskcontainer")) {
        val containerId= getStringExtra(intent, "kioskcontainer")
        // The container is opened only when the extra holds a String id, and the map passed
        // carries just that id.
        HashMap<String, String>().apply {
            containerId?.let {
                put ("kioskcontainer", it)
                (context as BaseKtActivity).openKioskContainer(this)
            }
        }
    }
}

/**
 * Has no effect when the intent carries no data URI.
 */
fun extractIntentParams(intent: Intent) {
    val intentData: Uri = intent.data ?: return

    // A non-empty target_url query parameter replaces the URI being parsed. A missing or empty one
    // keeps the original URI.
    var data = intentData.getQueryParameter("target_url")?.let { targetUrl ->
        if (targetUrl.isNotEmpty()) {
            Uri.parse(targetUrl)
        } else {
            intentData
        }
    } ?: run {
        intentData
    }

    // Every query parameter becomes a String extra, replacing any existing extra of the same name.
    data.queryParameterNames?.forEach { param ->
        data.getQueryParameter(param)?.let { value ->
            intent.putExtra(param, value)
        }
    }

    // Path-derived keys are added after the query parameters, so they win on a shared key such as
    // "page".
    data.encodedPath?.let { parseDeepLinkPath(it) }?.forEach { (key, value) ->
        intent.putExtra(key, value)
    }
    // Clearing data means a second call on the same intent returns at the first line and keeps the
    // extras already added.
    intent.data = null

}

/**
 * The first matching prefix decides the result, and an unmatched path yields an empty map. For
 * example, "/titles/acme/daily/publications/42/pages/3" gives title "acme/daily", argument "open",
 * catalog "42" and page "3".
 */
fun parseDeepLinkPath(path: String): Map<String, String> {
    val deepLinkMap: HashMap<String, String> = HashMap()
    when {
        // After "/latest", an optional slash is dropped and any rest is read as a pages or
        // articles segment.
        path.startsWith("/latest") -> {
            var remaining = path.removePrefix("/latest")
            deepLinkMap["argument"] = "open"
            remaining = remaining.removePrefix("/")
            if (remaining.isNotEmpty()) {
                parsePathSegments(remaining, deepLinkMap)
            }
        }
        path.startsWith("/customer/") -> {
            var remaining = path.removePrefix("/customer/")
            val customerName = remaining.substringBefore("/")
            deepLinkMap["customer"] = customerName

            // Stripping the name leaves the rest of the path to match below. If none of the three
            // shapes matches, only "customer" is set and handleDeepLinking gets no "argument".
            remaining= remaining.removePrefix(customerName)
            when {
                remaining.startsWith("/publications/") -> {
                    remaining= remaining.removePrefix("/publications/")
                    if (remaining.isNotEmpty()) {
                        deepLinkMap["argument"] = "open"
                        // A limit of 2 keeps everything after the first slash together, so
                        // "42/articles/9" splits into "42" and "articles/9".
                        val segments = Regex("/").split(remaining, 2)
                        if (segments.isNotEmpty()) {
                            deepLinkMap["catalog"] = segments[0]
                        }
                        if (segments.size > 1) {
                            parsePathSegments(segments[1], deepLinkMap)
                        }
                    }
                }
                remaining.startsWith("/dates/") -> {
                    remaining= remaining.removePrefix("/dates/")
                    if (remaining.isNotEmpty()) {
                        deepLinkMap["argument"] = "open"
                        val segments = Regex("/").split(remaining, 2)
                        if (segments.isNotEmpty()) {
                            deepLinkMap["date"] = segments[0]
                        }
                        if (segments.size > 1) {
                            parsePathSegments(segments[1], deepLinkMap)
                        }
                    }
                }
                remaining.startsWith("/latest") -> {
                    remaining= remaining.removePrefix("/latest")
                    deepLinkMap["argument"] = "open"
                    remaining= remaining.removePrefix("/")
                    if (remaining.isNotEmpty()) {
                        parsePathSegments(remaining, deepLinkMap)
                    }
                }
            }
        }
        path.startsWith("/titles/") -> {
            var remaining = path.removePrefix("/titles/")
            val publisher = remaining.substringBefore("/")
            // Publication is the second segment. For example, "acme/daily/archive" gives publisher
            // "acme" and publication "daily".
            val publication = remaining.removePrefix("$publisher/").substringBefore("/")
            deepLinkMap["title"] = "$publisher/$publication"

            remaining = remaining.removePrefix("$publisher/$publication")
            when {
                remaining.startsWith("/publications/") -> {
                    remaining = remaining.removePrefix("/publications/")
                    if (remaining.isNotEmpty()) {
                        deepLinkMap["argument"] = "open"
                        val segments = Regex("/").split(remaining, 2)
                        if (segments.isNotEmpty()) {
                            deepLinkMap["catalog"] = segments[0]
                        }
                        if (segments.size > 1) {
                            parsePathSegments(segments[1], deepLinkMap)
                        }
                    }
                }
                remaining.startsWith("/dates/") -> {
                    remaining = remaining.removePrefix("/dates/")
                    if (remaining.isNotEmpty()) {
                        deepLinkMap["argument"] = "open"
                        val segments = Regex("/").split(remaining, 2)
                        if (segments.isNotEmpty()) {
                            deepLinkMap["date"] = segments[0]
                        }
                        if (segments.size > 1) {
                            parsePathSegments(segments[1], deepLinkMap)
                        }
                    }
                }
                remaining.startsWith("/latest") -> {
                    remaining = remaining.removePrefix("/latest")
                    deepLinkMap["argument"] = "open"
                    remaining = remaining.removePrefix("/")
                    if (remaining.isNotEmpty()) {
                        parsePathSegments(remaining, deepLinkMap)
                    }
                }
                // For titles, "/search" and "/archive" are checked before the catch-all, which
                // shows the title's section.
                remaining.startsWith("/search") -> {
                    deepLinkMap["argument"] = "search"
                }
                remaining.startsWith("/archive") -> {
                    deepLinkMap["goto"] = "archive"
                    deepLinkMap["argument"] = "show"
                }
                else -> {
                    deepLinkMap["argument"] = "show"
                }
            }
        }
        // A bare date path sets no customer or title, so handleDeepLinking falls back to the
        // default titles.
        path.startsWith("/dates/") -> {
            val remaining = path.removePrefix("/dates/")
            if (remaining.isNotEmpty()) {
                deepLinkMap["argument"] = "open"
                val segments = Regex("/").split(remaining, 2)
                if (segments.isNotEmpty()) {
                    deepLinkMap["date"] = segments[0]
                }
                if (segments.size > 1) {
                    parsePathSegments(segments[1], deepLinkMap)
                }
            }
        }
        path.startsWith("/control") -> {
            deepLinkMap["argument"] = "control"
            val controlPath = path.removePrefix("/control")
            if (controlPath.startsWith("/goto/")) {
                // The goto text is URL-decoded, so "my%20tab" and "my+tab" both become "my tab".
                val decodedGoto = URLDecoder.decode(controlPath.removePrefix("/goto/"), "UTF-8")
                deepLinkMap["goto"] = decodedGoto
            }
        }
        path.startsWith("/search") -> {
            deepLinkMap["argument"] = "search"
        }
    }
    return deepLinkMap
}

/**
 * "pages/3" sets page "3". "articles/9/x" sets article "9/x", and a bare "articles" sets the
 * marker. Any other first segment adds nothing. "articles/" sets an empty article, which
 * handleDeepLinking also turns into the marker.
 */
fun parsePathSegments(pathPart: String, deepLinkMap: HashMap<String, String>) {
    val path = Regex("/").split(pathPart, 2)
    if (path.size > 1) {
        when {
            path[0] == "pages" -> {
                deepLinkMap["page"] = path[1]
            }
            path[0] == "articles" -> {
                deepLinkMap["article"] = path[1]
            }
        }
    } else if (path.size > 0 && path[0] == "articles") {
        deepLinkMap["article"] = "startArticleActivity"
    }
}

/**
 * "12" gives 12, while "", "1.5" or a value beyond Int range throw NumberFormatException and give
 * defaultValue.
 */
fun parseIntOrDefault(integer: String, defaultValue: Int) = try {
    integer.toInt()
} catch (e: NumberFormatException) {
    defaultValue
}
