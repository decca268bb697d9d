/*
 * Renders the biography gloss card from a shared mutable gloss state, and the card's close action
 * clears that state. A remembered one-slot array keeps the last non-null gloss, so the card can
 * still render after the state turns null.
 */
package com.belnorel.app.feature.tools.poetry

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.SafeInsets
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.biography.ui.BiographyGlossCard

internal class PoetryGlossCardContent(
    private val glossState: MutableState<BiographyGloss?>,
    private val safe: SafeInsets,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Holds the last shown gloss so the card still has content after the state is cleared.
        val held = remember { arrayOfNulls<BiographyGloss>(1) }
        // Only a non-null value overwrites the slot, so clearing the state leaves the last gloss
        // in place.
        glossState.value?.let { held[0] = it }
        // Nothing is drawn until a gloss has been set at least once.
        held[0]?.let { gloss ->
            BiographyGlossCard(
                gloss = gloss,
                onClose = { glossState.value = null },
                modifier = Modifier.padding(bottom = 24.dp + safe.bottom),
            )
        }
    }
}
