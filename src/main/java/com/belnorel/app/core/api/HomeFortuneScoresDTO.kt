package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

/** 命理四维卡评分。 */
@Serializable
data class HomeFortuneScoresDTO(
    val relationship: Double? = null,
    val wealth: Double? = null,
    val health: Double? = null,
    val career: Double? = null,
)
