/*
 * Linear congruential generator on wrapping 64-bit state. The same seed always gives the same
 * sequence of fractions in steps of 0.0001.
 */
package com.belnorel.app.feature.tools.todayreference

class ReferenceSeededRandom(seed: Long) {
    /**
     * The constructor already advances the state once, so the first next() returns the second
     * step.
     */
    private var state = seed * MULTIPLIER + INCREMENT

    fun next(): Double {
        state = state * MULTIPLIER + INCREMENT
        // ushr 33 keeps the top 31 bits as a non-negative value, and modulo 10,000 gives 0..9999.
        val fraction = (state ushr 33).toULong() % 10_000uL
        return fraction.toDouble() / 10_000.0
    }

    private companion object {
        const val MULTIPLIER = 6_364_136_223_846_793_005L
        const val INCREMENT = 1_442_695_040_888_963_407L
    }
}
