package com.belnorel.app.feature.ask

/**
 * Turns an index into its item's content type. An index outside items throws.
 */
class AskBookContentType<T : Any>(
    private val contentType: ((T) -> Any),
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
