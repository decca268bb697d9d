/*
 * Returns a column-scoped composable lambda that draws the settle sheet for a context.
 */
package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal fun PaperSettleSheetFirst(ctx: ScheduleMemoPageContext): @Composable ColumnScope.() -> Unit = {
    SettleSheet(ctx)
}
