/*
 * Loads saved compass readings from preferences by parsing the stored string as a JSON array,
 * turning each object element into a HomeCompassMeasurement and returning the twenty newest.
 * Elements that are not objects, or that fail to parse, are dropped without failing the whole
 * load.
 */
package com.belnorel.app.feature.tools.homearrangement

import com.belnorel.app.core.network.AppJson
import com.belnorel.app.core.prefs.AppPreferences
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import java.time.Instant
import kotlin.math.floor

open class HomeCompassMeasurementReader(
    private val preferences: AppPreferences = AppPreferences.shared,
    private val storageKey: String = defaultStorageKey,
) {
    open fun load(): List<HomeCompassMeasurement> {
        val raw = preferences.string(storageKey) ?: return emptyList()
        // Malformed text or a non-array top level throws here and yields an empty list.
        val array = try {
            AppJson.decoder.parseToJsonElement(raw).jsonArray
        } catch (_: Exception) {
            return emptyList()
        }
        // Sorting runs before take(20), so the twenty latest createdAt values are kept, not the
        // first twenty stored.
        return array.mapNotNull { (it as? JsonObject)?.let(::parse) }
            .sortedByDescending { it.createdAt }
            .take(20)
    }

    private fun parse(obj: JsonObject): HomeCompassMeasurement? {
        return try {
            // `createdAt` counts seconds since 2001-01-01, not since the Unix epoch.
            // Shift by the reference offset so the value decodes at the correct point in time.
            val absoluteSeconds = obj["createdAt"]?.jsonPrimitive?.doubleOrNull ?: return null
            // Example: 700000000.25 gives 700000000 seconds and 250000000 nanos; flooring keeps
            // nanos non-negative for negative inputs too.
            val floored = floor(absoluteSeconds)
            val seconds = floored.toLong()
            val nanos = ((absoluteSeconds - floored) * 1_000_000_000).toLong()
            // A missing required key makes !! throw, which is caught below as null; an absent or
            // non-numeric accuracy just becomes null.
            HomeCompassMeasurement(
                id = obj["id"]!!.jsonPrimitive.content,
                targetCode = obj["targetCode"]!!.jsonPrimitive.content,
                heading = obj["heading"]!!.jsonPrimitive.doubleOrNull ?: return null,
                northReference = obj["northReference"]!!.jsonPrimitive.content,
                accuracy = (obj["accuracy"] as? JsonPrimitive)?.doubleOrNull,
                createdAt = Instant.ofEpochSecond(seconds + referenceEpochSeconds, nanos),
            )
        } catch (_: Exception) {
            null
        }
    }

    companion object {
        const val defaultStorageKey = "youlu.direction_compass.measurements.v1"

        /// Seconds between the Unix epoch (1970-01-01) and 2001-01-01.
        private const val referenceEpochSeconds = 978307200L
    }
}
