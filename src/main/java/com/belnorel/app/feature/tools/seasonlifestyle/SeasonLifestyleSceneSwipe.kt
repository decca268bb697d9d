package com.belnorel.app.feature.tools.seasonlifestyle

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.hypot

// Tracks one pointer until it lifts; a mostly horizontal move of at least 24dp shifts by one (left swipe: +1, right swipe: -1).
internal suspend fun AwaitPointerEventScope.detectSwipe(latestShift: State<(Int) -> Unit>) {
    // The Initial pass sees events before children and nothing is consumed, so children still
    // receive them.
    val down = awaitFirstDown(false, PointerEventPass.Initial)
    val start = down.position
    var current = start
    do {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        // If the tracked pointer is missing from an event, tracking stops and the last known
        // position decides.
        val change = event.changes.firstOrNull { it.id == down.id } ?: break
        current = change.position
    } while (change.pressed)
    val dx = current.x - start.x
    val dy = current.y - start.y
    // At density 1, dx=-30, dy=20 gives distance 36 ≥ 24 and 30 > 28, so shift +1.
    if (hypot(dx, dy) >= 24.dp.toPx() && abs(dx) > abs(dy) * 1.4f) {
        latestShift.value(if (dx < 0) 1 else -1)
    }
}
