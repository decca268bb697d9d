/*
 * Shows the dream gloss card from shared mutable state, padded above the bottom safe inset, and
 * lets the card's close action clear that state.
 */
package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.SafeInsets

@Composable
internal fun AnimatedVisibilityScope.dreamGlossContent(
    glossState: MutableState<DreamGloss?>,
    safe: SafeInsets,
) {
    // Keep the last provided gloss alive so its card can still be shown while it animates out.
    val gloss = remember { arrayOfNulls<DreamGloss>(1) }
    // Writing into the plain one-slot array does not trigger recomposition, and only a non-null
    // value overwrites it, so clearing the state leaves the previous gloss in place.
    glossState.value?.let { gloss[0] = it }
    // Nothing is drawn until a gloss has been provided at least once.
    gloss[0]?.let { g ->
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.padding(bottom = 24.dp + safe.bottom),
        ) {
            // Closing only sets the shared state to null, and the cached gloss stays in the slot.
            DreamGlossCard(gloss = g, onClose = { glossState.value = null })
        }
    }
}
