/*
 * Mutable HTTP request value with a header map, an optional body and a timeout in seconds, built
 * by callers and read when an OkHttp call is made. The default header map is case-insensitive, and
 * requests compare by identity.
 */
package com.belnorel.app.core.network

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.util.TreeMap

/**
 * Only the default header map is case-insensitive; a map passed by the caller keeps its own key
 * rules.
 */
data class AppHttpRequest(
    val url: String,
    val httpMethod: String,
    val headers: MutableMap<String, String> = TreeMap(String.CASE_INSENSITIVE_ORDER),
    var httpBody: ByteArray? = null,
    var timeoutInterval: Double = 30.0
) {
    fun setValue(value: String, forHTTPHeaderField: String) {
        headers[forHTTPHeaderField] = value
    }

    /** Setter in the call form callers use. */
    @JvmName("assignHttpBody")
    fun setHttpBody(body: ByteArray?) {
        httpBody = body
    }

    fun value(field: String): String? = headers[field]

    val path: String
        get() {
            val parsed = url.toHttpUrlOrNull() ?: return ""
            val segments = parsed.pathSegments
            return "/" + segments.joinToString("/")
        }

    fun copyRequest(): AppHttpRequest {
        // The header map is a fresh copy, so setValue on the copy leaves the original alone; the
        // body array is shared.
        return AppHttpRequest(
            url = url,
            httpMethod = httpMethod,
            headers = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER).apply { putAll(headers) },
            httpBody = httpBody,
            timeoutInterval = timeoutInterval
        )
    }

    // Requests are compared by identity, not by content.
    override fun equals(other: Any?): Boolean = this === other

    /**
     * Matches identity equality, so two copies are distinct keys in hashed collections.
     */
    override fun hashCode(): Int = System.identityHashCode(this)
}
