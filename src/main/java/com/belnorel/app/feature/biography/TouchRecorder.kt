/*
 * Runs touchGesture with the down and far callbacks for every gesture, starting over after each
 * one ends.
 */
package com.belnorel.app.feature.biography

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.recordTouches(
    down: State<(Offset) -> Unit>,
    far: State<() -> Unit>,
) = awaitEachGesture(touchGesture(down, far))
