/*
 * Turns an index-and-item key function into an index-only key by looking up each item in the list.
 */
package com.belnorel.app.feature.ask

internal class AskSlideStripKeyLambda(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
