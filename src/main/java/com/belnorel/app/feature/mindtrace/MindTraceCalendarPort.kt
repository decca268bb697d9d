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
     * moodByDay and inferredByDay are keyed by Strings, the same type that dayKeys() returns.
     * dayCard receives a String day key.
     */
    @Composable
    fun Panel(
        moodByDay: Map<String, Int>,
        inferredByDay: Map<String, Int>,
        width: Dp,
        dayCard: @Composable (String) -> Unit
    )
}
