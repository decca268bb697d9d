/*
 * A linear congruential generator: the same seed always yields the same float sequence within
 * 0..0.9999.
 */
package com.belnorel.app.feature.biography.ink

internal class SeededRandom(seed: ULong) {
    private var state: ULong = seed * 6364136223846793005uL + 1442695040888963407uL

    fun next(): Float {
        state = state * 6364136223846793005uL + 1442695040888963407uL
        return ((state shr 33) % 10000uL).toDouble().toFloat() / 10000f
    }
}
