/*
 * Holds a draft and a confirm callback and, when invoked as a composable, forwards both to
 * SwapSheetBar to draw the swap sheet's bar.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.runtime.Composable

import com.belnorel.app.core.model.HomeProfile

class RelationshipSwapBar(
    private val draft: RelationshipSwapDraft,
    private val onConfirm: (left: HomeProfile, right: HomeProfile, relation: String, annual: Boolean, energy: Boolean) -> Unit,
) {
    @Composable
    operator fun invoke() {
        SwapSheetBar(draft, onConfirm)
    }
}
