/*
 * Draws the gloss card held in the first slot of a shared array, and closes it by clearing the
 * gloss on the shared state.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 逐字释义气泡浮层。
 * dismiss = `state.gloss = null`。
 */
internal class WishOracleGlossOverlay(
    private val shown: Array<WishOracleGloss?>,
    private val state: WishOracleState,
) {
    @Composable operator fun invoke(scope: AnimatedVisibilityScope) {
        // Only slot 0 is read, so a null there draws nothing; the remembered dismiss lambda keeps
        // one instance across recompositions until state changes.
        shown[0]?.let { g ->
            val onDismiss = remember(state) { { state.gloss = null } }
            WishOracleGlossCard(g, onDismiss, Modifier.padding(bottom = 24.dp))
        }
    }
}
