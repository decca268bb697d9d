package com.belnorel.app.feature.tools.seasonlifestyle

import com.belnorel.app.feature.season.SeasonCal
import com.belnorel.app.ink.InkDaylight

import java.time.Instant

import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/** Pure helpers for season lifestyle text rendering. */
internal object SeasonLifestyleText {

    /** Splits text after the first ， 、 or ； into two halves of similar length, or returns null. */
    fun splitAtComma(text: String): Pair<String, String>? {
        val i = text.indexOfFirst { it == '，' || it == '、' || it == '；' }.takeIf { it >= 0 } ?: return null
        val a = text.substring(0, i + 1)
        val b = text.substring(i + 1)
        if (a.length < 3 || b.length < 3) return null
        // Halves must have comparable lengths, e.g. 2 against 6 gives 0.33 and is rejected.
        if (min(a.length, b.length).toDouble() / max(a.length, b.length).toDouble() < 0.4) return null
        return a to b
    }

    fun monthDay(date: Instant): String = "${SeasonCal.month(date)}月${SeasonCal.day(date)}日"

    fun shortDate(date: Instant): String = "${SeasonCal.month(date)}.${SeasonCal.day(date)}"

    fun phase(date: Instant): Double = InkDaylight.phase()

    /** Headline size that fits the longest line into [width], clamped to 17..24. */
    fun headlineSize(text: String, width: Double): Double {
        val lines = splitAtComma(text)
        val n = if (lines != null) max(lines.first.length, lines.second.length)
        else (max(text.length, 1) + 1) / 2
        // Example: width 200 and n = 8 gives floor(200 / 8.6) = 23.
        return floor(width / (n.toDouble() + 0.6)).coerceIn(17.0..24.0)
    }
}
