package com.belnorel.app.feature.mindtrace

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

/**
 * Port carrying the calendar panel and its day keys across a feature boundary.
 */
interface MindTraceCalendarPort {
    /** The day keys the calendar covers. */
    fun dayKeys(): List<String>

    /**
     * countsByDay and secondaryByDay are keyed by Strings, the same type that dayKeys() returns.
     * dayContent receives a String day key.
     */
    @Composable
    fun Panel(
        countsByDay: Map<String, Int>,
        secondaryByDay: Map<String, Int>,
        height: Dp,
        dayContent: @Composable (String) -> Unit
    )
}
