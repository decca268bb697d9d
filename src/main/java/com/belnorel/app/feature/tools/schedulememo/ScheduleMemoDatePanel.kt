/*
 * Shows a bottom sheet where the user picks either a calendar day or a clock time, depending on
 * the panel kind, and returns the result through onConfirm. ScheduleDatePanel holds the working
 * selection and the month on screen as remembered state. It passes both down to CalendarBlock or
 * ClockBlock and takes changes back through callbacks, and the header reads the same selection for
 * its summary line. Picking a day keeps the current hour and minute, while picking an hour or
 * minute keeps the date and sets the seconds to zero. Nothing is returned until the seal button is
 * pressed; the close button and a long enough downward drag call onCancel instead.
 */
package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.localAppSafeInsets
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkGlyphWeight
import com.belnorel.app.shared.SFSymbolIcon

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Locale.CHINA makes the EEE weekday pattern print Chinese weekday names, matching the Chinese
 * year, month and day markers in the pattern.
 */
private val summaryFormatter = DateTimeFormatter.ofPattern("yyyy年M月d日 EEE", Locale.CHINA)
private val clockFormatter = DateTimeFormatter.ofPattern("HH:mm", Locale.CHINA)
private val monthTitleFormatter = DateTimeFormatter.ofPattern("yyyy年M月", Locale.CHINA)

@Composable
fun ScheduleDatePanel(
    kind: ScheduleDatePanelKind,
    initial: LocalDateTime,
    yearRange: IntRange,
    onCancel: () -> Unit,
    onConfirm: (LocalDateTime) -> Unit,
    modifier: Modifier = Modifier
) {
    // remember has no key, so initial is read only on first composition; a later change to initial
    // is ignored while the panel stays composed.
    var selected by remember { mutableStateOf(initial) }
    // Normalised to the first of the month because monthCells counts leading blanks from this
    // day's weekday and fills forward from it.
    var visibleMonth by remember { mutableStateOf(initial.toLocalDate().withDayOfMonth(1)) }
    val shape = ContinuousRoundedRectShape(26.dp, 26.dp)
    // Used as the height of the trailing spacer, so the seal button sits above the bottom inset.
    val bottomInset = localAppSafeInsets.current.bottom
    Column(
        modifier = modifier
            .fillMaxWidth()
            .iosShadow(hex("2B2A52", 0.16f), 22.dp, 0.dp, (-3).dp, shape)
            .clip(shape)
            .background(BiographyStyle.paper)
            .border(0.8.dp, Color.White.copy(alpha = 0.70f), shape),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Drag handle: pulling it down far enough dismisses the panel.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(22.dp)
                .pointerInput(Unit) {
                    var dragged = 0f
                    // Drag amounts are in pixels and downward is positive, so density * 60f is a
                    // 60dp threshold on the net downward distance. An upward move subtracts from
                    // the total, and the counter resets at each drag start.
                    detectVerticalDragGestures(
                        onDragStart = { dragged = 0f },
                        onDragEnd = { if (dragged > density * 60f) onCancel() },
                        onVerticalDrag = { _, amount -> dragged += amount }
                    )
                },
            contentAlignment = Alignment.Center
        ) {
            // Only the visible pill; the gesture is detected on the enclosing Box.
            Box(modifier = Modifier.width(38.dp).height(4.dp).background(BiographyStyle.hair, CircleShape))
        }
        // The header gets the live selection, so its summary line changes with each tap before
        // anything is confirmed.
        Header(kind, selected, onCancel, modifier = Modifier.padding(horizontal = 22.dp))
        Box(
            modifier = Modifier
                .padding(horizontal = 18.dp)
                .padding(top = 14.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Only one picker is shown at a time. Both pickers write into the same selected state,
            // so the value confirmed always keeps the part the panel did not edit.
            when (kind) {
                // The new day is combined with the current hour and minute through LocalTime.of,
                // so seconds are dropped. For example, a selection at 09:35:20 becomes 09:35:00 on
                // the tapped day.
                ScheduleDatePanelKind.Day -> CalendarBlock(
                    selected = selected,
                    visibleMonth = visibleMonth,
                    yearRange = yearRange,
                    onVisibleMonthChange = { visibleMonth = it },
                    onSelect = { day ->
                        selected = LocalDateTime.of(day, LocalTime.of(selected.hour, selected.minute))
                    }
                )
                // ClockBlock already returns a full date-time built from selected, so it replaces
                // the state directly.
                ScheduleDatePanelKind.Time -> ClockBlock(
                    selected = selected,
                    onSelect = { selected = it }
                )
            }
        }
        BiographySealButton(
            if (kind == ScheduleDatePanelKind.Day) "就这天" else "就这个点",
            Modifier
                .padding(horizontal = 22.dp)
                .padding(top = 18.dp, bottom = 16.dp)
        ) {
            // The analytics event is sent before the selection is handed to the caller.
            Analytics.click("kind_confirm")
            onConfirm(selected)
        }
        Box(modifier = Modifier.height(bottomInset))
    }
}

