package com.belnorel.app.feature.tools.dreamjournal

/**
 * One glyph of the phonetic mist: its [id], the [symbol] that is drawn, and its [word].
 */
data class DreamMistGlyph(
    val id: String,
    val symbol: String,
    val word: String,
)
