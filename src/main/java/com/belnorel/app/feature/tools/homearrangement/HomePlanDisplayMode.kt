/*
 * Three plan display modes, each with a raw string and a display title.
 */
package com.belnorel.app.feature.tools.homearrangement

enum class HomePlanDisplayMode(val rawValue: String) {
    Original("original"),
    Recognition("recognition"),
    Grid("grid");

    /**
     * Alias for rawValue.
     */
    val id: String get() = rawValue
    val title: String get() = when (this) {
        Original -> "原始户型"
        Recognition -> "房间识别"
        Grid -> "九宫落图"
    }
}
