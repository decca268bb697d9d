package com.belnorel.app.feature.ask

/**
 * Fixed dimensions of an Ask pet card.
 */
internal object AskPetCardMetrics {
    const val artHeight = 188f
    const val textHeight = 78f
    /**
     * 188 + 78 = 266.
     */
    val totalHeight: Float get() = artHeight + textHeight
}
