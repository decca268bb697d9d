/*
 * Chooses today's poem pool with a reason label, and maps a pool plus date to a stable index. make
 * tries lunar festivals, then weekends, then the current solar term; dailyIndex hashes the date
 * and pool id so one day and pool repeat the same pick.
 */
package com.belnorel.app.feature.tools.poetry

import com.belnorel.app.feature.season.SeasonChineseCalendar
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import java.time.Instant
import java.time.ZoneId

/** Today's festival / weekend / solar-term pool selection. */
data class PoetryDailyContext(val pool: PoetryPool, val reason: String) {
    companion object {
        /**
         * Priority: Mid-Autumn / Chongyang / Qixi / New Year / Lantern / Dragon-Boat → Weekend →
         * SolarTerm.
         */
        fun make(now: Instant = Instant.now(), zone: ZoneId = ZoneId.systemDefault()): PoetryDailyContext {
            // Only the weekday uses zone; the lunar lookup gets just the instant.
            val cal = now.atZone(zone)
            val lunar = SeasonChineseCalendar.components(now)
            val lm = lunar.month; val ld = lunar.day
            // The first matching branch wins, so a festival that falls on a weekend keeps its
            // festival pool.
            when {
                lm == 8 && ld == 15 -> return PoetryDailyContext(PoetryPool.Tag(PoetryTag.Night), "中秋 · 写月色的一首")
                lm == 9 && ld == 9 -> return PoetryDailyContext(PoetryPool.Tag(PoetryTag.Homesickness), "重阳 · 写思乡的一首")
                lm == 7 && ld == 7 -> return PoetryDailyContext(PoetryPool.Tag(PoetryTag.Night), "七夕 · 写夜色的一首")
                lm == 1 && (ld == 1 || ld == 2 || ld == 3) -> return PoetryDailyContext(PoetryPool.Tag(PoetryTag.Seasons), "新年 · 写四时的一首")
                lm == 1 && ld == 15 -> return PoetryDailyContext(PoetryPool.Tag(PoetryTag.Night), "元宵 · 写夜色的一首")
                lm == 5 && ld == 5 -> return PoetryDailyContext(PoetryPool.Tag(PoetryTag.Aspiration), "端午 · 写言志的一首")
                else -> Unit
            }
            // Sunday gives 7 % 7 + 1 = 1, Saturday gives 6 % 7 + 1 = 7, and Monday becomes 2.
            val weekday = cal.dayOfWeek.value % 7 + 1 // ISO 1..7 → Calendar-style 1=Sun,7=Sat
            if (weekday == 1 || weekday == 7) {
                return PoetryDailyContext(PoetryPool.Tag(PoetryTag.Landscape), "周末 · 写山水的一首")
            }
            val season = SeasonSolarTermCalendar.shared.context(now)
            // Day 0 of a term shows just the term name; later days add a days-since suffix.
            val reason =
                if (season.dayInTerm == 0) season.term.termName else "${season.term.termName}后第 ${season.dayInTerm} 天"
            return PoetryDailyContext(PoetryPool.Tag(PoetryTag.Seasons), "$reason · 写四时的一首")
        }

        /**
         * Deterministic daily index: 64-bit FNV-1a of "yyyy-MM-dd|<pool.id>" → unsigned mod total.
         */
        fun dailyIndex(pool: PoetryPool, total: Int, now: Instant = Instant.now(), zone: ZoneId = ZoneId.systemDefault()): Int {
            // Guards the modulo below, so a zero or negative total gives index 0.
            if (total <= 0) return 0
            val d = now.atZone(zone)
            // Locale.ROOT keeps the digits, and so the hash, the same under any device locale.
            val key = "%04d-%02d-%02d|%s".format(java.util.Locale.ROOT, d.year, d.monthValue, d.dayOfMonth, pool.id)
            val bytes = key.toByteArray(Charsets.UTF_8)
            var acc = (-0x340d631b7bdddcdbL).toULong() // FNV-1a offset 14695981039346656037 (as signed)
            for (b in bytes) {
                // Masking maps signed bytes to 0..255 before mixing.
                acc = acc xor (b.toLong() and 0xFF).toULong()
                acc *= 0x100000001b3uL // FNV-1a 64-bit prime; wrapping multiplication
            }
            // The unsigned remainder keeps the result within 0 to total - 1 even when the top bit
            // is set.
            return acc.rem(total.toULong()).toInt()
        }
    }
}
