package com.belnorel.app.feature.tools.moodjournal.painting

/// 四柱 → 一盏灯: 柱位 (年月日时), 所托之字, 远近 (年 1.0 → 时 0.0).
data class MoodSceneLamp(val position: String, val ch: String, val distance: Double) {
    /** Positions are unique within a composed scene, so the position serves as the id. */
    val id: String get() = position
}
