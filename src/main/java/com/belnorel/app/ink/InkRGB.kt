/*
 * Colour value that blends channels and converts to a Compose Color with chosen alpha.
 */
package com.belnorel.app.ink

import androidx.compose.ui.graphics.Color
import kotlin.math.max
import kotlin.math.min

/** RGB∈[0,1]，可由十六进制色串构造。 */
data class InkRGB(val r: Double, val g: Double, val b: Double) {
    constructor(hex: String) : this(inkHexChannel(hex, 16), inkHexChannel(hex, 8), inkHexChannel(hex, 0))

    fun mix(o: InkRGB, t: Double): InkRGB {
        // t is clamped, so mix never extrapolates: 0 returns this colour and 1 returns o.
        val k = min(max(t, 0.0), 1.0)
        return InkRGB(r + (o.r - r) * k, g + (o.g - g) * k, b + (o.b - b) * k)
    }

    fun c(a: Double = 1.0): Color = Color(r.toFloat(), g.toFloat(), b.toFloat(), a.toFloat())
    val color: Color get() = c()
}
