/*
 * Lists how a season note repeats: once, daily, weekly, monthly, or yearly on the solar or lunar
 * calendar. Each raw string is both the serialized name and the fromRaw key.
 */
package com.belnorel.app.feature.season

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SeasonNoteRepeatRule(val rawValue: String) {
    @SerialName("once") Once("once"),
    @SerialName("daily") Daily("daily"),
    @SerialName("weekly") Weekly("weekly"),
    @SerialName("monthly") Monthly("monthly"),
    @SerialName("yearlySolar") YearlySolar("yearlySolar"),
    @SerialName("yearlyLunar") YearlyLunar("yearlyLunar"),
    ;

    val title: String
        get() = when (this) {
            Once -> "仅一次"
            Daily -> "每天"
            Weekly -> "每周"
            Monthly -> "每月"
            YearlySolar -> "公历每年"
            YearlyLunar -> "农历每年"
        }

    companion object {
        /**
         * Unknown or differently cased strings give null, so callers must choose their own
         * fallback.
         */
        fun fromRaw(raw: String): SeasonNoteRepeatRule? = entries.firstOrNull { it.rawValue == raw }
    }
}
