package com.belnorel.app.core.network

import kotlinx.serialization.Serializable

/**
 * 档案 DTO（含八字原局 / 生辰时间）
 */
@Serializable
data class ProfileDTO(
    val id: String,
    val name: String? = null,
    val gender: Int? = null,
    val birthTime: String? = null,
    val provinceName: String? = null,
    val cityName: String? = null,
    val useTrueSolarTime: Boolean? = null,
    val trueSolarTime: String? = null,
    val birthHourPrecision: String? = null,
    val role: String? = null,
    val baZi: String? = null,
    val shengXiao: String? = null,
    val riZhuWuXing: String? = null,
    val geJuName: String? = null,
    val createdAt: String? = null,
)
