/*
 * Holds one calendar grid cell with its display texts, tags and state flags; id reuses key.
 */
package com.belnorel.app.feature.season

import java.time.Instant

data class SeasonCalendarDay(
    val key: String,
    val date: Instant,
    val dayText: String,
    val lunarText: String,
    val tags: List<String>,
    val isCurrentMonth: Boolean,
    val isToday: Boolean,
    val isSelectedDefault: Boolean,
) { val id: String get() = key }
