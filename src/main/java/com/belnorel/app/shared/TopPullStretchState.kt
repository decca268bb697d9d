package com.belnorel.app.shared

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A "pull-at-edge" stretch: pulling past the top of a scroll container accumulates a rubber-band overscroll,
 * exposed via [pullPx] (0 at rest). Release springs back to 0.
 */
class TopPullStretchState(
    private val scroll: ScrollState,
    /** Optional container height supplier. When null, [measuredViewportPx] is used instead. */
    private val viewportOverride: (() -> Float)?,
    private val scope: CoroutineScope,
) {
    /**
     * Falls back to this only when viewportOverride is null; it stays 0 until something assigns a
     * measured height.
     */
    internal var measuredViewportPx by mutableFloatStateOf(0f)

    private var springBack: Job? = null

    /** Raw overscroll distance (px) past the top, accumulated by user scrolling and spring-released to 0. */
    var rawPx by mutableFloatStateOf(0f)
        internal set

    /** Exposed overscroll distance (px), rubber-banded against the viewport. */
    val pullPx: Float get() = rubberBand(rawPx, viewportPx())

    private fun viewportPx(): Float {
        val override = viewportOverride
        return if (override != null) override() else measuredViewportPx
    }

    val connection: NestedScrollConnection = object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            // Flings and programmatic scrolls never stretch; only a finger drag grows or shrinks
            // the pull.
            if (source != NestedScrollSource.UserInput) return Offset.Zero
            if (rawPx > 0f && available.y < 0f) {
                // Upward input works the pull back down first, leaving any beyond it to the scroll container.
                val consumed = maxOf(available.y, -rawPx)
                // Cancelling first keeps a running spring from overwriting rawPx while the finger
                // moves.
                springBack?.cancel(); rawPx += consumed
                return Offset(0f, consumed)
            }
            return Offset.Zero
        }

        override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
            if (source != NestedScrollSource.UserInput) return Offset.Zero
            // The pull grows only from downward drag the container could not use, and only while
            // it sits at its top.
            if (available.y > 0f && scroll.value == 0) {
                springBack?.cancel(); rawPx += available.y
                return Offset(0f, available.y)
            }
            return Offset.Zero
        }

        override suspend fun onPreFling(available: Velocity): Velocity {
            // Returning all velocity keeps the container from flinging while the pull springs
            // back.
            if (rawPx > 0f) { release(); return available }
            return Velocity.Zero
        }
    }

    private fun release() {
        if (rawPx <= 0f) return
        springBack?.cancel()
        springBack = scope.launch {
            animate(initialValue = rawPx, targetValue = 0f, animationSpec = spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessLow)) { v, _ -> rawPx = v }
        }
    }
}
