/*
 * Runs the plan's pointer gesture loop. For each gesture, awaitEachGesture invokes the block that
 * homePlanGestureBlock builds from the density and the State holders for the rect, room points,
 * boundary points and their change callbacks.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.awaitHomePlanGestures(
    density: Float,
    latestRect: State<PlanRect>,
    latestRoom: State<List<HomePlanPoint>>,
    latestBoundary: State<List<HomePlanPoint>>,
    latestRoomChange: State<(List<HomePlanPoint>) -> Unit>,
    latestBoundaryChange: State<(List<HomePlanPoint>) -> Unit>,
) {
    // The block is built once, so passing State holders rather than their values lets later
    // gestures read current data instead of what existed at start.
    awaitEachGesture(
        homePlanGestureBlock(
            density = density,
            latestRect = latestRect,
            latestRoom = latestRoom,
            latestBoundary = latestBoundary,
            latestRoomChange = latestRoomChange,
            latestBoundaryChange = latestBoundaryChange,
        ),
    )
}
