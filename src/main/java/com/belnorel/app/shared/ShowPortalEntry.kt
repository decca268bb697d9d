/*
 * Animates a portal entry's progress to 1, reading the animation spec from specState at call time.
 */
package com.belnorel.app.shared

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.runtime.State

internal suspend fun showPortalEntry(
    entry: PortalEntry,
    specState: State<FiniteAnimationSpec<Float>>,
) {
    entry.progress.animateTo(targetValue = 1f, animationSpec = specState.value)
}
