package com.belnorel.app.feature.tools.homearrangement

/**
 * What the plan-photo intake collects before POST /yangzhai/houses/plan-intakes; north counts only
 * once the user has confirmed it on the photo.
 */
data class HomePlanIntakeDraft(
    val name: String = "",
    val residenceType: HomeResidenceType = HomeResidenceType.apartment,
    val provinceName: String = "",
    val cityName: String = "",
    val northDirection: HomeDirection = HomeDirection.north,
    val isNorthConfirmed: Boolean = false,
)
