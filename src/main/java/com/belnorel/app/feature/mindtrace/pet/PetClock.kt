/*
 * Injectable time source whose system instance turns wall-clock milliseconds into fractional
 * seconds since the epoch named below.
 */
package com.belnorel.app.feature.mindtrace.pet

/** 注入的时间源。 */
fun interface PetClock {
    fun now(): Double
    companion object {
        // 自 2001-01-01 00:00:00 UTC 起的秒数
        val system: PetClock = PetClock {
            (System.currentTimeMillis() - 978307200_000L) / 1000.0
        }
    }
}