@Composable
private fun Header(
    kind: ScheduleDatePanelKind,
    selected: LocalDateTime,
    onCancel: () -> Unit,
    modifier: Modifier
) {
    // The header shows the marker, the title and the close control on one row, with the formatted
    // selection underneath.
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(20.dp)
                    .background(BiographyStyle.vermilion, ContinuousRoundedRectShape(3.dp)),
                contentAlignment = Alignment.Center
            ) {
                Text("定", color = hex("FFF3E6"), style = TodayType.serifFixed(11f, true))
            }
            Text(
                text = if (kind == ScheduleDatePanelKind.Day) "哪一天" else "几点办",
                color = BiographyStyle.ink,
                style = TodayType.serif(20f, true),
            )
            // The weighted empty Box takes up the free space and pushes the close control to the
            // end of the row.
            Box(modifier = Modifier.weight(1f))
            // A 44dp touch target wraps an 11dp glyph, and the accessibility label goes through
            // ChineseScript.display.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .plainClickable(onClick = {
                        Analytics.click("header_cancel")
                        onCancel()
                    })
                    .semantics { contentDescription = ChineseScript.display("关闭") },
                contentAlignment = Alignment.Center
            ) {
                InkGlyph(
                    kind = InkGlyphKind.Close,
                    size = 11.dp,
                    weight = InkGlyphWeight.Bold,
                    color = BiographyStyle.ink3
                )
            }
        }
        // Day mode shows the full date with its weekday, while Time mode shows only HH:mm of the
        // same selection.
        Text(
            text = when (kind) {
                ScheduleDatePanelKind.Day -> summaryFormatter.format(selected)
                ScheduleDatePanelKind.Time -> clockFormatter.format(selected)
            },
            color = BiographyStyle.ink2,
            style = TodayType.serif(14f)
        )
    }
}

