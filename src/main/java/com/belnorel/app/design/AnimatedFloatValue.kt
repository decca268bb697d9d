/*
 * Keeps a float in Compose snapshot state so readers of value recompose as it changes; animateTo
 * drives it from a coroutine on the given scope, and every animateTo or snapTo call cancels the
 * job left by the one before.
 */
package com.belnorel.app.design

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animate
import androidx.compose.runtime.mutableFloatStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AnimatedFloatValue(
    initial: Float,
    private val scope: CoroutineScope,
) {
    private val valueState = mutableFloatStateOf(initial)
    private var job: Job? = null

    var value: Float
        get() = valueState.floatValue
        private set(value) {
            valueState.floatValue = value
        }

    fun snapTo(target: Float) {
        job?.cancel()
        job = null
        value = target
    }

    fun animateTo(
        target: Float,
        spec: AnimationSpec<Float>,
        onComplete: (() -> Unit)? = null,
    ) {
        job?.cancel()
        // Starts from the current value, so an interrupted animation continues from where it
        // stopped.
        val start = value
        job =
            scope.launch {
                animate(
                    initialValue = start,
                    targetValue = target,
                    animationSpec = spec,
                ) { animatedValue, _ ->
                    value = animatedValue
                }
                // Reached only when the animation is not cancelled; sets the exact target before
                // onComplete runs.
                value = target
                onComplete?.invoke()
            }
    }
}
