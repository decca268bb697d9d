package com.belnorel.app.feature.today.scene

import androidx.compose.ui.graphics.Color
import com.belnorel.app.design.hex

/**
 * Settings-chrome palette kept separate from [TodaySceneChromeStyle].
 */
internal object TodaySceneChromeStyleColors {
    /** Pale paper colour. */
    val paper: Color = hex("F6F0E2")

    /** Near-white ink for glyph strokes. */
    val glyphInk: Color = hex("FBF6EA")

    // The plate gradient: lighter above, darker below.
    val plateTop: Color = hex("463E37")
    /**
     * This is the same hex as TodaySceneChromeStyle.fill, given here without its 0.66 alpha.
     */
    val plateBottom: Color = hex("2B2723")

    /** Deep seal red. */
    val seal: Color = hex("D2432F")
}
