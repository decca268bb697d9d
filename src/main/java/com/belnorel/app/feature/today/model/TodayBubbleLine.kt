package com.belnorel.app.feature.today.model

/**
 * 气泡两句话：行动建议 + 可选的一句理由。
 */
data class TodayBubbleLine(
    val action: String,
    val reason: String? = null,
)
