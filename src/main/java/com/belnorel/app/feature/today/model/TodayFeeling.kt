/*
 * Lists the recordable feelings, each keyed by its raw string, with a fixed reply line for each.
 */
package com.belnorel.app.feature.today.model

enum class TodayFeeling(val rawValue: String) {
    Open("舒展"),
    Steady("平稳"),
    Gathered("收束");

    val id: String
        get() = rawValue

    companion object {
        /**
         * Needs an exact match with `rawValue` and returns null for any other string, including an
         * empty one.
         */
        fun fromRawValue(raw: String): TodayFeeling? = entries.firstOrNull { it.rawValue == raw }
    }

    val reply: String
        get() = when (this) {
            Open -> "记下了。舒展的时候，就让夜也松一点。"
            Steady -> "记下了。平稳是最难得的一种好。"
            Gathered -> "记下了。收束的时候，早点把灯关小。"
        }
}
