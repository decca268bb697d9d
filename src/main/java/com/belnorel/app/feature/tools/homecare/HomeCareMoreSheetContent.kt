/*
 * Composable content that renders HomeCareMoreSheet, passing the two navigation callbacks through
 * unchanged as its compass and home actions.
 */
package com.belnorel.app.feature.tools.homecare

import androidx.compose.runtime.Composable

internal class HomeCareMoreSheetContent(
    private val onOpenCompass: () -> Unit,
    private val onOpenHomeArrangement: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        HomeCareMoreSheet(
            onCompass = onOpenCompass,
            onHome = onOpenHomeArrangement,
        )
    }
}
