/*
 * Turns a routine entry's free-form time range into minutes of the day for sorting and range
 * checks, and into a shorter label. Each derived property is recomputed from time on every access
 * through timeParts, which turns em dashes and hyphens into en dashes before splitting, trimming
 * and dropping empty pieces.
 */
package com.belnorel.app.feature.season

data class SeasonRoutineEntry(
    val time: String,
    val meridian: String,
    val action: String,
) {
    fun getId(): String = "${time}|${meridian}|${action}"

    val startMinutes: Int
        get() = timeParts.firstOrNull()?.let(::minutes) ?: Int.MAX_VALUE

    val endMinutes: Int?
        get() = if (timeParts.size > 1) minutes(timeParts[1]) else null

    val compactTime: String
        get() = if (timeParts.isEmpty()) time else timeParts.joinToString("–") { compactTimePart(it) }

    fun contains(minutes: Int): Boolean {
        val end = endMinutes
        // A missing start or end means the entry never contains any minute.
        if (startMinutes == Int.MAX_VALUE || end == null) return false
        return if (end > startMinutes) {
            minutes in startMinutes until end
        } else {
            minutes >= startMinutes || minutes < end
        }
    }

    private val timeParts: List<String>
        get() = time
            .replace("—", "–")
            .replace("-", "–")
            .split("–")
            .filter { it.isNotEmpty() }
            .map { it.trim() }

    private fun minutes(value: String): Int? {
        val parts = value.split(":").filter { it.isNotEmpty() }
        val hour = parts.firstOrNull()?.toIntOrNull() ?: return null
        val minute = parts.getOrNull(1)?.toIntOrNull() ?: 0
        return hour * 60 + minute
    }

    private fun compactTimePart(value: String): String {
        val parts = value.split(":").filter { it.isNotEmpty() }
        val hour = parts.firstOrNull()?.toIntOrNull() ?: return value
        val minute = parts.getOrNull(1)?.toIntOrNull() ?: 0
        // Whole hours drop their minutes and other minutes are zero-padded, so "07:00" becomes "7"
        // and "7:5" becomes "7:05".
        return if (minute == 0) "$hour" else "%d:%02d".format(hour, minute)
    }
}
