/*
 * Serializable holder of optional fortune details, in which every field defaults to null when it
 * is absent from decoded input.
 */
package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

@Serializable
data class ToolFortuneMeta(
    val baZi: String? = null,
    val riGan: String? = null,
    val riGanWuxing: String? = null,
    val riZhuLevel: String? = null,
    val luckyInfo: ToolLuckyInfo? = null,
)
