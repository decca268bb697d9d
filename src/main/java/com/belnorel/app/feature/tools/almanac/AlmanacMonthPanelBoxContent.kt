/*
 * Shows a month calendar grid that the user swipes sideways to move to the next or previous month.
 * The drag handler sums the horizontal distance and tracks velocity, then on release either
 * commits a month change or settles the grid back at zero. A commit sets swipeDirection and
 * isSwipeAnimating, then a coroutine slides dragOffset one page, calls browseCalendarMonth and
 * snaps the offset back to zero. While swipeDirection is set, a preview of the adjacent month is
 * drawn one page away and moves with the same offset. isSwipeAnimating blocks further swipes and
 * day picks until the coroutine clears it.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.feature.season.SeasonCalendarDay
import com.belnorel.app.feature.season.SeasonMonthCalendar
import com.belnorel.app.feature.season.SeasonViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The offset animation, swipe direction, animation flag and picked day all come in from the
 * caller, so the caller owns that state.
 */
private class AlmanacMonthPanelBoxContent(
    private val scope: CoroutineScope,
    private val reduceMotion: Boolean,
    private val dragOffset: Animatable<Float, AnimationVector1D>,
    private val viewModel: SeasonViewModel,
    private val swipeDirection: MutableState<Int?>,
    private val isSwipeAnimating: MutableState<Boolean>,
    private val calendar: SeasonMonthCalendar,
    private val highlightKey: String,
    private val pickedDay: MutableState<SeasonCalendarDay?>
) {
    @Composable
    fun BoxWithConstraintsScope.Content() {
        val density = LocalDensity.current
        val widthPx = with(density) { maxWidth.toPx() }
        // The slide distance is never below 280dp, so a 200dp-wide box still slides its grid
        // 280dp.
        val pageWidthPx = max(widthPx, with(density) { 280.dp.toPx() })
        // A release commits if the drag reached 54dp or the horizontal velocity reached 92dp per
        // second, read as pixels per second from VelocityTracker.
        val minDistancePx = with(density) { 54.dp.toPx() }
        val minVelocityPx = with(density) { 92.dp.toPx() }
        // Reset at drag start and at drag end, so each gesture measures its distance from zero.
        var accumulatedDrag by remember { mutableStateOf(0f) }
        val velocityTracker = remember { VelocityTracker() }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(pageWidthPx) {
                    detectHorizontalDragGestures(
                        onDragStart = {
                            accumulatedDrag = 0f
                        },
                        onHorizontalDrag = { change, dragAmount ->
                            accumulatedDrag += dragAmount
                            velocityTracker.addPosition(change.uptimeMillis, change.position)
                            change.consume()
                        },
                        onDragEnd = {
                            val velocityX = velocityTracker.calculateVelocity().x
                            val commitRight =
                                accumulatedDrag <= -minDistancePx || velocityX <= -minVelocityPx
                            val commitLeft =
                                accumulatedDrag >= minDistancePx || velocityX >= minVelocityPx
                            when {
                                // Commits only when no swipe is running. A release during an
                                // animation matches none of the branches and does nothing.
                                commitRight && !isSwipeAnimating.value -> {
                                    // Set before the coroutine starts so the preview grid is
                                    // composed one page to the right before the slide begins.
                                    swipeDirection.value = 1
                                    isSwipeAnimating.value = true
                                    scope.launch {
                                        // With reduced motion the month changes at once and the
                                        // offset simply returns to zero, with no slide.
                                        if (reduceMotion) {
                                            viewModel.browseCalendarMonth(1)
                                            dragOffset.snapTo(0f)
                                        } else {
                                            // Moving to -pageWidthPx carries the preview grid from
                                            // +pageWidthPx to exactly 0, where the current grid
                                            // was.
                                            dragOffset.animateTo(
                                                targetValue = -pageWidthPx,
                                                animationSpec = tween(durationMillis = 240)
                                            )
                                            // The month changes only after the slide ends. The
                                            // snap to 0 then puts the new current grid where the
                                            // preview just stopped.
                                            viewModel.browseCalendarMonth(1)
                                            dragOffset.snapTo(0f)
                                        }
                                        // Clearing these removes the preview and allows swipes and
                                        // picks again.
                                        swipeDirection.value = null
                                        isSwipeAnimating.value = false
                                    }
                                }

                                // Mirror of the forward case: a rightward drag or fling goes back
                                // one month, and the preview starts one page to the left.
                                commitLeft && !isSwipeAnimating.value -> {
                                    swipeDirection.value = -1
                                    isSwipeAnimating.value = true
                                    scope.launch {
                                        if (reduceMotion) {
                                            viewModel.browseCalendarMonth(-1)
                                            dragOffset.snapTo(0f)
                                        } else {
                                            dragOffset.animateTo(
                                                targetValue = pageWidthPx,
                                                animationSpec = tween(durationMillis = 240)
                                            )
                                            viewModel.browseCalendarMonth(-1)
                                            dragOffset.snapTo(0f)
                                        }
                                        swipeDirection.value = null
                                        isSwipeAnimating.value = false
                                    }
                                }

                                // Below both thresholds the offset eases back to 0 over 220ms, or
                                // jumps there when motion is reduced.
                                !isSwipeAnimating.value -> {
                                    scope.launch {
                                        if (reduceMotion) {
                                            dragOffset.snapTo(0f)
                                        } else {
                                            dragOffset.animateTo(
                                                targetValue = 0f,
                                                animationSpec = tween(durationMillis = 220)
                                            )
                                        }
                                    }
                                }
                            }
                            accumulatedDrag = 0f
                            velocityTracker.resetTracking()
                        }
                    )
                }
        ) {
            Box(
                modifier = Modifier.offset { IntOffset(dragOffset.value.roundToInt(), 0) }
            ) {
                AlmanacMonthGrid(
                    calendar = calendar,
                    selectedKey = highlightKey,
                    onPick = { day ->
                        Analytics.click("month_cell_picked_day")
                        // Picks are ignored while a month swipe is running
                        if (!isSwipeAnimating.value) {
                            pickedDay.value = day
                        }
                    }
                )
            }
            // The adjacent month slides in from the side the swipe heads to
            swipeDirection.value?.let { direction ->
                val adjacentCalendar = viewModel.calendarPreview(direction)
                // For direction 1 the preview starts at +pageWidthPx. As dragOffset runs from 0 to
                // -pageWidthPx, the preview moves from pageWidthPx to 0.
                val startOffset = if (direction > 0) pageWidthPx else -pageWidthPx
                Box(
                    modifier = Modifier.offset {
                        // Reading dragOffset inside the offset lambda keeps the preview aligned
                        // with the current grid on every animation frame.
                        IntOffset((dragOffset.value + startOffset).roundToInt(), 0)
                    }
                ) {
                    // The preview is for display only: it is disabled and ignores taps.
                    AlmanacMonthGrid(
                        calendar = adjacentCalendar,
                        selectedKey = highlightKey,
                        enabled = false,
                        onPick = {}
                    )
                }
            }
        }
    }
}
