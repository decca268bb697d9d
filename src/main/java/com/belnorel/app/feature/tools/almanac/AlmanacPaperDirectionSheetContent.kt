/*
 * Wraps AlmanacDirectionSheet for the day's record in a composable slot, passing the compass
 * callback through unchanged.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.runtime.Composable
import com.belnorel.app.feature.season.SeasonHuangliDayRecord

internal fun almanacPaperDirectionSheetContent(
    record: SeasonHuangliDayRecord,
    onOpenCompass: Function0<Unit>
): @Composable () -> Unit = {
    AlmanacDirectionSheet(record, onOpenCompass)
}
