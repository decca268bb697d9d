/*
 * Optional scheduling limits kept as plain strings; every field defaults to null, so decoding
 * accepts any omitted key.
 */
package com.belnorel.app.feature.tools.schedulememo

import kotlinx.serialization.Serializable

@Serializable
data class SchedulePracticalConstraints(
    val earliestDate: String? = null,
    val latestDate: String? = null,
    val dayPreference: String? = null,
    val unavailableDates: List<String>? = null,
    val participantNote: String? = null,
)
