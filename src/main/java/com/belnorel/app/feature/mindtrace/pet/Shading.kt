/*
 * Describes a fill as data: a single solid color, a linear gradient between two points, or a
 * radial gradient between two radii. The companion builds each kind, and outside this module a
 * Solid can only be made through color().
 */
package com.belnorel.app.feature.mindtrace.pet

import androidx.compose.ui.graphics.Color

/** Declarative gradient or solid fill. */
sealed class Shading {
    class Solid internal constructor(val color: Color) : Shading()

    companion object {
        fun color(c: Color): Shading = Solid(c)

        fun linear(colors: List<Color>, start: Pt, end: Pt, stops: List<Double>? = null): Shading =
            Linear(colors, stops, start, end)

        fun radial(colors: List<Color>, center: Pt, startRadius: Double, endRadius: Double): Shading =
            Radial(colors, null, center, startRadius, endRadius)
    }

    class Linear(val colors: List<Color>, val stops: List<Double>?, val start: Pt, val end: Pt) : Shading()

    class Radial(val colors: List<Color>, val stops: List<Double>?, val center: Pt, val startRadius: Double, val endRadius: Double) : Shading()
}
