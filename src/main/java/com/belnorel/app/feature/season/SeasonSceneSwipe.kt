/*
 * Follows one pointer gesture from its first down until every pointer lifts, then reports a long,
 * mostly horizontal swipe as a one-step scene shift. The shift callback is read through State when
 * the gesture ends, so it is the latest one given.
 */
package com.belnorel.app.feature.season

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.hypot

internal suspend fun AwaitPointerEventScope.detectSeasonSceneSwipe(
    shift: State<(Int) -> Unit>,
) {
    val down = awaitFirstDown(requireUnconsumed = false)
    var end = down.position
    while (true) {
        // Events are read at the Final pass, after other handlers have seen them. Only the pointer
        // that went down first updates the end position.
        val event = awaitPointerEvent(PointerEventPass.Final)
        event.changes.firstOrNull { it.id == down.id }?.let { end = it.position }
        if (event.changes.none { it.pressed }) break
    }
    // The swipe is measured from start to end only, so a drag that goes out and comes back counts
    // as short. For example, dx = 50 px and dy = 40 px is rejected because 50 is at most 56.
    val dx = end.x - down.position.x
    val dy = end.y - down.position.y
    // Only a long enough, clearly horizontal swipe shifts the scene: leftward +1, rightward -1.
    if (hypot(dx, dy) < 24.dp.toPx() || abs(dx) <= abs(dy) * 1.4f) return
    shift.value(if (dx < 0f) 1 else -1)
}
