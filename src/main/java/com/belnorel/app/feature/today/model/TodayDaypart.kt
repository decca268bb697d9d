/*
 * Maps a time of day to one of four dayparts by its hour. The `ZonedDateTime` and `Instant`
 * overloads reduce to local time first.
 */
package com.belnorel.app.feature.today.model

import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime

enum class TodayDaypart(val rawValue: String) {
    Dawn("dawn"),
    Day("day"),
    Dusk("dusk"),
    Night("night");

    val id: String
        get() = rawValue

    companion object {
        fun current(at: ZonedDateTime = ZonedDateTime.now()): TodayDaypart =
            current(at.toLocalTime())

        fun current(at: Instant, zone: ZoneId): TodayDaypart =
            current(at.atZone(zone))

        /**
         * Only the hour is checked, so 8:59 is still Dawn and 19:00 is Night. The else branch
         * covers 19 to 4, which wraps past midnight.
         */
        fun current(at: LocalTime): TodayDaypart = when (at.hour) {
            in 5..8 -> Dawn
            in 9..15 -> Day
            in 16..18 -> Dusk
            else -> Night
        }
    }
}
