package com.belnorel.app.feature.today.biography

/**
 * 一句话论点：头 + 强调课 + 尾。
 */
data class TodayBiographyThesis(
    val head: String,
    val lesson: String,
    val tail: String,
)
