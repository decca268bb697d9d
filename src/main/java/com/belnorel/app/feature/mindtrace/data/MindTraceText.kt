/*
 * Formats mood-note text for display: tidy keeps trailing clusters together, the date helpers turn
 * an Instant into local day, weekday and hour labels through MindTraceClock, and glyph maps each
 * interaction kind to an icon.
 */
package com.belnorel.app.feature.mindtrace.data

import com.belnorel.app.shared.AppLightInteractionKind
import java.time.Instant
import java.time.LocalDate

object MindTraceText {

    fun tidy(text: String): String {
        val clusters = text.graphemes()
        if (clusters.size <= 8) return text
        // The joined tail is a third of the clusters, clamped to 4..7. For example, 12 clusters
        // gives 12/3=4, so 4 are joined; 30 gives 10, capped at 7; 9 gives 3, raised to 4.
        val small = minOf(7, maxOf(4, clusters.size / 3))
        val head = clusters.dropLast(small).joinToString("")
        // Word joiners keep the last clusters from being split across lines
        val tail = clusters.takeLast(small).joinToString("\u2060")
        return head + tail
    }

    /**
     * Dates are compared as local days from MindTraceClock.startOfDay, not as raw instants.
     */
    private val Instant.localDate: LocalDate get() = MindTraceClock.startOfDay(this)

    fun monthDay(date: Instant): String {
        val day = date.localDate
        return "${day.monthValue}\u6708${day.dayOfMonth}\u65e5"
    }

    fun weekday(date: Instant): String {
        val names = listOf("\u5468\u65e5", "\u5468\u4e00", "\u5468\u4e8c", "\u5468\u4e09", "\u5468\u56db", "\u5468\u4e94", "\u5468\u516d")
        // dayOfWeek runs from Monday=1 to Sunday=7, so % 7 puts Sunday at index 0 of names.
        return names[date.localDate.dayOfWeek.value % 7]
    }

    /**
     * Gives one fixed word for today and another for yesterday; otherwise it gives the month-day
     * and weekday joined by a separator.
     */
    fun dayWord(date: Instant): String {
        val day = date.localDate
        val today = MindTraceClock.today()
        return when (day) {
            today -> "\u4eca\u5929"
            today.minusDays(1L) -> "\u6628\u5929"
            else -> "${monthDay(date)} \u00b7 ${weekday(date)}"
        }
    }

    fun clockWord(date: Instant): String {
        val time = date.atZone(MindTraceClock.zone)
        val hour = time.hour
        val minute = time.minute
        // Hours 23 and 0 to 4 fall to the else label.
        val phase = when (hour) {
            in 5..7 -> "\u6e05\u6668"
            in 8..10 -> "\u4e0a\u5348"
            in 11..12 -> "\u4e2d\u5348"
            in 13..16 -> "\u4e0b\u5348"
            in 17..18 -> "\u508d\u665a"
            in 19..22 -> "\u665a\u4e0a"
            else -> "\u6df1\u591c"
        }
        // Converts to 12-hour form: 0 and 12 show as 12, and 13 shows as 1.
        val displayHour = if (hour % 12 == 0) 12 else hour % 12
        return String.format("%s %d:%02d", phase, displayHour, minute)
    }

    /**
     * Always starts with the clock word, then adds causes and the forecast word only when present,
     * joined by a separator.
     */
    fun metaLine(note: MoodNote): String {
        val parts = mutableListOf(clockWord(note.createdAt))
        if (note.causes.isNotEmpty()) parts.add("\u56e0\u4e3a ${note.causes.joinToString("\u3001")}")
        note.forecastWord?.let { parts.add("\u65e5\u4e66\u8bf4\u300c${it}\u300d") }
        return parts.joinToString(" \u00b7 ")
    }

    /**
     * The when is exhaustive over the kinds. Some kinds share a glyph; for example, all three
     * Biography kinds map to pencilTip.
     */
    fun glyph(kind: AppLightInteractionKind): MindTraceGlyph = when (kind) {
        AppLightInteractionKind.MindfulSit -> MindTraceGlyph.flame
        AppLightInteractionKind.DreamMood -> MindTraceGlyph.moonStars
        AppLightInteractionKind.PoemLine -> MindTraceGlyph.textQuote
        AppLightInteractionKind.AlmanacBookmark -> MindTraceGlyph.bookmark
        AppLightInteractionKind.CompassRecord -> MindTraceGlyph.locationNorth
        AppLightInteractionKind.HomeCare, AppLightInteractionKind.HomeCareDaily, AppLightInteractionKind.YangzhaiAction -> MindTraceGlyph.house
        AppLightInteractionKind.SeasonLifestyle -> MindTraceGlyph.leaf
        AppLightInteractionKind.ScheduleFavorite -> MindTraceGlyph.calendar
        AppLightInteractionKind.TodayAction, AppLightInteractionKind.TodayOneThing -> MindTraceGlyph.checkmarkSeal
        AppLightInteractionKind.OracleAction -> MindTraceGlyph.seal
        AppLightInteractionKind.NamingFavorite -> MindTraceGlyph.characterBookClosed
        AppLightInteractionKind.BiographyMark, AppLightInteractionKind.BiographyNote, AppLightInteractionKind.BiographyChoice -> MindTraceGlyph.pencilTip
        AppLightInteractionKind.RelationshipAction, AppLightInteractionKind.RelationshipPair -> MindTraceGlyph.person2
        AppLightInteractionKind.ProfileFeedback -> MindTraceGlyph.handThumbsup
        AppLightInteractionKind.MoodNote -> MindTraceGlyph.faceSmiling
    }
}
