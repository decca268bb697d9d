/*
 * Names the heights a modal sheet can rest at and converts each one into a concrete height within
 * the space available.
 */
package com.belnorel.app.shared

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

sealed class AppModalDetent {
    object Medium : AppModalDetent()
    object Large : AppModalDetent()
    data class Height(val height: Dp) : AppModalDetent()

    /**
     * Each detent is capped at 75% of availableHeight. With 800dp, Medium gets 496dp. With 500dp,
     * the 375dp cap beats the 420dp floor.
     */
    internal fun resolvedHeight(availableHeight: Dp): Dp {
        val maxHeight = availableHeight * 0.75f
        return when (this) {
            Medium -> (availableHeight * 0.62f).coerceAtLeast(420.dp).coerceAtMost(maxHeight)
            Large -> maxHeight
            is Height -> height.coerceAtLeast(240.dp).coerceAtMost(maxHeight)
        }
    }
}
