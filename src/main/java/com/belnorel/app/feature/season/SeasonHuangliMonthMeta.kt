/*
 * Serializable record of four text fields describing one solar date, with no logic.
 */
package com.belnorel.app.feature.season

import kotlinx.serialization.Serializable

@Serializable
data class SeasonHuangliMonthMeta(
    val solarDate: String,
    val lunarDate: String,
    val chuJi: String,
    val fixedHoliday: String
)
