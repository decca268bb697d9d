package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

/**
 * Fields defaulting to null may be absent in JSON; decoding fails if others are missing.
 */
@Serializable
data class TodayDayBook(
    val version: String,
    val bazi: String,
    val anchor: String,
    val person: Person,
    val scene: Scene? = null,
    val day: Day,
    val week: List<WeekDay>,
    val terms: List<TermSpan>? = null,
    val months: List<MonthSpan>? = null,
    val closing: String? = null,
    val copy: Map<String, String>? = null,
)
