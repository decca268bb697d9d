/*
 * Classifies a local clock hour into six day segments. Each segment maps to a coarser band and
 * answers two scene flags.
 */
package com.belnorel.app.feature.tools.homecare

import java.time.Instant
import java.time.ZoneId

enum class HomeCareTimeSegment(val rawValue: String) {
    Dawn("清晨"),
    Morning("上午"),
    Noon("午间"),
    Afternoon("午后"),
    Evening("夜间"),
    LateNight("深夜");

    val band: HomeCareDayBand
        get() = when (this) {
            Dawn, Morning -> HomeCareDayBand.Early
            Noon, Afternoon -> HomeCareDayBand.Day
            Evening, LateNight -> HomeCareDayBand.Night
        }

    /**
     * This is true only for Dawn and Evening.
     */
    val kitchenSmokes: Boolean
        get() = this == Dawn || this == Evening

    val deerRests: Boolean
        get() = this == LateNight

    companion object {
        /**
         * The hour is read in the device's default zone. Hours 23 through 4 fall to LateNight; for
         * example, 04:30 gives 4, which matches no range.
         */
        fun current(date: Instant = Instant.now()): HomeCareTimeSegment {
            val hour = date.atZone(ZoneId.systemDefault()).hour
            return when (hour) {
                in 5..8 -> Dawn
                in 9..11 -> Morning
                in 12..13 -> Noon
                in 14..17 -> Afternoon
                in 18..22 -> Evening
                else -> LateNight
            }
        }
    }
}
