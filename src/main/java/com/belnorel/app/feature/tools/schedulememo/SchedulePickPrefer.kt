/*
 * Lists the weekday or weekend preference for picking days. rawValue becomes part of
 * SchedulePickCache keys, and the two names give full and short labels.
 */
package com.belnorel.app.feature.tools.schedulememo

/** 测算偏好——日子落在工作日还是周末。 */
enum class SchedulePickPrefer(val rawValue: String) {
    any("any"),
    weekday("weekday"),
    weekend("weekend");

    /** 常规名。 */
    val displayName: String
        get() = when (this) {
            any -> "随便哪天"
            weekday -> "只要工作日"
            weekend -> "只要周末"
        }

    /** 短名。 */
    val shortName: String
        get() = when (this) {
            any -> "不限"
            weekday -> "工作日"
            weekend -> "周末"
        }
}
