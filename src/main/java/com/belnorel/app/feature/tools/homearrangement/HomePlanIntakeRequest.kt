package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/**
 * The "metadata" part of POST /yangzhai/houses/plan-intakes; keys follow the house archive's
 * (name, residenceType, provinceName, cityName) and the recognition request's userNorthDegrees.
 */
@Serializable
data class HomePlanIntakeRequest(
    val name: String,
    val residenceType: HomeResidenceType,
    val provinceName: String,
    val cityName: String,
    val userNorthDegrees: Double,
)
