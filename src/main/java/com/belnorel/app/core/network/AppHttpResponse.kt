/*
 * Holds one HTTP reply: status, raw body bytes, optional URL and headers.
 */
package com.belnorel.app.core.network

class AppHttpResponse(
    val statusCode: Int,
    val body: ByteArray,
    val url: String? = null,
    val headers: Map<String, String> = emptyMap(),
)
