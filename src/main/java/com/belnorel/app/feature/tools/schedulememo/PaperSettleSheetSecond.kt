/*
 * Returns a column-scoped composable lambda drawing the settle sheet, the same as
 * PaperSettleSheetFirst.
 */
package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal fun PaperSettleSheetSecond(ctx: ScheduleMemoPageContext): @Composable ColumnScope.() -> Unit = {
    SettleSheet(ctx)
}
