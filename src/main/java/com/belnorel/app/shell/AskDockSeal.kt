package com.belnorel.app.shell

import androidx.compose.ui.unit.dp
import com.belnorel.app.design.hex

/**
 * Geometry, ink and icon scale of the Home ChatBar's docked seal, derived from [HomeShellMetrics].
 */
internal object AskDockSeal {
    /** The reveal bulge, rising by [HomeShellMetrics.askBulgeRise]. */
    val bulge = HomeDockBulge(rise = HomeShellMetrics.askBulgeRise, halfWidth = 46.dp)

    /**
     * Fixed at 17dp, not taken from HomeShellMetrics.
     */
    val lift = 17.dp

    /** Seal ink (#2B2723), independent of the theme. */
    val ink = hex("2B2723")

    /** Icon scale. */
    const val iconScale: Float = 1.85f
}
