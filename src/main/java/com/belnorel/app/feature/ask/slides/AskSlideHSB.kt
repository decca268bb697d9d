/*
 * Converts Compose colours to hue, saturation and brightness, each in 0..1, and back; `color`
 * always returns an opaque colour, so alpha is lost on a round trip.
 */
package com.belnorel.app.feature.ask.slides

import androidx.compose.ui.graphics.Color

/** HSB conversions for slide colours. */
object AskSlideHSB {

    data class HSB(val h: Float, val s: Float, val b: Float)

    fun of(color: Color): HSB {
        val r = color.red
        val g = color.green
        val b = color.blue
        val max = maxOf(r, g, b)
        val min = minOf(r, g, b)
        val d = max - min
        /**
         * Black has no saturation; this also avoids dividing by zero.
         */
        val s = if (max == 0f) 0f else d / max
        var h = 0f
        if (d != 0f) {
            h = when (max) {
                r -> ((g - b) / d) % 6f
                g -> (b - r) / d + 2f
                else -> (r - g) / d + 4f
            }
            h /= 6f
            // A hue just below red wraps around: r=1, g=0, b=0.5 gives -0.5/6, then about 0.917.
            if (h < 0f) h += 1f
        }
        return HSB(h, s, max)
    }

    /**
     * Opaque colour from hue, saturation and brightness.
     */
    fun color(h: Float, s: Float, b: Float): Color {
        val hh = h - kotlin.math.floor(h) // wrap to [0,1)
        val i = (hh * 6f).toInt()
        val f = hh * 6f - i
        val p = b * (1f - s)
        val q = b * (1f - s * f)
        val t = b * (1f - s * (1f - f))
        // Each sixth of the wheel orders the channels; h=0.5 gives i=3, f=0, so (p, b, b), which
        // is cyan.
        return when (i % 6) {
            0 -> Color(b, t, p)
            1 -> Color(q, b, p)
            2 -> Color(p, b, t)
            3 -> Color(p, q, b)
            4 -> Color(t, p, b)
            else -> Color(b, p, q)
        }
    }
}
