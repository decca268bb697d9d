package com.belnorel.app.core.analytics

import kotlinx.serialization.Serializable

/** Batch body of analytics events. Field names must match the contract. */
@Serializable
internal data class AnalyticsBatchPayload(val events: List<AnalyticsRecord>)
