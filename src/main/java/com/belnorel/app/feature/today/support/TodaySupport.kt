/*
 * Converts between Instant and fractional epoch seconds. floor keeps the nanosecond part
 * non-negative, so -1.5 becomes second -2 plus 0.5 s.
 */
package com.belnorel.app.feature.today.support

import java.time.Instant
import kotlin.math.floor

val Instant.epochSecondsDouble: Double get() = epochSecond + nano / 1_000_000_000.0

fun instantFromEpochSeconds(value: Double): Instant {
    val seconds = floor(value).toLong()
    return Instant.ofEpochSecond(seconds, ((value - seconds) * 1_000_000_000.0).toLong())
}
