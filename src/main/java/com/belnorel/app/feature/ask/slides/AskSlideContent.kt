package com.belnorel.app.feature.ask.slides

/** One slide deck's worth of copy. */
data class AskSlideContent(
    val title: String,
    val em: String,
    val subtitle: String,
    val sign: String,
    val owner: String,
    val pages: List<AskSlidePage>,
    val openers: List<String>,
)
