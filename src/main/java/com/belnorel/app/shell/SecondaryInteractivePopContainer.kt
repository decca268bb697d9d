/*
 * Hosts a secondary page that the user can drag off to the right from its leading edge, and
 * provides a separate drag-to-close modifier for a sidebar. The container draws the content
 * shifted by a base offset plus the shared AnimatedFloatValue drag offset. A narrow edge strip
 * tracks the pointer, snaps that offset to the finger, and on release passes the translation and
 * velocity to onPopGestureEnded. That function either springs the offset back to zero or animates
 * it to the full page width and then calls onDismiss. All distances are pixel positions divided by
 * density, so they share units with pageWidth and the offset.
 */
package com.belnorel.app.shell

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import com.belnorel.app.design.AnimatedFloatValue
import com.belnorel.app.design.SwiftUIAnimation
import kotlinx.coroutines.CoroutineScope
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

@Composable
fun SecondaryInteractivePopContainer(
    pageWidth: Float,
    baseOffset: Float,
    enabled: Boolean,
    dragOffset: AnimatedFloatValue,
    scope: CoroutineScope,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    val density = LocalDensity.current
    // The pointerInput(Unit) block is never restarted, so it reads these wrappers to see the
    // latest callback and width instead of the ones captured on first composition.
    val updatedOnDismiss by rememberUpdatedState(onDismiss)
    val updatedPageWidth by rememberUpdatedState(pageWidth)

    Box(modifier.fillMaxSize()) {
        Box(
            Modifier
                .fillMaxSize()
                .offset {
                    // Negative drag values are ignored, so the page never moves left of
                    // baseOffset. Multiplying by density converts to pixels: baseOffset 0 and drag
                    // 100 at density 2.5 give 250 px.
                    val dragX = if (enabled) max(dragOffset.value, 0f) else 0f
                    IntOffset(((baseOffset + dragX) * density.density).roundToInt(), 0)
                }
        ) {
            content()
        }

        if (enabled) {
            // Edge strip that picks up the interactive back-swipe.
            Box(
                Modifier
                    .align(Alignment.CenterStart)
                    .width(HomeShellMetrics.secondaryPopEdgeWidth)
                    .fillMaxHeight()
                    .pointerInput(Unit) {
                        val densityPx = density.density
                        awaitEachGesture {
                            // requireUnconsumed = false lets the strip start tracking even when a
                            // child already consumed the down event.
                            val down = awaitFirstDown(requireUnconsumed = false)
                            val velocity = VelocityTracker()
                            velocity.addPosition(down.uptimeMillis, down.position)
                            val downX = down.position.x / densityPx
                            var dragging = false

                            while (true) {
                                val event = awaitPointerEvent()
                                // If the original pointer is missing from the event, the gesture
                                // ends without calling the release handling.
                                val change = event.changes.firstOrNull { it.id == down.id } ?: break
                                velocity.addPosition(change.uptimeMillis, change.position)
                                val dx = (change.position.x - down.position.x) / densityPx
                                val dy = (change.position.y - down.position.y) / densityPx

                                if (change.changedToUpIgnoreConsumed()) {
                                    val vx = velocity.calculateVelocity().x / densityPx
                                    // Horizontal velocity is passed in the same density-divided
                                    // units per second as dx.
                                    onPopGestureEnded(dragging, dx, vx, updatedPageWidth, dragOffset, scope) { updatedOnDismiss() }
                                    break
                                }

                                if (!dragging) {
                                    // Until a drag is recognised, changes are not consumed, so
                                    // content under the strip still receives them.
                                    if (Offset(dx, dy).getDistance() < 4f) continue
                                    if (downX > HomeShellMetrics.secondaryPopEdgeWidth.value + 8f) continue
                                    // Requires a mostly horizontal rightward move: dx 10 with dy
                                    // 15 passes because 10 ≥ 8.25, while dx 5 with dy 15 is
                                    // skipped.
                                    if (dx <= 2f || abs(dx) < abs(dy) * 0.55f) continue
                                    dragging = true
                                }

                                // Clamps the offset to 0..pageWidth: dx −20 gives 0, and a dx
                                // beyond the page gives pageWidth.
                                dragOffset.snapTo(min(max(dx, 0f), updatedPageWidth))
                                change.consume()
                            }
                        }
                    }
            )
        }
    }
}

