/*
 * Shows a merge prompt by publishing it in shared state, then suspends until it gives a Boolean
 * answer. It also turns horizontal drags into a sidebar offset in dp and, when the finger lifts,
 * either closes the sidebar or snaps it back.
 */
package com.belnorel.app.feature.profile

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlin.math.max

internal suspend fun awaitAppleMergePrompt(
  mergePrompt: MutableState<AppleMergePrompt?>,
  loserCount: Int,
): Boolean {
  // The prompt is stored before awaiting, so anyone observing mergePrompt sees it while this
  // coroutine is suspended.
  val pending = AppleMergePrompt(loserCount)
  mergePrompt.value = pending
  return pending.await()
}

internal suspend fun PointerInputScope.detectSidebarDrag(
  density: Density,
  state: ProfileHubSettingsSidebarState,
) {
  var gestureTotalPx = 0f
  var gestureVelocityPx = 0f
  // Holds only the last event's delta times 60, not an average. For example, 5px at density 2
  // projects 5*60/2*0.2 = 30dp ahead.
  var velocityTrackerPx = 0f
  detectHorizontalDragGestures(
    onDragStart = {
      gestureTotalPx = 0f
      gestureVelocityPx = 0f
      velocityTrackerPx = 0f
    },
    onDragEnd = {
      val totalDrag = gestureTotalPx / density.density
      // Project the last drag speed ahead to decide whether the sidebar is flung away.
      val predictedDrag =
        totalDrag + (velocityTrackerPx / density.density * 0.2f)
      if (ProfileHubSidebarMetrics.shouldDismiss(totalDrag, predictedDrag)) {
        state.close()
      } else {
        // The drag was neither far nor fast enough, so the sidebar returns to rest.
        state.dragOffset = 0.dp
      }
    },
    onDragCancel = { state.dragOffset = 0.dp },
    onHorizontalDrag = { _, dragAmount ->
      gestureTotalPx += dragAmount
      velocityTrackerPx = dragAmount * 60f
      state.dragOffset = max(0f, gestureTotalPx / density.density).dp
    },
  )
}
