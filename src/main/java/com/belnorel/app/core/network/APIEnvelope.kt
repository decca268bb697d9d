/*
 * Wraps a response payload with optional code and message; hasEnvelopeShape is true when either
 * field is present.
 */
package com.belnorel.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class APIEnvelope<T>(
    val code: Int? = null,
    val message: String? = null,
    val data: T? = null
) {
    val hasEnvelopeShape: Boolean
        get() = code != null || message != null
}
