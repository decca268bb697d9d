package com.belnorel.app.feature.ask

// Maps a list index to the key of the book at that position.
internal class AskBookKey(
    private val key: (AskConversationItem) -> Any,
    private val items: List<AskConversationItem>,
) : (Int) -> Any {
    /**
     * Keys must be unique across items, since a lazy list rejects a key used twice.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
