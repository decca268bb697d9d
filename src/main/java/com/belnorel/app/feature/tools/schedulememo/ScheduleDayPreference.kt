/*
 * Each preference stores its raw string and a display title. resolve compares case-sensitively
 * against every entry.
 */
package com.belnorel.app.feature.tools.schedulememo

/**
 * 事件的日期偏好：不限 / 工作日 / 周末。
 * 无法识别的取值按「不限」处理。
 */
enum class ScheduleDayPreference(val rawValue: String) {
    any("any"),
    weekday("weekday"),
    weekend("weekend");

    val title: String
        get() = when (this) {
            any -> "日期不限"
            weekday -> "优先工作日"
            weekend -> "优先周末"
        }

    companion object {
        /**
         * Null is treated like an unmatched value, so resolve(null) returns any.
         */
        fun resolve(rawValue: String?): ScheduleDayPreference =
            entries.firstOrNull { it.rawValue == (rawValue ?: "") } ?: any
    }
}
