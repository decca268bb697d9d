/*
 * A value holder for one day's dot; data-class equality compares dayKey, level and isToday.
 */
package com.belnorel.app.feature.tools.moodjournal

/**
 * 月历里渲染的手帐圆点：某一天（[dayKey]）的心情等级，以及是否为今天。id 即 dayKey。
 */
data class MoodLantern(
    val dayKey: String,
    val level: Int,
    val isToday: Boolean,
) {
    val id: String
        get() = dayKey
}
