/*
 * Wraps AlmanacDoSheet for the day's record in a composable slot, forwarding onShow so that a
 * chosen gloss reaches the caller.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.runtime.Composable
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.SeasonHuangliDayRecord

internal fun almanacPaperDoSheetContent(
    record: SeasonHuangliDayRecord,
    onShow: Function1<BiographyGloss, Unit>
): @Composable () -> Unit = {
    AlmanacDoSheet(record, onShow)
}
