package com.belnorel.app.feature.ask

import androidx.compose.ui.graphics.Color
import com.belnorel.app.core.util.graphemeCount
import kotlin.math.floor

/** Rounds ties away from zero, like Swift’s `.rounded()`. */
fun roundHalfAwayFromZero(value: Float): Float {
    if (value.isNaN() || value.isInfinite()) return value
    // Ties move outward: 2.5 becomes 3 and -2.5 becomes -3.
    return if (value >= 0f) floor(value + 0.5f) else -floor(-value + 0.5f)
}

/** Converts an `RRGGBB` hex string into an opaque sRGB Color value. */
fun askHexColor(hex: String): Color {
    // Throws NumberFormatException for non-hex text; the masks drop any bits above the low 24.
    val rgb = hex.toLong(radix = 16)
    return Color(
        red = ((rgb shr 16) and 0xFF).toInt(),
        green = ((rgb shr 8) and 0xFF).toInt(),
        blue = (rgb and 0xFF).toInt()
    )
}

/**
 * Length in graphemes, not Kotlin `String.length` (UTF-16 units).
 */
fun String.graphemeLength(): Int = graphemeCount()
