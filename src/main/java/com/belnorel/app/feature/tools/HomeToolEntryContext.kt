/*
 * Gives each home tool's own entry context one sealed wrapper, so a when over the four cases must
 * handle every tool.
 */
package com.belnorel.app.feature.tools

import com.belnorel.app.feature.season.ScheduleMemoEntryContext

sealed interface HomeToolEntryContext {
    data class ScheduleMemo(val context: ScheduleMemoEntryContext) : HomeToolEntryContext
    data class Dream(val context: DreamEntryContext) : HomeToolEntryContext
    data class Poetry(val context: PoetryEntryContext) : HomeToolEntryContext
    data class TodayReference(val context: TodayReferenceEntryContext) : HomeToolEntryContext
}
