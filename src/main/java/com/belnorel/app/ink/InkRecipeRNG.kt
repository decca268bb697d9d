/*
 * Produces a deterministic pseudo-random stream. hash turns a name into a 64-bit seed, and every
 * helper draws from next, so results depend on the order of calls.
 */
package com.belnorel.app.ink

/** SplitMix64 generator; [hash] is 64-bit FNV-1a over the UTF-8 bytes. */
class InkRecipeRNG(seed: ULong) {
    private var state: ULong = seed + 0x9E3779B97F4A7C15u

    fun next(): ULong {
        state += 0x9E3779B97F4A7C15u
        val m1 = -0x40A7B892E31B1A47L
        val m2 = -0x6B2FB644ECCEEE15L
        val m2u = m2.toULong()
        var z = state
        z = (z xor (z shr 30)) * m1.toULong()
        z = (z xor (z shr 27)) * m2u
        return z xor (z shr 31)
    }

    /**
     * Keeps the top 53 bits and divides them by 2^53, giving a value in [0, 1).
     */
    fun f(): Double = (next() shr 11).toDouble() / 9_007_199_254_740_992.0

    fun r(a: Double, b: Double): Double = a + (b - a) * f()

    /**
     * An n of zero or less is treated as 1, so the result is then always 0.
     */
    fun i(n: Int): Int = (next() % maxOf(n, 1).toULong()).toInt()

    fun chance(p: Double): Boolean = f() < p

    companion object {
        fun hash(s: String): ULong {
            var h = 0xcbf29ce484222325u
            for (b in s.toByteArray(Charsets.UTF_8)) {
                h = (h xor (b.toInt() and 0xff).toULong()) * 1099511628211u
            }
            return h
        }
    }
}
