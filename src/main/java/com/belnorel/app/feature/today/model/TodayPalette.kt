/*
 * Fixed Compose colors for the Today screen; ink2, ink3 and hair pass the ink hex with alphas
 * 0.62, 0.40 and 0.16.
 */
package com.belnorel.app.feature.today.model

import androidx.compose.ui.graphics.Color
import com.belnorel.app.design.hex

/**
 * 墨玉调色（纯色）。
 */
object TodayPalette {
    val paper: Color = hex("F3F0E9")
    val ink: Color = hex("1F1D1B")
    val ink2: Color = hex("1F1D1B", 0.62f)
    val ink3: Color = hex("1F1D1B", 0.40f)
    val hair: Color = hex("1F1D1B", 0.16f)
    val hou: Color = hex("9C6B3C")
    val seal: Color = hex("B23A2E")
    /** 晨空顶色。 */
    val dawnSkyTop: Color = hex("B9B5C8")
}
