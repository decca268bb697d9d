package com.belnorel.app.feature.tools.homearrangement

import java.util.Locale

/**
 * Each step carries a rawValue from 0 to 2, in the order the entries are declared.
 */
enum class HomeArrangementJourneyStep(val rawValue: Int) {
    archive(0),
    spaces(1),
    arrangement(2);

    val id: Int
        get() = rawValue

    /**
     * One-based position padded to two digits using Locale.ROOT, so arrangement (rawValue 2) gives
     * "03" whatever the device locale.
     */
    val number: String
        get() = String.format(Locale.ROOT, "%02d", rawValue + 1)

    val title: String
        get() = when (this) {
            archive -> "补资料"
            spaces -> "补使用"
            arrangement -> "确认"
        }

    val detail: String
        get() = when (this) {
            archive -> "户型图看不出来的，按实际补；可以稍后再来。"
            spaces -> "床、灶、书桌这些图上看不到的，补在哪一方。"
            arrangement -> "核对一遍，保存宅档。"
        }
}
