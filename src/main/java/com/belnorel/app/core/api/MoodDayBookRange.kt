package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

/**
 * Wrapped `{version,from,to,days[...]}` shape. The narrative fields of each day are optional
 * and default to null when absent.
 */
@Serializable
data class MoodDayBookRange(
    val version: String,
    val from: String,
    val to: String,
    val days: List<Day>
) {
    /**
     * Decoding fails when date, mood, tone, toneWord or weatherWord is absent; only the four
     * narrative fields may be omitted.
     */
    @Serializable
    data class Day(
        val date: String,
        val mood: Int,
        val tone: String,
        val toneWord: String,
        val weatherWord: String,
        val headline: String? = null,
        val plain: String? = null,
        val actionDo: String? = null,
        val actionWhy: String? = null
    )
}
