/*
 * An immutable text row that BiographyChartTip collects in its lines list.
 */
package com.belnorel.app.feature.biography.ui

class BiographyChartTipLine(
    val pillar: String,
    val zone: String,
    val title: String,
    val body: String
)
