/*
 * Turns a per-item key function into an index-to-key lookup.
 */
package com.belnorel.app.feature.ask

class AskBookItemKey<T : Any>(
    private val key: ((T) -> Any),
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
