package com.belnorel.app.ink

/** Daylight phase for ink scenes, pinned to [morning]. */
object InkDaylight {
    const val morning = 0.27

    /**
     * Always returns the fixed morning value, whatever the time of day.
     */
    fun phase(): Double = morning
}
