package com.belnorel.app.feature.ask.slides

import androidx.compose.ui.graphics.Color

/**
 * Per-slide color tint: a [background], an [accent] and the [onAccent] color drawn on top of
 * the accent.
 */
data class AskSlidePageTint(
    val background: Color,
    val accent: Color,
    val onAccent: Color,
)
