/*
 * Shows a biography gloss card in an animated sheet. The card displays the gloss held in the
 * shared state, and closing the card clears that state.
 */
package com.belnorel.app.feature.profile.familyarchive

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.biography.ui.BiographyGlossCard

@Composable
internal fun AnimatedVisibilityScope.GlossSheetContent(glossDelegate: MutableState<BiographyGloss?>) {
    // Keeps the last non-null gloss so the card stays filled while it animates out.
    val frozen = remember { mutableStateOf(glossDelegate.value) }
    // The copy runs on each recomposition, so frozen follows every new non-null gloss and keeps
    // the last one once the delegate turns null.
    val current = glossDelegate.value
    if (current != null) frozen.value = current
    // Nothing is drawn only while no gloss has been seen since this content entered composition.
    val gloss = frozen.value ?: return
    BiographyGlossCard(
        gloss = gloss,
        onClose = { glossDelegate.value = null },
        modifier = Modifier.padding(bottom = 24.dp),
    )
}
