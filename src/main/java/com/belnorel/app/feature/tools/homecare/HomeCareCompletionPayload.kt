/*
 * Turns a completion record into a JSON string and parses it back, giving null rather than
 * throwing when either step fails.
 */
package com.belnorel.app.feature.tools.homecare

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class HomeCareCompletionPayload(
    val areaID: String,
    val actionID: String,
    val timeSegment: String,
    val solarTerm: String,
    val houseID: String? = null,
    val changeSummary: String,
) {
    val encodedValue: String?
        get() = runCatching { payloadJson.encodeToString(serializer(), this) }.getOrNull()

    companion object {
        private val payloadJson = Json {
            // With encodeDefaults off as well, a null houseID is left out of the JSON entirely.
            explicitNulls = false
            encodeDefaults = false
            // Stored strings with extra keys still decode, because unknown fields are skipped.
            ignoreUnknownKeys = true
        }

        fun decode(value: String?): HomeCareCompletionPayload? {
            value ?: return null
            return runCatching { payloadJson.decodeFromString(serializer(), value) }.getOrNull()
        }
    }
}
