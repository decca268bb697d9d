package com.belnorel.app.feature.today.scene

import androidx.compose.ui.graphics.Color
import com.belnorel.app.design.hex

/**
 * Colours for the settings control drawn over the live scene: a dark plate
 * with a pale rim and a pale glyph.
 */
object TodaySceneChromeStyle {
    /** Dark plate fill. */
    val fill: Color = hex("2B2723", 0.66f)

    /** Rim: pale paper, faint. */
    val rim: Color = hex("F6F0E2", 0.24f)

    /** The glyph reads as pale paper on the dark plate. */
    val ink: Color = hex("F6F0E2", 0.95f)
}
