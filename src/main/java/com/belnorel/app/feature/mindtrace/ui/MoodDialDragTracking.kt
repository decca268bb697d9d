/*
 * Turns pointer gestures on the mood dial into value updates and level ticks. trackMoodDialDrag
 * reruns the handler from moodDialDragGesture for each gesture, which follows the first pointer
 * down until it lifts or leaves the events. Positions are divided by the density before inBand and
 * valueAt see them, and isDragging is cleared when the gesture ends.
 */
package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.unit.Density

import com.belnorel.app.design.Haptics
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import kotlin.math.roundToInt

/** Runs the dial's drag handling for each pointer gesture in this scope. */
internal suspend fun PointerInputScope.trackMoodDialDrag(
    density: Density,
    radius: Float,
    cx: Float,
    cy: Float,
    isDragging: MutableState<Boolean>,
    currentOnValue: State<(Double) -> Unit>,
    currentValue: State<Double>,
    lastTick: MutableState<Int>,
    currentOnTick: State<(MoodLevel) -> Unit>
) {
    awaitEachGesture(
        moodDialDragGesture(
            density, radius, cx, cy, isDragging, currentOnValue, currentValue, lastTick, currentOnTick
        )
    )
}

/**
 * One drag on the dial, as [MoodPressureDial] handles it: follows the first pointer, takes only
 * touches inside the band, converts px to dp, and ticks once per level change.
 */
internal fun moodDialDragGesture(
    density: Density,
    radius: Float,
    cx: Float,
    cy: Float,
    isDragging: MutableState<Boolean>,
    currentOnValue: State<(Double) -> Unit>,
    currentValue: State<Double>,
    lastTick: MutableState<Int>,
    currentOnTick: State<(MoodLevel) -> Unit>,
): suspend AwaitPointerEventScope.() -> Unit = {
    fun track(x: Float, y: Float) {
        // Points outside the band change nothing, but the loop keeps following the pointer, so a
        // drag begun outside starts updating once it enters.
        if (!inBand(radius, cx, cy, x, y)) return
        isDragging.value = true
        currentOnValue.value(valueAt(cx, cy, x, y))
        // The tick comes from currentValue rounded to a whole level, not from the value just
        // reported; e.g. 2.6 and 3.4 both give 3, so moving between them ticks once.
        val tick = currentValue.value.roundToInt()
        if (tick != lastTick.value) {
            lastTick.value = tick
            Haptics.selection()
            currentOnTick.value(MoodLevel.clamping(tick))
        }
    }
    val down = awaitFirstDown()
    track(down.position.x / density.density, down.position.y / density.density)
    var pointer = down
    while (true) {
        // If an event lacks the tracked pointer, the gesture ends and falls through to clearing
        // isDragging.
        val next = awaitPointerEvent().changes.firstOrNull { it.id == pointer.id } ?: break
        // Ignoring consumption lets a lift end the drag even when another handler consumed it.
        if (next.changedToUpIgnoreConsumed()) break
        pointer = next
        track(pointer.position.x / density.density, pointer.position.y / density.density)
    }
    isDragging.value = false
}
