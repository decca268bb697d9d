/*
 * Holds one analytics event as a mutable kotlinx-serializable record whose property values are
 * encoded by AnalyticsValueSerializer.
 */
package com.belnorel.app.core.analytics

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsRecord(
    var eventName: String,
    var eventCategory: String? = null,
    var page: String? = null,
    var properties: Map<String, @Serializable(with = AnalyticsValueSerializer::class) AnalyticsValue>? = null,
    var clientTimestamp: Long,
    var sessionId: String,
    var deviceId: String,
    var platform: String,
    var appVersion: String? = null,
    var osVersion: String? = null,
    var deviceModel: String? = null,
) {
    /**
     * Empty when properties, the event_id entry or its stringValue is null; being getter-only, it
     * is not serialized.
     */
    val eventId: String
        get() = properties?.get("event_id")?.stringValue ?: ""
}
