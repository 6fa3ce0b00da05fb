/*
 * Sends every shop API call through request(). It builds the URL with the UTM parameters, and a
 * GET's params, in its query, then opens a new HttpURLConnection for each attempt. It sets the
 * headers and the JSON body and returns the status and body as a Result. Only an IOException leads
 * to another attempt; when every attempt fails, the Result carries -1 and no body.
 */
package com.obvizo.v2.commerce.core.users.data

import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.users.data.GBAppUser
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Blocking JSON calls to the shop's API, made on the pool thread: the signed-in user's JWT as a Bearer token, the
 * UTM parameters in the query. A timeout of -1 is the default 30 s; retries is the number of attempts while the
 * network fails (an HTTP error is an answer, not retried).
 */
object AuthJWTRequests {
    private const val TAG = "AuthJWTRequests"
    private const val DEFAULT_TIMEOUT_MS = 30 * 1000

    /** An answer: its HTTP status (-1 when the network failed) and its body. */
    class Result(val statusCode: Int, val body: String?) {
        /**
         * The -1 of a network failure is never 2XX.
         */
        fun is2XX(): Boolean = statusCode in 200..299

        /** Throws when the body is not a JSON object. */
        val jsonBody: JSONObject
            get() = JSONObject(body)
    }

    /** The params of a GET go in its query. */
    fun get(url: String, params: JSONObject?, utmParams: Map<String, String>, timeoutMs: Int, retries: Int) =
        request("GET", url, params, utmParams, timeoutMs, retries)

    fun post(url: String, params: JSONObject?, utmParams: Map<String, String>, timeoutMs: Int, retries: Int = 2) =
        request("POST", url, params, utmParams, timeoutMs, retries)

    fun patch(url: String, params: JSONObject?, utmParams: Map<String, String>, timeoutMs: Int, retries: Int) =
        request("PATCH", url, params, utmParams, timeoutMs, retries)

    fun delete(url: String, params: JSONObject?, utmParams: Map<String, String>, timeoutMs: Int, retries: Int) =
        request("DELETE", url, params, utmParams, timeoutMs, retries)

    private fun request(method: String, url: String, params: JSONObject?, utmParams: Map<String, String>, timeoutMs: Int, retries: Int): Result {
        val timeout = if (timeoutMs < 0) DEFAULT_TIMEOUT_MS else timeoutMs
        // A new map, so adding a GET's params never changes the caller's UTM map; a GET param with
        // a UTM key overwrites that key.
        val query = HashMap(utmParams)
        if (method == "GET") params?.keys()?.forEach { query[it] = params.optString(it) }
        // Appends with & when the URL already has a query. Keys and values are form-encoded, so
        // {utm_source: "a b"} adds ?utm_source=a+b.
        val fullUrl = if (query.isEmpty()) url else url + (if (url.contains("?")) "&" else "?") +
                query.entries.joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }
        // A retries of 0 or less still gives one attempt; 2 gives at most two.
        for (attempt in 1..maxOf(retries, 1)) {
            val connection = URL(fullUrl).openConnection() as HttpURLConnection
            try {
                // HttpURLConnection knows no PATCH: it goes as a POST that names it.
                connection.requestMethod = if (method == "PATCH") "POST" else method
                if (method == "PATCH") connection.setRequestProperty("X-HTTP-Method-Override", "PATCH")
                connection.connectTimeout = timeout
                connection.readTimeout = timeout
                connection.setRequestProperty("Accept", "application/json")
                // Read on each attempt, so the token current at that moment is sent; with no token
                // the call goes without an Authorization header.
                val jwt = GBAppUser.instance().jwt
                if (Utils.isStringValid(jwt)) connection.setRequestProperty("Authorization", "Bearer $jwt")
                if (params != null && method != "GET") {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.outputStream.use { it.write(params.toString().toByteArray(Charsets.UTF_8)) }
                }
                val code = connection.responseCode
                // Statuses of 400 and above come on the error stream, which may be null, and then
                // the body is null.
                val stream = if (code >= 400) connection.errorStream else connection.inputStream
                return Result(code, stream?.bufferedReader()?.use { it.readText() })
            } catch (e: IOException) {
                // The connection is still closed in finally before the next attempt.
                GBLog.w(TAG, "$method $url, attempt $attempt: ${e.message}")
            } finally {
                connection.disconnect()
            }
        }
        return Result(-1, null)
    }
}
