/*
 * Tracks a pull-down distance in Compose state, so readers of raw recompose when it changes.
 * pullPx damps that raw distance for display, and release springs raw back to zero.
 */
package com.belnorel.app.feature.tools.todayreference

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.mutableFloatStateOf
import com.belnorel.app.design.SwiftUIAnimation

class ReferencePullStretchState {
    private val rawState = mutableFloatStateOf(0f)
    var raw: Float
        get() = rawState.floatValue
        set(value) {
            rawState.floatValue = value
        }
    /**
     * Must be positive, because pullPx divides by it.
     */
    var viewportPx: Float = 1f

    // Rubber-band resistance: the pull approaches viewportPx as raw grows.
    fun pullPx(): Float {
        val value = raw
        if (value <= 0f) return 0f
        val viewport = viewportPx
        // Worked example: with viewport 1000 and raw 1000, resistance is 0.55 and the result is (1
        // - 1/1.55) * 1000 ≈ 354.8 px.
        val resistance = value * 0.55f / viewport
        return (1f - 1f / (resistance + 1f)) * viewport
    }

    suspend fun release() {
        if (raw <= 0f) return
        val animatable = Animatable(raw)
        try {
            animatable.animateTo(
                targetValue = 0f,
                animationSpec = SwiftUIAnimation.spring(0.45f, 1f),
            ) {
                // Each animation frame writes back into raw, so observers see the stretch shrink.
                raw = value
            }
        } finally {
            // Also runs on cancellation, leaving raw at the last animated value, clamped so it
            // never goes negative.
            raw = animatable.value.coerceAtLeast(0f)
        }
    }
}
