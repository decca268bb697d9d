/*
 * Reminder lead times, each with a stored raw value and a Chinese display title;
 * ScheduleReminderCalculator maps each one to an offset from the event time.
 */
package com.belnorel.app.feature.tools.schedulememo

/** 提醒时机 */
enum class ScheduleReminderRule(val rawValue: String) {
    none("none"),
    onTime("onTime"),
    min30("min30"),
    hour1("hour1"),
    dayBefore1("dayBefore1"),
    dayBefore3("dayBefore3"),
    week1("week1"),
    ;

    val title: String
        get() = when (this) {
            none -> "不提醒"
            onTime -> "开始时"
            min30 -> "提前30分钟"
            hour1 -> "提前1小时"
            dayBefore1 -> "提前1天"
            dayBefore3 -> "提前3天"
            week1 -> "提前1周"
        }

    companion object {
        /**
         * Null or unrecognised raw values resolve to none, meaning no reminder.
         */
        fun resolve(rawValue: String?): ScheduleReminderRule =
            entries.firstOrNull { it.rawValue == (rawValue ?: "") } ?: none
    }
}
