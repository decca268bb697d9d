/*
 * Groups several optional result values into one immutable record that kotlinx.serialization can
 * encode and decode.
 */
package com.belnorel.app.feature.biography.archive

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so missing keys decode as null and, under default settings,
 * null properties are omitted when encoding.
 */
@Serializable
data class ProfileArchiveEnergyResult(
    val riZhuStrength: ProfileArchiveRiZhuStrength? = null,
    val wuXingResult: ProfileArchiveWuXingResult? = null,
    val luckyInfo: ProfileArchiveLuckyInfo? = null,
    val primaryYongShen: String? = null,
    val primaryXiShen: String? = null,
    val yongShen: List<String>? = null,
)
