/*
 * Supplies a default calendar range of day keys in whole Monday-to-Sunday weeks. The range runs
 * from the week five months before today to the week holding the date one month ahead, alongside a
 * fixed-height empty panel.
 */
package com.belnorel.app.feature.mindtrace

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.belnorel.app.feature.mindtrace.data.DayKeys
import com.belnorel.app.feature.mindtrace.data.MindTraceClock

import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * 默认占位：日键全集（前 5 个月到后 1 个月，按整周从周一起）+ 空面板占位。
 */
object DefaultMindTraceCalendarPort : MindTraceCalendarPort {
    private const val monthsAfter = 1
    private const val monthsBefore = 5

    // 周一起算（0=周一…6=周日）
    private fun monday(date: LocalDate): LocalDate =
        date.minusDays(((date.dayOfWeek.value % 7 + 6) % 7).toLong())

    /**
     * monday maps dayOfWeek 1..7 to offsets 0..6, so a Sunday steps back six days. This returns
     * the Monday on or before the date five months ago.
     */
    private fun firstMonday(today: LocalDate): LocalDate =
        monday(today.minusMonths(monthsBefore.toLong()))

    private fun weekCount(today: LocalDate): Int {
        // If today plus one month is a Wednesday, lastSunday is four days later. The inclusive
        // span then divides evenly by 7, and maxOf keeps at least one week.
        val lastSunday = monday(today.plusMonths(monthsAfter.toLong())).plusDays(6)
        return maxOf(
            ((ChronoUnit.DAYS.between(firstMonday(today), lastSunday).toInt()) + 1) / 7,
            1
        )
    }

    override fun dayKeys(): List<String> {
        val today = MindTraceClock.today()
        val firstMonday = firstMonday(today)
        // Keys cover consecutive days from firstMonday, weekCount times seven entries.
        return (0 until weekCount(today) * 7).map { DayKeys.dayKey(firstMonday.plusDays(it.toLong())) }
    }

    @Composable
    override fun Panel(
        moodByDay: Map<String, Int>,
        inferredByDay: Map<String, Int>,
        spacing: Dp,
        dayCard: @Composable (String) -> Unit,
    ) {
        // All arguments are ignored; only a full-width 120 dp empty box is drawn.
        Box(modifier = Modifier.fillMaxWidth().height(120.dp))
    }
}
