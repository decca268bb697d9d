/*
 * Builds the gloss overlay slot, run inside an AnimatedVisibilityScope, that shows
 * AlmanacGlossCard for the gloss held at index 0 of shownGloss and draws nothing when that entry
 * is null.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.shell.HomeShellMetrics

internal fun almanacGlossSlot(
    shownGloss: Array<BiographyGloss?>,
    isTabRoot: Boolean,
    glossState: MutableState<BiographyGloss?>
): @Composable AnimatedVisibilityScope.() -> Unit = {
    val gloss = shownGloss[0]
    if (gloss != null) {
        // Dismissing sets glossState to null through a remembered lambda. On a tab root, the
        // bottom padding adds the dock chrome height to the 24 dp base.
        AlmanacGlossCard(gloss, remember { { glossState.value = null } }, modifier = Modifier.padding(bottom = 24.dp + if (isTabRoot) HomeShellMetrics.dockChromeHeight(true) else 0.dp))
    }
}
