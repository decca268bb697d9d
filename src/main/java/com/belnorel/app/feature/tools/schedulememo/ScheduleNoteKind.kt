/*
 * Gives each kind its fixed display strings and its default repeat and reminder rules through
 * exhaustive `when` branches, and turns stored raw strings back into a kind through resolve.
 */
package com.belnorel.app.feature.tools.schedulememo

/** 备忘录类型，同时决定标题、标记、输入占位文案及默认重复/提醒规则。 */
enum class ScheduleNoteKind(val rawValue: String) {
    /**
     * rawValue is the exact, case-sensitive string that resolve matches against.
     */
    plan("plan"),
    schedule("schedule"),
    birthday("birthday"),
    countdown("countdown");

    val title: String
        get() = when (this) {
            plan -> "计划"
            schedule -> "日程"
            birthday -> "生日"
            countdown -> "倒数"
        }

    val mark: String
        get() = when (this) {
            plan -> "备"
            schedule -> "程"
            birthday -> "生"
            countdown -> "数"
        }

    val titlePlaceholder: String
        get() = when (this) {
            plan -> "例如：和家人确认搬家清单"
            schedule -> "例如：签约与交接安排"
            birthday -> "例如：母亲生日"
            countdown -> "例如：距离出发还有几天"
        }

    /** 生日默认按农历每年重复；其他默认仅一次。 */
    val defaultRepeat: ScheduleRepeatRule
        get() = if (this == birthday) ScheduleRepeatRule.yearlyLunar else ScheduleRepeatRule.once

    /** 提醒默认：计划/日程准点、生日/倒数提前一天。 */
    val defaultReminder: ScheduleReminderRule
        get() = when (this) {
            plan, schedule -> ScheduleReminderRule.onTime
            birthday, countdown -> ScheduleReminderRule.dayBefore1
        }

    /**
     * A null rawValue is matched as an empty string, which no entry has, so null falls back to
     * plan just like any unknown value.
     */
    companion object {
        /** 容错：未知原始值回落计划。 */
        fun resolve(rawValue: String?): ScheduleNoteKind =
            entries.firstOrNull { it.rawValue == (rawValue ?: "") } ?: plan
    }
}
