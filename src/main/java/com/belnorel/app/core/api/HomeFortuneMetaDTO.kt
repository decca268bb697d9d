package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

/** Chart facts of the overview response (GET /fortune/overview); every field may be absent. */
@Serializable
data class HomeFortuneMetaDTO(
    val baZi: String? = null,
    val riGan: String? = null,
    val riGanWuxing: String? = null,
    val riZhuLevel: String? = null,
    val luckyInfo: ToolLuckyInfo? = null,
)
