package com.belnorel.app.feature.today.scene

/**
 * Deterministic xorshift pseudo-random number generator seeded from a Long.
 */
class TodaySeededRandom(seed: Long) {
    /**
     * Seed 0 still gives a nonzero state, and xorshift started from zero would stay zero.
     */
    private var state: Long = (seed * -7046029254386353131L) + 19088743L

    fun next(): Double {
        var s = state
        s = s xor (s shl 13)
        s = s xor (s ushr 7)
        s = s xor (s shl 17)
        state = s
        // 0..<1 from the unsigned state modulo one million
        val hi = s.toULong() % 1_000_000UL
        return hi.toDouble() / 1_000_000.0
    }
}
