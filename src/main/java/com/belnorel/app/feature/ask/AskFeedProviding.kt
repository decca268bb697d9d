package com.belnorel.app.feature.ask

/**
 * Endless source for Ask cards.
 */
interface AskFeedProviding {
    /**
     * Stamped onto every instance dealt while it holds.
     */
    val round: Int
    fun nextBatch(size: Int): List<AskCard>
    /**
     * avoiding holds card ids to keep out of the restarted sequence.
     */
    fun reset(avoiding: Set<String>)
    fun reset()
    /** Drop every card of [owner] from this session's pool (creator
     *  hide). */
    fun suppress(owner: String)
}
