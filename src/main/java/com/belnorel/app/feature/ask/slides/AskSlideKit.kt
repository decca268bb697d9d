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

/** Six colours of one slide: paper, ink, secondary ink, accent, highlight, and ink on the accent. */
data class AskSlidePalette(
    val bg: Color,
    val fg: Color,
    val sub: Color,
    val accent: Color,
    val hl: Color,
    val on: Color,
) {
    val onAccent: Color get() = on
}

/** The palette pool of each template; the night template reads light on dark. */
object AskSlidePalettes {
    private val paper = listOf(
        P(0xF6F1E7, 0x2B2724, 0x6E665E, 0xB8402F, 0xF2D9A6),
        P(0xEEF2EA, 0x26302A, 0x5F6B62, 0x3F6B4F, 0xD9E8C4),
        P(0xF1EEF6, 0x2A2733, 0x65607A, 0x5A4E9C, 0xE2DAF2),
    )
    private val night = listOf(
        P(0x1F2430, 0xEDE7DA, 0xA9A294, 0xE0A458, 0x4A4030, on = 0x1F2430),
    )

    fun of(template: AskSlideTemplate): List<AskSlidePalette> =
        if (template == AskSlideTemplate.Night) night else paper
}
