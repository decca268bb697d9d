/*
 * Draws the gloss card inside an animated visibility block, raised above the bottom safe inset,
 * and clears the shared gloss state when the card is closed.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.SafeInsets
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.biography.ui.BiographyGlossCard

private class GlossPanel(
    private val lastGloss: Array<BiographyGloss?>,
    private val safe: SafeInsets,
    private val glossState: MutableState<BiographyGloss?>,
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        // Renders from slot 0 of lastGloss, not from glossState, so clearing the state does not by
        // itself empty the card; a null slot renders nothing.
        val gloss = lastGloss[0] ?: return
        Box(modifier = Modifier.padding(bottom = 24.dp + safe.bottom)) {
            BiographyGlossCard(
                gloss = gloss,
                onClose = { glossState.value = null },
            )
        }
    }
}
