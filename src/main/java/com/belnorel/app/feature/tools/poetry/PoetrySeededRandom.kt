/*
 * Gives a repeatable float sequence from a seed.
 */
package com.belnorel.app.feature.tools.poetry

class PoetrySeededRandom(seed: ULong) {
    // Linear congruential generator (64-bit multiplier and increment)
    private var state: ULong = seed * 6364136223846793005UL + 1442695040888963407UL

    fun next(): Float {
        state = state * 6364136223846793005UL + 1442695040888963407UL
        // Keeps the top 31 of the 64 state bits.
        val x = state shr 33
        // Results run from 0.0 to 0.9999 in steps of 0.0001.
        return ((x % 10000UL).toDouble() / 10000.0).toFloat()
    }
}
