/*
 * Parses hex colour strings into Color after dropping non-alphanumeric characters, and white and
 * black return those colours at a given alpha.
 */
package com.belnorel.app.design

import androidx.compose.ui.graphics.Color

fun hex(value: String, alpha: Float = 1f): Color {
    var clean = value.filter { it.isLetterOrDigit() }
    val n = clean.toLongOrNull(16) ?: 0L
    // Three-digit input multiplies each nibble by 17, so "F80" gives 255, 136, 0, and input that
    // cannot be parsed yields black.
    val r = if (clean.length == 3) ((n shr 8) and 0xF) * 17 else ((n shr 16) and 0xFF)
    val g = if (clean.length == 3) ((n shr 4) and 0xF) * 17 else ((n shr 8) and 0xFF)
    val b = if (clean.length == 3) (n and 0xF) * 17 else (n and 0xFF)
    return Color(
        red = r.toInt() / 255f,
        green = g.toInt() / 255f,
        blue = b.toInt() / 255f,
        alpha = alpha,
    )
}

fun white(alpha: Float = 1f): Color = Color.White.copy(alpha = alpha)

fun black(alpha: Float = 1f): Color = Color.Black.copy(alpha = alpha)
