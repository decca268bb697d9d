package com.belnorel.app.design

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Colors and metrics for the top-bar buttons: dark translucent fill with white foreground by
 * default; on paper ([onPaper]) a light paper fill with [BiographyStyle.ink] foreground.
 */
object InkTopBarButtonStyle {
    /**
     * Foreground pairs with fill: ink on the light paper fill, white on the dark fill.
     */
    fun foreground(onPaper: Boolean = false): Color = if (onPaper) BiographyStyle.ink else Color.White

    /**
     * The dark fill is kept translucent at 0.48. The paper fill is nearly opaque at 0.92.
     */
    fun fill(onPaper: Boolean = false): Color =
        if (onPaper) hex("FBF8F1", 0.92f) else hex("1B1A22", 0.48f)

    // Only the dark fill gets an outline; on paper the stroke is transparent.
    fun stroke(onPaper: Boolean = false): Color =
        if (onPaper) Color.Transparent else white(0.22f)

    val iconSize: Dp = 15.dp

    val capsuleHorizontalPadding: Dp = 14.dp

    val capsuleContentSpacing: Dp = 6.dp
}
