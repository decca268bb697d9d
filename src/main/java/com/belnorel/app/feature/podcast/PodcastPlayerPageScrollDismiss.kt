package com.belnorel.app.feature.podcast

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.Density

/**
 * Collects the scroll position, rebased by the pull and converted to dp, and drives the scrim,
 * the dock and the dismiss request from it.
 */
 internal suspend fun watchScrollDismiss(
  scrollState: ScrollState,
  pull: MutableFloatState,
  density: Density,
  sceneHeight: Float,
  barBottom: Float,
  onRequestDismiss: () -> Unit,
  scrimStep: MutableFloatState,
  headingHeight: MutableFloatState,
  consoleHeight: MutableFloatState,
  dockVisible: MutableState<Boolean>,
  didRequestDismiss: MutableState<Boolean>,
) {
  // Subtracting the pull makes an overscroll pull read as negative scroll, then it is converted to
  // dp. For example, scroll 0, pull 240 px and density 3 give -80 dp.
  snapshotFlow { (scrollState.value - pull.floatValue) / density.density }.collect { scrolled ->
    scrimStep.floatValue = (scrolled / sceneHeight).coerceIn(0f, 1f)
    dockVisible.value = scrolled >= headingHeight.floatValue + consoleHeight.floatValue - barBottom
    // Dismiss fires only for a pull of at least barBottom dp, and the flag keeps it from firing
    // again on later frames.
    if (scrolled < 0f && -scrolled >= barBottom && !didRequestDismiss.value) {
      didRequestDismiss.value = true
      onRequestDismiss()
    }
  }
}
