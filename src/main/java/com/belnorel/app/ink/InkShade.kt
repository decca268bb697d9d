/*
 * A fill is either a linear gradient between two points, a radial gradient around a center, or one
 * color.
 */
package com.belnorel.app.ink

import androidx.compose.ui.graphics.Color

/** 填充样式：线性渐变、径向渐变或纯色。 */
sealed class InkShade {
    class Linear(val cols: List<Color>, val a: InkPoint, val b: InkPoint) : InkShade()
    class Radial(val cols: List<Color>, val c: InkPoint, val r: Double) : InkShade()
    class Solid(val color: Color) : InkShade()
}
