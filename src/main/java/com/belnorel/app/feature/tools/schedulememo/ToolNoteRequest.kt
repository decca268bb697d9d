/*
 * Holds one schedule note as a flat serializable record of string dates and rules, display flags,
 * optional snapshots and profile links, and a required list of preparation items.
 */
package com.belnorel.app.feature.tools.schedulememo

import kotlinx.serialization.Serializable

/**
 * The generated serializer treats properties with a null default as optional when decoding; all
 * others, including preparationItems, must be present.
 */
@Serializable
data class ToolNoteRequest(
  val id: String,
  val kind: String,
  val title: String,
  val allDay: Boolean,
  val startDate: String,
  val endDate: String? = null,
  val useLunar: Boolean,
  val repeatRule: String,
  val reminderRule: String,
  val showCountdown: Boolean,
  val showAge: Boolean,
  val showOnHome: Boolean,
  val yiSnapshot: String? = null,
  val jiSnapshot: String? = null,
  val profileId: String? = null,
  val profileName: String? = null,
  val sourceHistoryId: String? = null,
  val activityDisplayName: String? = null,
  val selectionReason: String? = null,
  val selectedDateSnapshot: ToolAuspiciousDate? = null,
  val practicalConstraints: SchedulePracticalConstraints? = null,
  val preparationItems: List<SchedulePreparationItem>,
  val createdAt: String? = null,
)
