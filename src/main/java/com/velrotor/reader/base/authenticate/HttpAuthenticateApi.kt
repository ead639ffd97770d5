/*
 * Calls the access-check endpoint with a blocking OkHttp request on the IO dispatcher and turns
 * its JSON reply into an AuthenticateResponseKt.
 */
package com.velrotor.reader.base.authenticate

import android.net.Uri
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.R
import com.velrotor.reader.base.network.URLHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException

/**
 * The publisher's access check over HTTP, at the server in url_authenticate.
 */
class HttpAuthenticateApi(private val appResources: AppResources) : AuthenticateApi {
    private val client = OkHttpClient()

    override suspend fun authenticate(
        path: String, customer: String?, catalog: Int?, email: String?, password: String?,
        subscriptionsNumber: String?, voucher: String?, localShelf: String?, version: String
    ): AuthenticateResponseKt = withContext(Dispatchers.IO) {
        // Every parameter is sent, with null ones as empty values, and each value is URL-encoded.
        // For example, catalog 12 with a null email adds &catalog=12&email= among the pairs.
        val query = listOf(
            "customer" to customer, "catalog" to catalog?.toString(), "email" to email, "password" to password,
            "subscription_number" to subscriptionsNumber, "voucher" to voucher, "local_shelf" to localShelf, "version" to version
        ).joinToString("") { (name, value) -> "&$name=${Uri.encode(value ?: "")}" }
        val url = URLHelper.buildUrl(appResources.getString(R.string.url_authenticate)) + path + query
        // use closes the response; any non-2xx status throws IOException instead of returning an
        // answer.
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for the access check")
            val answer = JSONObject(response.body!!.string())
            // A missing access field reads as false, and a missing or empty secret becomes null.
            AuthenticateResponseKt(answer.optBoolean("access"), answer.optString("secret").takeIf { it.isNotEmpty() })
        }
    }
}
