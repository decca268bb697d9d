package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density

import com.belnorel.app.feature.mindtrace.data.MoodLevel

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
    // awaitEachGesture repeats the handler for every new gesture until the scope is cancelled.
    // Values arrive as State holders, so each gesture reads the latest callbacks and value without
    // restarting this loop.
    awaitEachGesture(
        moodDialDragGesture(
            density, radius, cx, cy, isDragging, currentOnValue, currentValue, lastTick, currentOnTick
        )
    )
}
