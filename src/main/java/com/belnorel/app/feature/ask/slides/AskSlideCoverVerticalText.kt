package com.belnorel.app.feature.ask.slides

import androidx.compose.runtime.Composable

/** One glyph of the vertical cover title; glyphs of `em` are drawn in the accent colour. */
internal fun AskSlideCoverScope.verticalText(
    ch: String,
    fs: Double,
    isEm: Boolean,
): @Composable () -> Unit = {
    SlideText(
        ch,
        AskSlideFonts.serif(fs, bold = true),
        if (isEm) pal.accent else pal.fg,
    )
}
