/*
 * Builds a composable slot that draws AlmanacDateBlock for the selected date, flattening the
 * optional calendar day into its tags and lunar text.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.runtime.Composable
import com.belnorel.app.feature.season.SeasonCalendarDay
import com.belnorel.app.feature.season.SeasonHuangliDayRecord
import com.belnorel.app.feature.season.almanac.AlmanacLexicon
import java.time.Instant

/**
 * A null selectedDay gives empty tags and empty lunar text, and the block still renders.
 */
internal fun almanacDateSlot(
    selectedDate: Instant,
    now: Instant,
    record: SeasonHuangliDayRecord,
    selectedDay: SeasonCalendarDay?,
    weather: AlmanacLexicon.StemWeather
): @Composable () -> Unit = {
    AlmanacDateBlock(selectedDate, now, record, selectedDay?.tags.orEmpty(), selectedDay?.lunarText.orEmpty(), weather)
}
