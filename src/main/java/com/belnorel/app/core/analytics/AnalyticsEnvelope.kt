package com.belnorel.app.core.analytics

import kotlinx.serialization.Serializable

/**
 * Response envelope; [code] is optional.
 */
@Serializable
internal data class AnalyticsEnvelope(val code: Int? = null)
