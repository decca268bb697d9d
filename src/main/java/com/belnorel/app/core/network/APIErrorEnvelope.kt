/*
 * Holds an error response whose single field, message, is required.
 */
package com.belnorel.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class APIErrorEnvelope(
    val message: String
)
