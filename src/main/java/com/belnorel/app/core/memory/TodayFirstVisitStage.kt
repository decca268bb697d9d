/*
 * Lists the first-visit guide steps; rawValue is the stored form, and fromRawValue returns null
 * for unknown text.
 */
package com.belnorel.app.core.memory

/**
 * 首访引导页当前步骤。
 * [rawValue] 落 [TodayFirstVisitMemory] 持久化用。
 */
enum class TodayFirstVisitStage(val rawValue: String) {
    greeting("greeting"),
    dial("dial"),
    invited("invited"),
    done("done"),
    ;

    companion object {
        fun fromRawValue(raw: String): TodayFirstVisitStage? = entries.firstOrNull { it.rawValue == raw }
    }
}
