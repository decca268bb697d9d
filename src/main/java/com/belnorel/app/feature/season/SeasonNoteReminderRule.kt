/*
 * Lists the reminder lead times a season note can use. Each case carries one string that serves as
 * both its serialized name and its lookup key, plus a Chinese display label from title. fromRaw
 * turns a stored string back into a case.
 */
package com.belnorel.app.feature.season

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SeasonNoteReminderRule(val rawValue: String) {
    @SerialName("none") None("none"),
    @SerialName("onTime") OnTime("onTime"),
    @SerialName("min30") Min30("min30"),
    @SerialName("hour1") Hour1("hour1"),
    @SerialName("dayBefore1") DayBefore1("dayBefore1"),
    @SerialName("dayBefore3") DayBefore3("dayBefore3"),
    @SerialName("week1") Week1("week1"),
    ;

    val title: String
        get() = when (this) {
            None -> "未提醒"
            OnTime -> "开始时"
            Min30 -> "提前 30 分钟"
            Hour1 -> "提前 1 小时"
            DayBefore1 -> "提前 1 天"
            DayBefore3 -> "提前 3 天"
            Week1 -> "提前 1 周"
        }

    companion object {
        /**
         * The match against rawValue is exact and case-sensitive, so "MIN30" or any unknown string
         * gives null rather than a default.
         */
        fun fromRaw(raw: String): SeasonNoteReminderRule? = entries.firstOrNull { it.rawValue == raw }
    }
}
