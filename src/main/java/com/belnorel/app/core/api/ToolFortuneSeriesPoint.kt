/*
 * Models one serializable point of a fortune series, whose id prefers the supplied key and
 * otherwise falls back to a pipe-joined text of the remaining values.
 */
package com.belnorel.app.core.api

import com.belnorel.app.core.util.trimmingWhitespacesAndNewlines
import kotlinx.serialization.Serializable

@Serializable
data class ToolFortuneSeriesPoint(
    val key: String? = null,
    val ganZhi: String? = null,
    val candle: ToolFortuneCandle? = null,
    val scores: ToolFortuneScores? = null,
    val tags: List<String>? = null,
) {
    // The trimmed key if present, otherwise an identifier built from all other fields.
    val id: String
        get() {
            val explicit = key?.trimmingWhitespacesAndNewlines()
            // A key that is empty after trimming counts as absent, so whitespace-only keys fall
            // through to the built identifier.
            if (!explicit.isNullOrEmpty()) return explicit
            // Missing candle or score values become -1 and missing groups become empty segments,
            // e.g. ganZhi "X", no candle or scores, tags [a, b] gives "series|X|||a,b".
            return listOf(
                "series",
                ganZhi.orEmpty(),
                candle?.let { "${it.open ?: -1},${it.high ?: -1},${it.low ?: -1},${it.close ?: -1}" }.orEmpty(),
                scores?.let { "${it.relationship ?: -1},${it.wealth ?: -1},${it.health ?: -1},${it.career ?: -1}" }.orEmpty(),
                tags.orEmpty().joinToString(","),
            ).joinToString("|")
        }
}
