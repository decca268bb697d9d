/*
 * Turns downward drags past the top of a scrolled page into a shared pull distance and springs it
 * back on release. onPostScroll adds damped leftover user drag to pull, but only while the scroll
 * position is 0. onPreScroll spends upward drags on pull before the content scrolls. onPreFling
 * animates pull to zero in a job stored in releaseJob, and a new downward drag cancels that job.
 */
package com.belnorel.app.feature.podcast

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import com.belnorel.app.design.easeOut
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class PullReleaseConnection(
    private val pull: MutableFloatState,
    private val scrollState: ScrollState,
    private val releaseJob: MutableState<Job?>,
    private val scope: CoroutineScope,
) : NestedScrollConnection {
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        var p = pull.floatValue
        if (p > 0f && available.y < 0f) {
            // The pull is used up first. With pull 20 and a drag of -50, this takes -20, pull
            // becomes 0, and -30 is left for the content.
            val consumed = maxOf(available.y, -p)
            p += consumed
            pull.floatValue = p
            return Offset(0f, consumed)
        }
        return Offset.Zero
    }
    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
        if (source != NestedScrollSource.UserInput) return Offset.Zero
        // This acts only on downward leftover while the content sits at its top.
        if (available.y <= 0f || scrollState.value != 0) return Offset.Zero
        // Stops a running spring-back so it does not overwrite pull while the user drags again.
        releaseJob.value?.cancel()
        // The damping is 0.55, so 40px of leftover adds 22px of pull.
        pull.floatValue += available.y * 0.55f
        return Offset(0f, available.y)
    }
    override suspend fun onPreFling(available: Velocity): Velocity {
        if (pull.floatValue > 0f) {
            releaseJob.value?.cancel()
            releaseJob.value = scope.launch {
                animate(pull.floatValue, 0f, animationSpec = tween(300, easing = easeOut)) { value, _ ->
                    pull.floatValue = value
                }
            }
        }
        // No velocity is consumed, so the fling still reaches the content.
        return Velocity.Zero
    }
}
