/*
 * Holds a draft, the copy text and a create callback, and forwards all three to SwapSheetContent
 * when invoked as a composable.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.runtime.Composable

import com.belnorel.app.core.api.TodayCopy

class RelationshipSwapContent(
    private val draft: RelationshipSwapDraft,
    private val copy: TodayCopy,
    private val onCreate: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        SwapSheetContent(draft, copy, onCreate)
    }
}
