/*
 * Holds one saved tool note as a kotlinx serialization record, with nested snapshots of the
 * selected date, practical constraints and preparation items. Only id has no default, and every
 * other field defaults to null.
 */
package com.belnorel.app.feature.tools.schedulememo

import kotlinx.serialization.Serializable

/**
 * Because only id has no default, decoding input that lacks id throws, while any other absent key
 * decodes as null.
 */
@Serializable
data class ToolNote(
    val id: String,
    val kind: String? = null,
    val title: String? = null,
    val allDay: Boolean? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val useLunar: Boolean? = null,
    val repeatRule: String? = null,
    val reminderRule: String? = null,
    val showCountdown: Boolean? = null,
    val showAge: Boolean? = null,
    val showOnHome: Boolean? = null,
    val yiSnapshot: String? = null,
    val jiSnapshot: String? = null,
    val profileId: String? = null,
    val profileName: String? = null,
    val sourceHistoryId: String? = null,
    val activityDisplayName: String? = null,
    val selectionReason: String? = null,
    val selectedDateSnapshot: ToolAuspiciousDate? = null,
    val practicalConstraints: SchedulePracticalConstraints? = null,
    val preparationItems: List<SchedulePreparationItem>? = null,
    val createdAt: String? = null,
)
