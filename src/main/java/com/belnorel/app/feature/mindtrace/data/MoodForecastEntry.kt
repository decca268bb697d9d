package com.belnorel.app.feature.mindtrace.data

import kotlinx.serialization.Serializable

/** One day's generated forecast. */
@Serializable
data class MoodForecastEntry(
    val level: Int,
    val word: String,   // mood word
    val weatherWord: String, // weather equivalent of the mood
    // Optional day digest; null when absent.
    var headline: String? = null,
    var plain: String? = null,
    var actionDo: String? = null,
    var actionWhy: String? = null,
) {
    /** True when the digest has plain text or an action. */
    val hasDigest: Boolean
        get() = !plain.isNullOrEmpty() || !actionDo.isNullOrEmpty()
}
