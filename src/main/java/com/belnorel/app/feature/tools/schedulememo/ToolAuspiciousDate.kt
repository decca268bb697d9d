/*
 * Holds one serializable day entry of nullable almanac text, hour-slot lists, a score and a level,
 * and derives an id, a month-day label and a lunar label from those fields.
 */
package com.belnorel.app.feature.tools.schedulememo

import kotlinx.serialization.Serializable

@Serializable
data class ToolAuspiciousDate(
    val solarDate: String? = null,
    val lunarDate: String? = null,
    val weekday: String? = null,
    val chongSha: String? = null,
    val yiText: String? = null,
    val jiText: String? = null,
    val jiShenYiQu: String? = null,
    val xiongShenYiJi: String? = null,
    val zhiShen: String? = null,
    val timeSlots: List<ToolAuspiciousTimeSlot>? = null,
    val goodTimeSlots: List<ToolAuspiciousTimeSlot>? = null,
    val reasonableGoodSlots: List<ToolAuspiciousTimeSlot>? = null,
    val score: Int? = null,
    val level: ToolAuspiciousLevel? = null
) {
    /**
     * Without a solar date the id joins the other fields with pipes, using -1 for a missing score,
     * so two undated entries with equal fields share an id.
     */
    val id: String
        get() = solarDate ?: "undated|" + (lunarDate ?: "") + "|" + (weekday ?: "") + "|" + (zhiShen ?: "") + "|" + (score ?: -1)

    val displayDate: String
        get() = solarDate?.let { raw ->
            val parts = raw.split("-").filter(String::isNotEmpty)
            // Split parts 03 and 07 become 3月7日, since toIntOrNull drops leading zeros.
            if (parts.size == 3) {
                val month = parts[1].toIntOrNull()
                val day = parts[2].toIntOrNull()
                if (month != null && day != null) {
                    "${month}月${day}日"
                } else {
                    // Any other shape or a non-numeric part returns the raw text unchanged.
                    raw
                }
            } else {
                raw
            }
        } ?: "日期"

    /**
     * Every 农历 occurrence is stripped; 农历 itself is the fallback whenever scheduleNonEmpty yields
     * null.
     */
    val lunarShort: String
        get() = (lunarDate ?: "")
            .replace("农历", "")
            .scheduleNonEmpty
            ?: "农历"

    fun withLevel(level: ToolAuspiciousLevel): ToolAuspiciousDate = copy(level = level)
}
