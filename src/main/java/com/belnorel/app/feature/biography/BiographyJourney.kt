/*
 * Holds one serializable biography stage: a required theme, tension, upcoming items and timeline,
 * plus optional stage, age, year and tone fields that default to null when they are absent.
 */
package com.belnorel.app.feature.biography

import kotlinx.serialization.Serializable

@Serializable
data class BiographyJourney(
    val stageGanZhi: String? = null,
    val ageRange: String? = null,
    val yearRange: String? = null,
    val startAge: Int? = null,
    val theme: String,
    val tension: String,
    val ahead: List<String>,
    val timeline: List<TimelineItem>,
    val basis: String? = null,
    val tone: String? = null,
    val toneName: String? = null,
    val peopleTrend: String? = null
) {
    @Serializable
    data class TimelineItem(
        val ganZhi: String,
        val startAge: Int,
        val isCurrent: Boolean,
        val title: String? = null
    ) {
        /**
         * Computed on each access and not serialized, since it has no backing field; ganZhi "A"
         * with startAge 12 gives "A-12".
         */
        val id: String get() = "$ganZhi-$startAge"
    }
}
