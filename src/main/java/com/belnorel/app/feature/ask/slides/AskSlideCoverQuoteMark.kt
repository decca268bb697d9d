package com.belnorel.app.feature.ask.slides

import androidx.compose.runtime.Composable

/** The decorative opening quote mark, drawn in the accent colour. */
internal fun AskSlideCoverScope.quoteMark(): @Composable () -> Unit = {
    SlideText(
        "\u201c",
        AskSlideFonts.serif(110.0, bold = true),
        pal.accent,
    )
}
