package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

/** Focus period of the overview response; figures come unrounded and are clamped by the mapper. */
@Serializable
data class HomeFortuneFocusDTO(
    val key: String? = null,
    val ganZhi: String? = null,
    val candle: Candle? = null,
    val scores: HomeFortuneScoresDTO? = null,
    val todayBlessing: String? = null,
) {
    @Serializable
    data class Candle(
        val open: Double? = null,
        val high: Double? = null,
        val low: Double? = null,
        val close: Double? = null,
    )
}
