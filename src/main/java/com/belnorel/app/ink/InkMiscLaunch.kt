/*
 * Holds the ink and paper colors; paper tints the intro scrims.
 */
package com.belnorel.app.ink

import androidx.compose.ui.graphics.Color
import com.belnorel.app.design.hex

object InkMiscLaunch {
    val ink: Color = hex("1F1D1B")
    val paper: Color = hex("F4F0E6")
}
