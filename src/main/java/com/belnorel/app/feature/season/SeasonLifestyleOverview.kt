package com.belnorel.app.feature.season

/** 生活指引总览卡片 */
data class SeasonLifestyleOverview(
    val phaseName: String,
    val principles: List<String>,
    val bodyText: String,         // 身体调理文字
    val yi: List<String>,         // 宜
    val avoid: List<String>,      // 忌
    val coverAssetName: String,
)
