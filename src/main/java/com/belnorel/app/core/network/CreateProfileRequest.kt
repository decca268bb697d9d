/*
 * Carries the details needed to create a profile, encoded by kotlinx.serialization.
 */
package com.belnorel.app.core.network

import kotlinx.serialization.Serializable

/**
 * birthHourPrecision and role default to null, so callers may omit them; trueSolarTime is nullable
 * but must be passed.
 */
@Serializable
data class CreateProfileRequest(
    val name: String,
    val gender: Int,
    val birthTime: String,
    val provinceName: String,
    val cityName: String,
    val useTrueSolarTime: Boolean,
    val trueSolarTime: String?,
    val birthHourPrecision: String? = null,
    val role: String? = null
)
