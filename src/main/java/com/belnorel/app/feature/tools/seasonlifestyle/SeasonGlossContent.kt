/*
 * Draws whatever sits in the first slot of the shared gloss array, not the value held in
 * glossState. The close callback only writes null into glossState.
 */
package com.belnorel.app.feature.tools.seasonlifestyle

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.SafeInsets

// Gloss card for shownGloss[0]; dismissing it clears the gloss state.

internal class SeasonGlossContent(
    private val shownGloss: Array<SeasonGloss?>,
    private val insets: SafeInsets,
    private val glossState: MutableState<SeasonGloss?>,
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        // An empty slot draws nothing: the early return leaves the animated scope without content.
        val g = shownGloss[0] ?: return
        // Bottom padding is 24dp plus the bottom safe inset, for example 24 + 34 = 58dp with a
        // 34dp inset.
        SeasonGlossCard(g, { glossState.value = null },
            Modifier.padding(bottom = 24.dp + insets.bottom))
    }
}
