/*
 * Animates an entry's progress to 0 with the current spec, then removes the entry from the shared
 * list.
 */
package com.belnorel.app.shared

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList

internal suspend fun dismissPortalEntry(
    entry: PortalEntry,
    specState: State<FiniteAnimationSpec<Float>>,
    entries: SnapshotStateList<PortalEntry>,
) {
    entry.progress.animateTo(targetValue = 0f, animationSpec = specState.value)
    // Runs only once animateTo returns, so the entry stays drawn while it fades out.
    entries.remove(entry)
}
