package com.belnorel.app.feature.ask

/** Process-lifetime flag recording whether the bubble hint has already been shown. */
internal object AskBubbleHintGate {
    /**
     * Volatile makes a write visible to all threads. It resets on every process start.
     */
    @Volatile var shown = false
}