@Composable
private fun CalendarBlock(
    selected: LocalDateTime,
    visibleMonth: LocalDate,
    yearRange: IntRange,
    onVisibleMonthChange: (LocalDate) -> Unit,
    onSelect: (LocalDate) -> Unit
) {
    // The 42-cell list is rebuilt only when the shown month changes, not on every selection.
    val cells = remember(visibleMonth) { monthCells(visibleMonth) }
    // Read on each composition from the device clock and default zone. It drives the today ring
    // and the dimmed past days.
    val today = LocalDate.now()
    Column(modifier = Modifier, verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            MonthButton("chevron.left", -1, visibleMonth, yearRange, onVisibleMonthChange)
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                Text(
                    text = monthTitleFormatter.format(visibleMonth),
                    color = BiographyStyle.ink,
                    style = TodayType.serif(16f, true)
                )
            }
            MonthButton("chevron.right", 1, visibleMonth, yearRange, onVisibleMonthChange)
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The labels run Monday to Sunday, matching the Monday-first order of monthCells.
            listOf("一", "二", "三", "四", "五", "六", "日").forEach { label ->
                Text(
                    text = label,
                    modifier = Modifier.weight(1f),
                    color = BiographyStyle.ink3,
                    style = TodayType.serifFixed(12f),
                    textAlign = TextAlign.Center
                )
            }
        }
        Box(modifier = Modifier.fillMaxWidth().height(0.7.dp).background(BiographyStyle.hair))
        Column(modifier = Modifier, verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
            // The grid is always 6 by 7, and monthCells always returns 42 cells, so row * 7 +
            // column stays in bounds. A 31-day month starting on Sunday uses 6 blanks and 31 days,
            // leaving 5 trailing nulls.
            repeat(6) { row ->
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    repeat(7) { column ->
                        val date = cells[row * 7 + column]
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                            // Only the date part of the selection is compared, so the time has no
                            // effect on which cell is highlighted.
                            DayCell(date, selected.toLocalDate(), today, onSelect)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun MonthButton(
    symbol: String,
    delta: Int,
    visibleMonth: LocalDate,
    yearRange: IntRange,
    onVisibleMonthChange: (LocalDate) -> Unit
) {
    // visibleMonth is always the first of a month, so the target is also the first of its month.
    val target = visibleMonth.plusMonths(delta.toLong())
    // Navigation stops at the edges of yearRange. From December of the range's last year, the
    // right arrow is disabled because the target falls in the next year.
    val enabled = target.year in yearRange
    Box(
        modifier = Modifier
            .size(width = 44.dp, height = 40.dp)
            .plainClickable(enabled = enabled, onClick = {
                Analytics.click("month_button_shown_month")
                onVisibleMonthChange(target)
            })
            .semantics { contentDescription = ChineseScript.display(if (delta < 0) "上个月" else "下个月") },
        contentAlignment = Alignment.Center
    ) {
        // A disabled arrow is drawn faded, so the limit is visible as well as enforced by
        // plainClickable.
        SFSymbolIcon(
            systemName = symbol,
            size = 13.dp,
            color = if (enabled) BiographyStyle.ink2 else BiographyStyle.ink3.copy(alpha = 0.4f),
            weight = FontWeight.SemiBold
        )
    }
}

// Monday-first 6x7 grid of the month starting at [first]; blank cells are null.
fun monthCells(first: LocalDate): List<LocalDate?> {
    // DayOfWeek.value runs from 1 for Monday to 7 for Sunday, so this gives 0 to 6 leading blanks.
    val leadingBlankCount = first.dayOfWeek.value - 1
    val length = first.lengthOfMonth()
    val cells = mutableListOf<LocalDate?>()
    cells += List(leadingBlankCount) { null as LocalDate? }
    cells += List(length) { index -> first.plusDays(index.toLong()) }
    // Trailing nulls fill the list to exactly 42, even for a four-week February that starts on
    // Monday, which needs 14 of them.
    while (cells.size < 42) cells += null
    return cells
}

@Composable
private fun DayCell(
    date: LocalDate?,
    selected: LocalDate,
    today: LocalDate,
    onSelect: (LocalDate) -> Unit
) {
    // A blank cell keeps the 42dp height so every row in the grid lines up.
    if (date == null) {
        Box(modifier = Modifier.fillMaxWidth().height(42.dp))
        return
    }
    val isSelected = date == selected
    val isToday = date == today
    // Past days only change the text colour; they stay clickable.
    val isPast = date.isBefore(today)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp)
            .plainClickable(onClick = {
                Analytics.click("day_cell_c")
                onSelect(date)
            })
            .semantics { this.selected = isSelected },
        contentAlignment = Alignment.Center
    ) {
        // The selected fill takes precedence over the today ring, so a selected today shows only
        // the filled circle.
        if (isSelected) {
            Box(modifier = Modifier.size(36.dp).background(BiographyStyle.vermilion.copy(alpha = 0.94f), CircleShape))
        } else if (isToday) {
            Box(modifier = Modifier.size(36.dp).border(1.dp, BiographyStyle.vermilion.copy(alpha = 0.50f), CircleShape))
        }
        Text(
            text = date.dayOfMonth.toString(),
            color = when {
                // Selection is checked first, so a selected past day gets the light text instead
                // of the dimmed one.
                isSelected -> hex("FFF3E6")
                isPast -> BiographyStyle.ink3
                else -> BiographyStyle.ink
            },
            style = TodayType.serifFixed(16f, isSelected || isToday)
        )
    }
}

@Composable
private fun ClockBlock(
    selected: LocalDateTime,
    onSelect: (LocalDateTime) -> Unit
) {
    val hour = selected.hour
    // The minute is rounded down to a multiple of 5 so it matches one of the offered chips; 37
    // becomes 35.
    val minute = (selected.minute / 5) * 5
    Column(
        modifier = Modifier.padding(horizontal = 4.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Choosing an hour also snaps the minute. With 10:37 selected, tapping 14 gives 14:35:00.
        ClockSection(
            title = "时",
            values = (0..23).toList(),
            selected = hour,
            onSelect = { onSelect(settingTime(selected, it, (selected.minute / 5) * 5)) }
        )
        // Choosing a minute keeps the current hour and date.
        ClockSection(
            title = "分",
            values = (0..55 step 5).toList(),
            selected = minute,
            onSelect = { onSelect(settingTime(selected, selected.hour, it)) }
        )
    }
}

/**
 * The date part is untouched, and seconds are set to zero.
 */
private fun settingTime(date: LocalDateTime, hour: Int, minute: Int): LocalDateTime =
    date.withHour(hour).withMinute(minute).withSecond(0)

@Composable
private fun ClockSection(
    title: String,
    values: List<Int>,
    selected: Int,
    onSelect: (Int) -> Unit
) {
    Column(modifier = Modifier, verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        Text(title, color = BiographyStyle.ink3, style = TodayType.serifFixed(12f))
        Column(modifier = Modifier, verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            // Rows hold six chips each, so the 24 hours make 4 rows and the 12 minute steps make
            // 2.
            values.chunked(6).forEach { row ->
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    row.forEach { value ->
                        val active = value == selected
                        val shape = ContinuousRoundedRectShape(12.dp)
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(38.dp)
                                .clip(shape)
                                .background(if (active) BiographyStyle.vermilion.copy(alpha = 0.94f) else BiographyStyle.paperDeep.copy(alpha = 0.55f))
                                .then(if (active) Modifier else Modifier.border(0.7.dp, BiographyStyle.hair, shape))
                                .pressable(onClick = {
                                    Analytics.click("clock_section_select")
                                    onSelect(value)
                                })
                                .semantics { this.selected = active },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "%02d".format(Locale.US, value),
                                color = if (active) hex("FFF3E6") else BiographyStyle.ink,
                                style = TodayType.serifFixed(15f, active)
                            )
                        }
                    }
                    // Pad a short last row so cells keep their width.
                    repeat(6 - row.size) { Box(modifier = Modifier.weight(1f)) }
                }
            }
        }
    }
}
