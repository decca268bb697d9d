/*
 * Turns a per-pick content-type function into an index lookup over the given picks.
 */
package com.belnorel.app.feature.today

internal class PoetrySectionContentType(
    private val contentType: (PoetryTodayPick) -> Any?,
    private val items: List<PoetryTodayPick>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