// Dismisses when the page is dragged, projected or flung far enough; otherwise springs back.
private fun onPopGestureEnded(
    isDragging: Boolean,
    translation: Float,
    velocity: Float,
    pageWidth: Float,
    dragOffset: AnimatedFloatValue,
    scope: CoroutineScope,
    onDismiss: () -> Unit
) {
    // A release without a recognised drag and with no positive offset resets to zero without
    // animating.
    if (!isDragging && dragOffset.value <= 0f) {
        dragOffset.snapTo(0f)
        return
    }
    // Projects about half a second of motion, and max stops a leftward fling from lowering the
    // projection. With pageWidth 400, translation 80 and velocity 200 give 179.8, which exceeds
    // 152 and dismisses.
    val predictedTranslation = max(translation + velocity * 0.499f, translation)
    val shouldDismiss = dragOffset.value > pageWidth * 0.28f ||
        predictedTranslation > pageWidth * 0.38f ||
        velocity > 900f

    if (!shouldDismiss) {
        dragOffset.animateTo(0f, SwiftUIAnimation.smooth(0.30f))
        return
    }

    // Shorter animation for less remaining distance and faster flings, clamped to 0.22..0.34.
    val remoteWidth = max(pageWidth - dragOffset.value, 1f)
    val remainingFraction = remoteWidth / pageWidth
    // Example: pageWidth 400 and offset 100 give fraction 0.75. Velocity 1400 gives a boost of
    // 0.45 (capped from 0.5), so 0.255 − 0.054 = 0.201, which is raised to 0.22.
    val velocityBoost = min(max(velocity / 2_800f, 0f), 0.45f)
    val duration = min(max(0.22f, remainingFraction * 0.34f - velocityBoost * 0.12f), 0.34f)
    dragOffset.animateTo(pageWidth, SwiftUIAnimation.smooth(duration)) {
        onDismiss()
    }
}

/**
 * When disabled, the receiver is returned unchanged, so no gesture handling is attached.
 */
internal fun Modifier.sidebarDismissGesture(
    enabled: Boolean,
    dragOffset: AnimatedFloatValue,
    onClose: () -> Unit,
    onSettle: () -> Unit
): Modifier = if (!enabled) this else pointerInput(Unit) {
    val densityPx = density
    awaitEachGesture {
        // Listening on the Initial pass sees events before children do, and since nothing is
        // consumed here, children still receive them.
        val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
        val velocity = VelocityTracker()
        velocity.addPosition(down.uptimeMillis, down.position)
        var dragging = false

        while (true) {
            val event = awaitPointerEvent(PointerEventPass.Initial)
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            velocity.addPosition(change.uptimeMillis, change.position)
            val dx = (change.position.x - down.position.x) / densityPx
            val dy = (change.position.y - down.position.y) / densityPx

            if (change.changedToUpIgnoreConsumed()) {
                // Only a mostly rightward release can close; any other drag settles.
                if (dragging) {
                    // Example: dx 60 with 200 units/s gives 60 + 99.8 = 159.8, which is above 120,
                    // so onClose runs even though dx is below 72.
                    val predicted = dx + velocity.calculateVelocity().x / densityPx * 0.499f
                    if (dx > abs(dy) && (dx > 72f || predicted > 120f)) onClose() else onSettle()
                }
                break
            }

            // Any movement of 8 units in any direction starts dragging.
            if (!dragging && Offset(dx, dy).getDistance() >= 8f) {
                dragging = true
            }
            // Only rightward-dominant moves update the offset; the offset is left where it is for
            // onClose or onSettle to resolve.
            if (dragging && dx > abs(dy)) {
                dragOffset.snapTo(max(0f, dx))
            }
        }
    }
}
