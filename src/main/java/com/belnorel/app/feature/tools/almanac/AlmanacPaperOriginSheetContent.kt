/*
 * Wraps AlmanacOriginSheet in a composable slot. The caller owns the star visibility flag and its
 * toggle, and this slot only forwards them.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.runtime.Composable
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.SeasonHuangliDayRecord

internal fun almanacPaperOriginSheetContent(
    record: SeasonHuangliDayRecord,
    showsStars: Boolean,
    onToggleStars: Function0<Unit>,
    onShow: Function1<BiographyGloss, Unit>
): @Composable () -> Unit = {
    AlmanacOriginSheet(record, showsStars, onToggleStars, onShow)
}
