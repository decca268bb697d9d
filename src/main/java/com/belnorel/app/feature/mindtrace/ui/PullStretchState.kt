package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue

import com.belnorel.app.design.SwiftUIAnimation

/**
 * Rubber-band overscroll state: turns raw pull distance into a damped "stretch" offset.
 *
 * Pulling stretches the content with diminishing resistance ([pullPx], asymptotic to
 * the viewport height), and [release] springs it back to 0.
 */
class PullStretchState {

    /** Raw accumulated overscroll distance in Compose pixels; 0 = at rest. */
    var raw by mutableFloatStateOf(0f)

    /** Visible viewport height in px, the asymptote of [pullPx]. */
    var viewportPx: Float = 1f

    /** Damped rubber band: asymptotic to the viewport height. */
    fun pullPx(): Float {
        // A zero or negative pull gives no stretch.
        if (raw <= 0f) return 0f
        val k = 0.55f
        // Grows more slowly as raw grows and stays below viewportPx. Example: viewportPx 1000, raw
        // 1000 gives (1 - 1/1.55) * 1000 ≈ 355 px.
        return (1f - 1f / (raw * k / viewportPx + 1f)) * viewportPx
    }

    /** Springs [raw] back to 0, leaving it non-negative even if the animation is interrupted. */
    suspend fun release() {
        if (raw <= 0f) return
        // Animation starts from the current raw, so springing back continues smoothly from where
        // the pull stopped.
        val animatable = Animatable(raw)
        try {
            animatable.animateTo(0f, SwiftUIAnimation.spring(0.45f, 1f)) {
                raw = value
            }
        } finally {
            // Runs on cancellation too, so raw keeps the last animated value rather than jumping,
            // and is clamped at 0.
            raw = animatable.value.coerceAtLeast(0f)
        }
    }
}
