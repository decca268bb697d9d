/*
 * Gives a ridge height for any x as a weighted sum of three sines, fully determined by seed and
 * phase.
 */
package com.belnorel.app.ink

import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin

/**
 * 山脊轮廓：w 为宽度，base 为基线，peak 为起伏幅度，freq 为频率，phase 为相位偏移。
 */
internal class PoemRidge(
    val w: Double,
    val base: Double,
    val peak: Double,
    val seed: Int,
    val freq: Double = 1.6,
    val phase: Double = 0.0,
) {
    fun y(x: Double): Double {
        val u = x / w * PI * freq
        val s = seed * 1.37 + phase
        val wave = sin(u + s) * 0.60 + sin(u * 2.3 + s * 1.7) * 0.30 + sin(u * 5.1 + s * 0.6) * 0.10
        val p = wave * 0.5 + 0.5
        // The three sine weights sum to 1, so p stays within 0..1 and the result lies between base
        // minus 0.1·peak and base minus peak.
        return base - peak * (0.10 + 0.90 * p.coerceAtLeast(0.0).pow(1.25))
    }
}
