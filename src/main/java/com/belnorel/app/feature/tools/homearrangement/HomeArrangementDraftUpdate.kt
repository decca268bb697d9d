/*
 * Wraps a view model as a function value; each call forwards the draft transform to updateDraft.
 */
package com.belnorel.app.feature.tools.homearrangement

/** 把对 draft 的变换转交给 updateDraft */
internal class HomeArrangementDraftUpdate(
    private val viewModel: HomeArrangementViewModel,
) : (((HomeArrangementDraft) -> HomeArrangementDraft)) -> Unit {
    override operator fun invoke(transform: (HomeArrangementDraft) -> HomeArrangementDraft) {
        updateDraft(viewModel, transform)
    }
}
