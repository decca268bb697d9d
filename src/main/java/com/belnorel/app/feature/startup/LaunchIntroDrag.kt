/*
 * Handles one pointer gesture on the intro pager. It waits for a press and only starts treating it
 * as a drag once it passes the slop distance. While dragging, it writes the horizontal offset into
 * dragX, damped at the first and last pages. On release, a drag launches a settle coroutine
 * through onDragEnded, and an unmoved press counts as a tap. settleJob is shared state, so a new
 * drag or release cancels any settle still running, and offsets are divided by density before use.
 */
package com.belnorel.app.feature.startup

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.unit.Density
import com.belnorel.app.core.analytics.Analytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal suspend fun AwaitPointerEventScope.awaitIntroDrag(
    density: Density,
    scope: CoroutineScope,
    lastIndex: Int,
    settleJob: MutableState<Job?>,
    widthPt: Float,
    reduceMotion: Boolean,
    currentPage: State<Int>,
    dragX: MutableFloatState,
    isLast: Boolean,
    page: Int,
    currentOnFinish: State<() -> Unit>,
    currentOnPageChange: State<(Int) -> Unit>,
) {
    // requireUnconsumed = false lets the gesture see a press even when another handler already
    // consumed it.
    val down = awaitFirstDown(requireUnconsumed = false)
    val start = down.position
    val velocity = VelocityTracker()
    velocity.addPosition(down.uptimeMillis, down.position)
    var isDragging = false
    // Drag slop in pixels (14 per density unit)
    val dragSlop = density.density * 14f
    while (true) {
        val event = awaitPointerEvent()
        // If the tracked pointer no longer appears in the event, the gesture ends with no settle
        // and no tap.
        val tracked = event.changes.firstOrNull { it.id == down.id } ?: break
        velocity.addPosition(tracked.uptimeMillis, tracked.position)
        val tx = (tracked.position.x - start.x) / density.density
        val ty = (tracked.position.y - start.y) / density.density
        if (!tracked.changedToUpIgnoreConsumed()) {
            // A change consumed before dragging began is left to whoever consumed it.
            if (tracked.isConsumed && !isDragging) continue

            if (!isDragging) {
                val delta = hypot(tracked.position.x - start.x, tracked.position.y - start.y)
                if (delta >= dragSlop) {
                    // A running settle animation is cancelled so it does not fight the finger.
                    settleJob.value?.cancel()
                    isDragging = true
                }
            }

            if (!isDragging) continue
            // Only mostly horizontal movement updates the offset; for example tx = 10 and ty = 12
            // passes, because 10 > 9.6.
            if (kotlin.math.abs(tx) > kotlin.math.abs(ty) * 0.8f) {
                val atCurrent = currentPage.value
                // Pulling right on the first page or left on the last page moves only 22% of the
                // distance; tx = 50 becomes 11.
                val edgeBlocked = (atCurrent == 0 && tx > 0f) || (atCurrent == lastIndex && tx < 0f)
                dragX.floatValue = if (edgeBlocked) tx * 0.22f else tx
            }
            tracked.consume()
            continue
        }

        val wasConsumed = tracked.isConsumed
        if (isDragging) {
            // Projects the landing offset from about half the release velocity; tx = -40 at -400
            // per second gives -239.6.
            val predicted = tx + velocity.calculateVelocity().x / density.density * 0.499f
            settleJob.value?.cancel()
            settleJob.value = scope.launch {
                onDragEnded(
                    tx,
                    ty,
                    predicted,
                    widthPt,
                    currentPage.value,
                    lastIndex,
                    reduceMotion,
                    dragX.floatValue,
                    { dragX.floatValue = it },
                    { finish(isLast, page, currentOnFinish) },
                    { currentOnPageChange.value(it) },
                )
            }
        } else if (!wasConsumed) {
            // A tap that nobody consumed is logged, but it finishes only when the current page is
            // at or beyond lastIndex.
            Analytics.click("launch_intro_pages_finish")
            if (currentPage.value >= lastIndex) {
                finish(isLast, page, currentOnFinish)
            }
        }
        break
    }
}
