package com.belnorel.app.feature.today.biography

object TodayBiographyNarration {

    /**
     * Splits [headline] around the first occurrence of [lesson]. If [lesson] is empty or not
     * found, the whole headline is returned as the head with empty lesson and tail.
     */
    fun splitThesis(headline: String, lesson: String): Parts {
        // indexOf("") returns 0, so this guard keeps the whole headline as head instead of empty.
        if (lesson.isEmpty()) return Parts(headline, "", "")
        val at = headline.indexOf(lesson)
        if (at >= 0) {
            // "Slow work wins" with "work" gives "Slow ", "work", " wins".
            return Parts(headline.substring(0, at), lesson, headline.substring(at + lesson.length))
        }
        return Parts(headline, "", "")
    }

    data class Parts(val head: String, val lesson: String, val tail: String)
}
