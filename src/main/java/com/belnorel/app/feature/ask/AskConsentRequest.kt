/*
 * Serializable payload holding only a consent version string, no acceptance flag.
 */
package com.belnorel.app.feature.ask

import kotlinx.serialization.Serializable

@Serializable
data class AskConsentRequest(
    val version: String,
)
