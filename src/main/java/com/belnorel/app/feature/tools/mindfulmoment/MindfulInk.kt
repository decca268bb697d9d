package com.belnorel.app.feature.tools.mindfulmoment

import com.belnorel.app.feature.biography.ink.BiographyInk
import com.belnorel.app.feature.today.scene.InkPainter
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB

/**
 * Pen, colours and palette for the mindful moment, built on [BiographyInk].
 */
internal object MindfulInk {
    /**
     * A getter, so it reads BiographyInk.pen on each access instead of holding one.
     */
    val pen: InkPainter get() = BiographyInk.pen
    val shadow = InkRGB("1F1C1C")
    val white = InkRGB("F6F2E6")
    val vermilion = InkRGB("C2453A")

    /**
     * Night passes 0.0 as the second argument and day passes 0.5.
     */
    fun pal(night: Boolean): InkPalette =
        InkPalette(9, if (night) 0.0 else 0.5)
}
