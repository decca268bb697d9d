package com.belnorel.app.feature.ask.slides

/**
 * One slide page. Two lines:
 *
 * - [h] — the headline text.
 * - [b] — the body text.
 */
data class AskSlidePage(
    val h: String,
    val b: String,
)
