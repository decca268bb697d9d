/*
 * Reads one gesture on the initial pass without consuming events and follows the first pointer
 * until it lifts or disappears. A clear horizontal swipe is reported as a step: +1 for leftward,
 * -1 for rightward.
 */
package com.belnorel.app.feature.tools.poetry

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.hypot

internal suspend fun AwaitPointerEventScope.awaitSceneSwipe(onStep: (Int) -> Unit) {
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    var release = down.position
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        // If the tracked pointer drops out of an event, its last seen position counts as the
        // release.
        val pointer = event.changes.firstOrNull { it.id == down.id } ?: break
        release = pointer.position
        if (!pointer.pressed) break
    }
    val dx = release.x - down.position.x
    val dy = release.y - down.position.y
    val distance = hypot(dx, dy)
    // Swipes starting at the left edge are left to the system back gesture.
    val fromEdge = down.position.x <= 28.dp.toPx()
    // For example, dx of 30px with dy of 25px is rejected because 30 is not greater than 25 × 1.4
    // = 35.
    if (distance < 24.dp.toPx() || fromEdge || abs(dx) <= abs(dy) * 1.4f) return
    onStep(if (dx < 0) 1 else -1)
}
