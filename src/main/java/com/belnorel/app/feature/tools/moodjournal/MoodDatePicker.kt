/*
 * Shows a date panel for choosing the day a mood entry is backfilled to. The panel starts at
 * pickedDay and closes through showsDatePicker on both cancel and confirm.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.mindtrace.data.MindTraceClock
import com.belnorel.app.shared.AppDateTimeSelectionPanel
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

/** 补记日期：选中的日子会被限制在可补记的范围内。 */
@Composable
internal fun MoodDatePicker(
    pickedDay: MutableState<LocalDate>,
    showsDatePicker: MutableState<Boolean>,
) {
    // Today and the backfill range are taken once and kept across recompositions, so the allowed
    // window does not move while the panel is open.
    val today = remember { MindTraceClock.now() }
    val backfill = remember { MoodStageLogic.backfillRange(today) }
    val zone = remember { ZoneId.systemDefault() }
    // The current pickedDay becomes a Date at midnight in the system zone, which is the form the
    // panel takes as its starting value.
    val initialDate = Date.from(pickedDay.value.atStartOfDay(zone).toInstant())
    // On confirm, the picked Date is turned back into a LocalDate in the same system zone and
    // clamped against today before the panel closes. The year span and minDate both come from the
    // backfill range.
    AppDateTimeSelectionPanel(
        initialDate = initialDate,
        accent = BiographyStyle.vermilion,
        onCancel = { showsDatePicker.value = false },
        onConfirm = { picked ->
            pickedDay.value =
                MoodStageLogic.clampPickedDay(
                    picked.toInstant().atZone(zone).toLocalDate(),
                    today,
                )
            showsDatePicker.value = false
        },
        confirmLabel = "补记",
        title = "记在哪一天",
        range =
            backfill.start.atZone(MindTraceClock.zone).year..backfill.endInclusive.atZone(MindTraceClock.zone).year,
        minDate = Date.from(backfill.start.atZone(zone).toLocalDate().atStartOfDay(zone).toInstant()),
    )
}
