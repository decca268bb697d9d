package com.belnorel.app.feature.ask

/**
 * Turns an index into its item's content type. An index outside items throws.
 */
class AskBookContentType<T : Any>(
    private val contentType: ((T) -> Any),
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])

    // Default content type: the same (null) type for every book.
    internal companion object : (Any?) -> Any? {
        /**
         * Returning null for every item puts all rows in one type, so any row can reuse another's
         * composition.
         */
        override fun invoke(item: Any?): Any? = null
    }
}
