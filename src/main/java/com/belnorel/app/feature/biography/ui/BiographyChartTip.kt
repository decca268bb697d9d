package com.belnorel.app.feature.biography.ui

/** 单条命盘知识。 */
class BiographyChartTip(
    val title: String,
    val intro: String,
    val lines: List<BiographyChartTipLine>
)
