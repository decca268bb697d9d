package com.belnorel.app.feature.tools.homecare

// Linear congruential generator; next() yields values in [0, 1) with four decimal steps.
class BiographySeededRandom(seed: ULong) {
    private var state: ULong = seed * 6364136223846793005uL + 1442695040888963407uL

    fun next(): Double {
        state = state * 6364136223846793005uL + 1442695040888963407uL
        // High bits are kept because the low bits of a 2^64-modulus LCG cycle quickly.
        val next = state shr 33
        return (next % 10000uL).toDouble() / 10000.0
    }
}
