package com.belnorel.app.feature.ask.slides

import androidx.compose.ui.graphics.ImageBitmap

/** What the cover template draws from. */
class AskSlideCoverScope(
    val content: AskSlideContent,
    val pal: AskSlidePalette,
    val image: ImageBitmap?,
    val h: Double,
)
