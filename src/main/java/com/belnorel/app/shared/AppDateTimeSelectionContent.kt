/*
 * Shows one row of picker columns and turns each pick into an update of the shared draftDate
 * state. Every column's onSelect passes the current draftDate value, the minimum and maximum
 * bounds and exactly one changed field to AppDateTimeSelectionLogic.setDate, then stores the
 * returned Date back in draftDate. The highlighted values (year, month, day, hour, minute) and
 * daysInMonth come in as separate parameters, so the caller must derive them from draftDate to
 * keep the highlights in step with it.
 */
package com.belnorel.app.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.util.Date

/**
 * Columns of the date-time selection panel: year, month and day when
 * [showingInitialColumns] is true, otherwise hour and minute.
 */
@Composable
internal fun AppDateTimeSelectionContent(
    showingInitialColumns: Boolean,
    includesTime: Boolean,
    yearRange: IntRange,
    year: Int,
    accent: Color,
    maximumDate: Date?,
    minimumDate: Date?,
    month: Int,
    daysInMonth: Int,
    day: Int,
    draftDate: MutableState<Date>,
    hour: Int,
    minute: Int
) {
        // Only one row is composed per call, so the date columns and time columns are never on
        // screen together.
        if (showingInitialColumns) {
            // Top padding is 0.dp when includesTime is true and 14.dp when it is false.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .padding(top = if (includesTime) 0.dp else 14.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The year list is exactly yearRange, so an empty range yields a column with no
                // entries.
                AppValueSelectionColumn(
                    title = "年",
                    values = yearRange.toList(),
                    selection = year,
                    display = { it.toString() },
                    accent = accent,
                    onSelect = {
                        draftDate.value = AppDateTimeSelectionLogic.setDate(draftDate.value, maximumDate, year = it, minimumDate = minimumDate)
                    },
                    modifier = Modifier.weight(1f)
                )
                // Months are offered as 1..12, so setDate receives a 1-based month number.
                AppValueSelectionColumn(
                    title = "月",
                    values = (1..12).toList(),
                    selection = month,
                    display = { "${it}月" },
                    accent = accent,
                    onSelect = {
                        draftDate.value = AppDateTimeSelectionLogic.setDate(draftDate.value, maximumDate, month = it, minimumDate = minimumDate)
                    },
                    modifier = Modifier.weight(1f)
                )
                // The day list is 1..daysInMonth, so a value of 28 offers days 1 to 28. It follows
                // whatever daysInMonth the caller passes, and a value of 0 or less leaves the
                // column empty.
                AppValueSelectionColumn(
                    title = "日",
                    values = (1..daysInMonth).toList(),
                    selection = day,
                    display = { "${it}日" },
                    accent = accent,
                    onSelect = {
                        draftDate.value = AppDateTimeSelectionLogic.setDate(draftDate.value, maximumDate, day = it, minimumDate = minimumDate)
                    },
                    modifier = Modifier.weight(1f)
                )
            }
        } else {
            // Unlike the date row, this row has no conditional top padding.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The "%02d" format zero-pads the label, so 7 shows as "07 时", while setDate still
                // receives the plain Int 7.
                AppValueSelectionColumn(
                    title = "时",
                    values = (0..23).toList(),
                    selection = hour,
                    display = { "%02d 时".format(it) },
                    accent = accent,
                    onSelect = {
                        draftDate.value = AppDateTimeSelectionLogic.setDate(draftDate.value, maximumDate, hour = it, minimumDate = minimumDate)
                    },
                    modifier = Modifier.weight(1f)
                )
                // Minutes run 0..59 with the same zero-padded labels, so 5 shows as "05 分".
                AppValueSelectionColumn(
                    title = "分",
                    values = (0..59).toList(),
                    selection = minute,
                    display = { "%02d 分".format(it) },
                    accent = accent,
                    onSelect = {
                        draftDate.value = AppDateTimeSelectionLogic.setDate(draftDate.value, maximumDate, minute = it, minimumDate = minimumDate)
                    },
                    modifier = Modifier.weight(1f)
                )
            }
        }
}
