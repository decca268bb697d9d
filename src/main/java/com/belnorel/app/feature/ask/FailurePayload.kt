/*
 * Serializable error record with a code and message; quota is optional and defaults to null.
 */
package com.belnorel.app.feature.ask

import kotlinx.serialization.Serializable

@Serializable
internal data class FailurePayload(
    val code: String,
    val message: String,
    val quota: AskQuota? = null,
)
