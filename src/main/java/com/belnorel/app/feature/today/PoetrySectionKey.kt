/*
 * Turns a per-pick key function into an index lookup over the given picks.
 */
package com.belnorel.app.feature.today

internal class PoetrySectionKey(
    private val key: (PoetryTodayPick) -> Any,
    private val items: List<PoetryTodayPick>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
