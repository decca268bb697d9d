/*
 * Animates an entry that is already listed back to full progress, using the spec held in
 * specState.
 */
package com.belnorel.app.shared

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.runtime.State

internal suspend fun showExistingPortalEntry(
    existing: PortalEntry,
    specState: State<FiniteAnimationSpec<Float>>,
) {
    existing.progress.animateTo(targetValue = 1f, animationSpec = specState.value)
}
