/*
 * Maps a Compose FontWeight to one of five stroke widths, 1.35 to 2.70.
 */
package com.belnorel.app.ink

import androidx.compose.ui.text.font.FontWeight

enum class InkGlyphWeight(val width: Double) {
    Light(1.35), Regular(1.70), Medium(1.95), Semibold(2.25), Bold(2.70);

    companion object {
        /**
         * Checks run in order: up to Light gives Light, 400/500/600 must match exactly, and any
         * other weight, such as 350, gives Bold.
         */
        fun from(weight: FontWeight): InkGlyphWeight = when {
            weight.weight <= FontWeight.Light.weight -> Light
            weight == FontWeight.Normal -> Regular
            weight == FontWeight.Medium -> Medium
            weight == FontWeight.SemiBold -> Semibold
            else -> Bold
        }
    }
}
