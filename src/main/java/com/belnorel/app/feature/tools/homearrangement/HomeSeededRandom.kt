/*
 * The same seed always yields the same Float sequence.
 */
package com.belnorel.app.feature.tools.homearrangement

internal class HomeSeededRandom(seed: Long) {
    private var state = seed * 6364136223846793005L + 1442695040888963407L
    fun next(): Float {
        state = state * 6364136223846793005L + 1442695040888963407L
        // The high 31 bits, taken mod 10,000, give Floats from 0 to 0.9999.
        val value = java.lang.Long.remainderUnsigned(state ushr 33, 10_000)
        return value / 10_000f
    }
}
