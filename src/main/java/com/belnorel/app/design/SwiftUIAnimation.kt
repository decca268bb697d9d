package com.belnorel.app.design

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import kotlin.math.PI
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * Equivalente ao `Animation` namespace do SwiftUI/Apple
 * (`Animation.spring`, `.smooth`, `.snappy`, `.bouncy`, `.easeInOut`...).
 * response define a rigidez da mola
 * (`ω² = (2π/response)²`) e o amortecimento é explícito
 * (`dampingRatio`, 0=oscilação infinita, 1=crítico sem bounce, >1
 * overdamped).
 */
object SwiftUIAnimation {

    /**
     * Compose spring stiffness for a period of response seconds is (2π / response)²; 0.5 s gives
     * about 158. Response is floored at 0.01 to avoid dividing by zero. The presets below clamp
     * damping to 0.05–1, so extra bounce never drops it below 0.05 nor pushes it past critical. By
     * default bouncy gets 0.7 and snappy gets 0.85.
     */
    private fun stiffness(response: Float): Float =
        ((2.0 * PI) / response.coerceAtLeast(0.01f)).toFloat().let { it * it }

    /** Mola — Apple `.spring` (response padrão 0.5s). */
    fun <T> spring(
        response: Float = 0.5f,
        dampingFraction: Float = 0.825f,
    ): FiniteAnimationSpec<T> = androidx.compose.animation.core.spring(
        dampingRatio = dampingFraction,
        stiffness = stiffness(response),
    )

    // ---- Presets de mola ----

    /** Suave — `Animation.smooth(duration, extraBounce)`. */
    fun <T> smooth(
        duration: Float = 0.5f,
        extraBounce: Float = 0.0f,
    ): FiniteAnimationSpec<T> = androidx.compose.animation.core.spring(
        dampingRatio = (1f - extraBounce).coerceIn(0.05f, 1f),
        stiffness = stiffness(duration),
    )

    /** Responsivo — `Animation.snappy(duration, extraBounce)`,
     *  amortecimento 0.15 abaixo do crítico. */
    fun <T> snappy(
        duration: Float = 0.5f,
        extraBounce: Float = 0.0f,
    ): FiniteAnimationSpec<T> = androidx.compose.animation.core.spring(
        dampingRatio = (1f - (0.15f + extraBounce)).coerceIn(0.05f, 1f),
        stiffness = stiffness(duration),
    )

    /** Com bounce — `Animation.bouncy(duration, extraBounce)`,
     *  amortecimento 0.3 abaixo do crítico. */
    fun <T> bouncy(
        duration: Float = 0.5f,
        extraBounce: Float = 0.0f,
    ): FiniteAnimationSpec<T> = androidx.compose.animation.core.spring(
        dampingRatio = (1f - (0.3f + extraBounce)).coerceIn(0.05f, 1f),
        stiffness = stiffness(duration),
    )

    /** A needle pulled onto its value: a spring whose stiffness is [tension], a little under critical damping. */
    fun <T> magnetic(tension: Float): FiniteAnimationSpec<T> = androidx.compose.animation.core.spring(
        dampingRatio = 0.8f,
        stiffness = tension,
    )

    /** Estilo Apple clássico por duração — `.spring(duration:bounce:)`. */
    fun <T> springDuration(
        duration: Float = 0.5f,
        bounce: Float = 0.0f,
    ): FiniteAnimationSpec<T> = androidx.compose.animation.core.spring(
        dampingRatio = (1f - bounce).coerceIn(0.05f, 1f),
        stiffness = stiffness(duration),
    )

    // ---- Curvas ----

    fun <T> easeInOut(seconds: Float = 0.35f): FiniteAnimationSpec<T> =
        tween(durationMillis = (seconds * 1000).toInt(), easing = EaseInOut)

    /**
     * Seconds are truncated to whole milliseconds: 0.35 gives 350, and 0.0005 gives 0.
     */
    fun <T> easeIn(seconds: Float = 0.35f): FiniteAnimationSpec<T> =
        tween(durationMillis = (seconds * 1000).toInt(), easing = EaseIn)

    fun <T> easeOut(seconds: Float = 0.35f): FiniteAnimationSpec<T> =
        tween(durationMillis = (seconds * 1000).toInt(), easing = EaseOut)

    fun <T> linear(seconds: Float): FiniteAnimationSpec<T> =
        tween(durationMillis = (seconds * 1000).toInt(), easing = LinearEasing)
}
