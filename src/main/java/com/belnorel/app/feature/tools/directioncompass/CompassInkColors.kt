package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.ui.graphics.Color
import com.belnorel.app.ink.InkRGB

/** Ink and paper colours used by the compass. */
internal object CompassInkColors {
    val paperRGB = InkRGB("F3EDE0")
    val inkRGB = InkRGB("2B2723")

    /**
     * Same hex as inkRGB, with a 0xFF alpha so Compose draws it fully opaque.
     */
    val ink = Color(0xFF2B2723)

}
