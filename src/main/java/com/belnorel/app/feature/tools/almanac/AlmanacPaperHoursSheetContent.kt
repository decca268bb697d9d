/*
 * Wraps AlmanacHoursSheet in a composable slot, passing through the record, whether the day is
 * today, the selected hour and the callbacks.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.runtime.Composable
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.SeasonHuangliDayRecord

/**
 * Unlike the other sheet slots, onShow here accepts a nullable gloss.
 */
internal fun almanacPaperHoursSheetContent(
    record: SeasonHuangliDayRecord,
    isToday: Boolean,
    selectedHour: Int,
    onSelectHour: Function1<Int, Unit>,
    onShow: Function1<BiographyGloss?, Unit>
): @Composable () -> Unit = {
    AlmanacHoursSheet(record, isToday, selectedHour, onSelectHour, onShow)
}
