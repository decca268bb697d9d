/*
 * Defines how far ahead picking looks from today. rawValue goes into cache keys, days gives the
 * span, and the names are labels.
 */
package com.belnorel.app.feature.tools.schedulememo

/** 测算窗口——从今天起往后看多长。 */
enum class SchedulePickRange(val rawValue: String) {
    month("month"),
    quarter("quarter"),
    half("half");

    /** 常规名。 */
    val displayName: String
        get() = when (this) {
            month -> "未来一个月"
            quarter -> "未来三个月"
            half -> "未来半年"
        }

    /** 窗口跨度天数。 */
    val days: Int
        get() = when (this) {
            // These are fixed day counts, not calendar months, so quarter is always 92 days and
            // half is always 183 days.
            month -> 30
            quarter -> 92
            half -> 183
        }

    /** 短名。 */
    val shortName: String
        get() = when (this) {
            month -> "一个月"
            quarter -> "三个月"
            half -> "半年"
        }
}
