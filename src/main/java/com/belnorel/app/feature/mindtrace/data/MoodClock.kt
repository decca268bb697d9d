/*
 * Maps an instant's hour in MindTraceClock.zone to one of twelve two-hour branch names, with a
 * label and a night check built on it.
 */
package com.belnorel.app.feature.mindtrace.data

import java.time.Instant

object MoodClock {

    fun branch(date: Instant = MindTraceClock.now()): String {
        val hour = date.atZone(MindTraceClock.zone).hour
        val branches = listOf("\u5b50", "\u4e11", "\u5bc5", "\u536f", "\u8fb0", "\u5df3", "\u5348", "\u672a", "\u7533", "\u9149", "\u620c", "\u4ea5")
        // (hour+1)/2 wraps 23 to 12, which is 0 after % 12, so index 0 spans 23:00–00:59.
        return branches[((hour + 1) / 2) % 12]
    }

    fun label(date: Instant = MindTraceClock.now()): String = "${branch(date)}\u65f6"

    /**
     * The five listed branches cover 19:00 to 04:59.
     */
    fun isNightAsk(date: Instant = MindTraceClock.now()): Boolean =
        branch(date) in listOf("\u620c", "\u4ea5", "\u5b50", "\u4e11", "\u5bc5")
}
