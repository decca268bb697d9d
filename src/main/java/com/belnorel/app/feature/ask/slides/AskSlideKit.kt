package com.belnorel.app.feature.ask.slides

import androidx.compose.ui.graphics.Color

/** Opaque colour from a 0xRRGGBB value. */
fun askSlideColor(hex: Long): Color =
    Color(
        red = ((hex shr 16) and 0xFF) / 255f,
        green = ((hex shr 8) and 0xFF) / 255f,
        blue = (hex and 0xFF) / 255f,
    )

/** Builds a palette from six 0xRRGGBB values; `on` defaults to white. */
private fun P(
    bg: Long,
    fg: Long,
    sub: Long,
    accent: Long,
    hl: Long,
    on: Long = 0xFFFFFF,
) = AskSlidePalette(
    bg = askSlideColor(bg),
    fg = askSlideColor(fg),
    sub = askSlideColor(sub),
    accent = askSlideColor(accent),
    hl = askSlideColor(hl),
    on = askSlideColor(on),
)
