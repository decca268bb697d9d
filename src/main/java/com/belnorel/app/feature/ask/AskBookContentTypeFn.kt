package com.belnorel.app.feature.ask

// Maps a list index to the content type of the book at that position.
internal class AskBookContentTypeFn(
    private val contentType: (AskConversationItem) -> Any?,
    private val items: List<AskConversationItem>,
) : (Int) -> Any? {
    /**
     * The index must be below items.size, or items[index] throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
