/*
 * Exposes a view model as a two-argument function value that forwards an item id and its transform
 * to updateLayoutItem.
 */
package com.belnorel.app.feature.tools.homearrangement

/** 把对指定 id 布局项的变换转交给 updateLayoutItem */
internal class HomeLayoutItemUpdate(
    private val viewModel: HomeArrangementViewModel,
) : (String, (HomeLayoutItemDraft) -> HomeLayoutItemDraft) -> Unit {
    override operator fun invoke(id: String, change: (HomeLayoutItemDraft) -> HomeLayoutItemDraft) {
        updateLayoutItem(viewModel, id, change)
    }
}
