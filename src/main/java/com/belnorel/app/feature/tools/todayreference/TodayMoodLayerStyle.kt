/*
 * Maps a mood level to scene saturation and brightness values. Levels outside 1..5 are clamped
 * first, so 0 acts like 1 and 9 like 5.
 */
package com.belnorel.app.feature.tools.todayreference

object TodayMoodLayerStyle {
    /**
     * Level 3 is neutral at 1.0. Lower levels desaturate and higher levels boost saturation.
     */
    fun sceneSaturation(level: Int): Double = when (level.coerceIn(1, 5)) {
        1 -> 0.52
        2 -> 0.70
        4 -> 1.06
        5 -> 1.12
        else -> 1.0
    }

    /**
     * Only levels 1 and 2 darken the scene. Levels 3–5 leave brightness unchanged.
     */
    fun sceneBrightness(level: Int): Double = when (level.coerceIn(1, 5)) {
        1 -> -0.07
        2 -> -0.03
        else -> 0.0
    }
}
