/*
 * Enumerates memo kinds whose serialized names equal their rawValue strings, each with a Chinese
 * display title.
 */
package com.belnorel.app.feature.season

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 备忘录 kind */
@Serializable
enum class SeasonNoteKind(val rawValue: String) {
    @SerialName("plan") Plan("plan"),
    @SerialName("schedule") Schedule("schedule"),
    @SerialName("birthday") Birthday("birthday"),
    @SerialName("countdown") Countdown("countdown"),
    ;

    val title: String get() = when (this) {
        Plan -> "计划"
        Schedule -> "日程"
        Birthday -> "生日"
        Countdown -> "倒数"
    }

    companion object {
        /**
         * Returns null for any string matching no rawValue, including input that differs only in
         * letter case.
         */
        fun fromRaw(raw: String): SeasonNoteKind? = entries.find { it.rawValue == raw }
    }
}
