package com.belnorel.app.shared

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.calculateTargetValue
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.math.sqrt

// Easing of the snap to a row: translation only.
private val WheelSettleEasing = CubicBezierEasing(0.2f, 0.8f, 0.3f, 1f)

/**
 * Drum-style picker column: rows are translated around the centred
 * selection and snap to a whole row after a drag, fling or tap.
 *
 * [modifier] supplies the column's size; the drum is clipped to its bounds.
 * [row] renders an item; `selected` is true for the item at the centre.
 */
@Composable
fun WheelPickerColumn(
    count: Int,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    rowHeight: Dp,
    modifier: Modifier = Modifier,
    row: @Composable (index: Int, selected: Boolean) -> Unit,
) {
    val density = LocalDensity.current
    val rowPx = with(density) { rowHeight.toPx() }
    val viewConfiguration = LocalViewConfiguration.current
    val touchSlop = viewConfiguration.touchSlop
    val scope = rememberCoroutineScope()
    // Keeps every coerceIn range valid when count is 0, since coerceIn throws if the maximum is
    // below the minimum.
    val last = (count - 1).coerceAtLeast(0)

    // Fractional row position: a whole row at rest, fractional only while
    // dragging or settling.
    val position = remember { mutableFloatStateOf(selectedIndex.coerceIn(0, last).toFloat()) }
    val viewportPx = remember { mutableFloatStateOf(0f) }
    val interacting = remember { mutableStateOf(false) }
    val settleJob = remember { mutableStateOf<Job?>(null) }

    // The pointerInput block restarts only when rowPx or touchSlop change, so the gesture loop and
    // settle read the callback, selection, last index and viewport through these holders instead
    // of stale captures.
    val currentOnSelect = rememberUpdatedState(onSelect)
    val currentSelected = rememberUpdatedState(selectedIndex)
    val currentLast = rememberUpdatedState(last)
    val currentViewport = rememberUpdatedState(viewportPx.floatValue)

    // Sync to a selection changed from outside, but never mid-gesture or
    // while a settle animation is running.
    LaunchedEffect(selectedIndex, count) {
        if (!interacting.value && settleJob.value?.isActive != true) {
            position.floatValue = selectedIndex.coerceIn(0, last).toFloat()
        }
    }

    fun settle(target: Int, velocityRows: Float) {
        settleJob.value?.cancel()
        val to = target.coerceIn(0, currentLast.value)
        settleJob.value = scope.launch {
            // Below a thousandth of a row, the animation is skipped and the position is only
            // snapped.
            val distance = abs(to - position.floatValue)
            if (distance > 0.001f) {
                // Duration grows with the square root of the distance,
                // clamped to 140..520 ms; the release velocity is carried in.
                val duration = ((140f + 85f * sqrt(distance)).roundToInt()).coerceIn(140, 520)
                animate(
                    initialValue = position.floatValue,
                    targetValue = to.toFloat(),
                    initialVelocity = velocityRows,
                    animationSpec = tween(durationMillis = duration, easing = WheelSettleEasing),
                ) { value, _ -> position.floatValue = value }
            }
            // Forces an exact whole row even after the tween or a skipped animation. A cancelled
            // job never gets here, because animate throws on cancellation.
            position.floatValue = to.toFloat()
            // Fires only after the snap completes, and only when the row differs from the current
            // selection, so re-settling on the selected row reports nothing.
            if (to != currentSelected.value) currentOnSelect.value(to)
        }
    }

    Box(
        modifier = modifier
            .clipToBounds()
            .onSizeChanged { viewportPx.floatValue = it.height.toFloat() }
            .pointerInput(rowPx, touchSlop) {
                // Initial pass with our own slop threshold, so the wheel sees
                // every event before a child can consume it.
                awaitEachGesture {
                    // Downs that children already consumed are still accepted, so the wheel can
                    // track gestures that start on a row's content.
                    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                    // Read before the cancel below, which would otherwise make isActive false and
                    // hide that the wheel was moving.
                    val wasSettling = settleJob.value?.isActive == true
                    settleJob.value?.cancel()
                    val velocityTracker = VelocityTracker()
                    velocityTracker.addPosition(down.uptimeMillis, down.position)
                    var totalX = 0f
                    var totalY = 0f
                    var isDrag = false
                    var rejected = false
                    while (true) {
                        val event = awaitPointerEvent(PointerEventPass.Initial)
                        val change = event.changes.firstOrNull { it.id == down.id } ?: break
                        if (change.changedToUpIgnoreConsumed()) {
                            if (isDrag) {
                                // The sign is flipped because dragging the finger down moves
                                // toward lower indices; dividing by rowPx turns pixels into rows.
                                val rowsPerMs = -velocityTracker.calculateVelocity().y / rowPx
                                // Fling target: where an exponential decay
                                // would come to rest.
                                val decay = exponentialDecay<Float>(frictionMultiplier = 1.15f)
                                    .calculateTargetValue(position.floatValue, rowsPerMs)
                                settle(target = decay.roundToInt(), velocityRows = rowsPerMs)
                                // Cleared after settle has launched, so the sync effect still sees
                                // an active job and leaves the position alone.
                                interacting.value = false
                            } else if (!rejected) {
                                // A tap picks the touched row; a tap while
                                // settling stops the wheel at the nearest row.
                                val touchOffset = (down.position.y - currentViewport.value / 2f) / rowPx
                                val target = if (wasSettling) position.floatValue.roundToInt()
                                             else (position.floatValue + touchOffset).roundToInt()
                                settle(target = target, velocityRows = 0f)
                            }
                            break
                        }
                        if (!change.pressed) {
                            if (isDrag) interacting.value = false
                            break
                        }
                        val dx = change.position.x - change.previousPosition.x
                        val dy = change.position.y - change.previousPosition.y
                        totalX += dx
                        totalY += dy
                        velocityTracker.addPosition(change.uptimeMillis, change.position)
                        if (!isDrag && !rejected) {
                            // Vertical intent belongs to the wheel;
                            // horizontal intent is left to the children.
                            if (abs(totalY) > touchSlop && abs(totalY) >= abs(totalX)) {
                                isDrag = true
                                interacting.value = true
                            } else if (abs(totalX) > touchSlop && abs(totalX) > abs(totalY)) {
                                // Horizontal gesture: stop any settle at the
                                // nearest row and step aside.
                                if (wasSettling) settle(target = position.floatValue.roundToInt(), velocityRows = 0f)
                                rejected = true
                            }
                        }
                        if (isDrag) {
                            // Consumed so children in the rows do not also react to the drag.
                            change.consume()
                            // Bounds are clamped - the wheel never
                            // overscrolls.
                            position.floatValue = (position.floatValue - dy / rowPx)
                                .coerceIn(0f, currentLast.value.toFloat())
                        }
                    }
                }
            },
    ) {
        // Index of the row nearest the centre.
        val centered = remember { derivedStateOf { position.floatValue.roundToInt().coerceIn(0, currentLast.value) } }
        // Render only the visible window; each row is a pure translateY
        // layer, so the drum costs as many rows as fit the view.
        val radius = if (viewportPx.floatValue > 0f)
            // Half the viewport in rows, plus one to cover partly visible edge rows. A 200 px
            // viewport with 40 px rows gives ceil(2.5) + 1 = 4, so 9 rows are drawn. It falls back
            // to 3 before the size is known.
            ceil(viewportPx.floatValue / rowPx / 2f).toInt() + 1 else 3
        val first = centered.value - radius
        for (index in first..(centered.value + radius)) {
            if (index !in 0 until count) continue
            // Keys each row's composition to its index, so rows keep their state while the window
            // slides.
            key(index) {
                Box(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .fillMaxWidth()
                        .height(rowHeight)
                        .graphicsLayer { translationY = (index - position.floatValue) * rowPx },
                    contentAlignment = Alignment.Center,
                ) {
                    row(index, index == centered.value)
                }
            }
        }
    }
}
