package com.belnorel.app.feature.mindtrace

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.belnorel.app.feature.mindtrace.calendar.MindTraceCalendarMath
import com.belnorel.app.feature.mindtrace.calendar.MindTraceCalendarPanel
import com.belnorel.app.feature.mindtrace.data.MindTraceClock

/**
 * Backs the calendar port with MindTraceCalendarMath for day keys and MindTraceCalendarPanel for
 * drawing, and both are anchored on MindTraceClock.today().
 */
object RealMindTraceCalendarPort : MindTraceCalendarPort {
    /**
     * Builds the keys from today's date on every call, so the list follows the current day rather
     * than being cached.
     */
    override fun dayKeys(): List<String> = MindTraceCalendarMath.dayKeys(MindTraceClock.today())

    @Composable
    override fun Panel(
        moodByDay: Map<String, Int>,
        inferredByDay: Map<String, Int>,
        width: Dp,
        dayCard: @Composable (String) -> Unit,
    ) {
        // Reads MindTraceClock.today() again here at compose time, separately from dayKeys. The
        // inferredByDay map is handed over as the panel's inferred parameter.
        MindTraceCalendarPanel(
            moodByDay = moodByDay,
            inferred = inferredByDay,
            date = MindTraceClock.today(),
            width = width,
            dayCard = dayCard
        )
    }
}
