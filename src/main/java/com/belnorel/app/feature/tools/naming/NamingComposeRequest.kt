/*
 * Holds the inputs for one name-composition call: surname, gender, birth time, name length,
 * exclusion rules, batch, and an optional place and solar-time setting.
 */
package com.belnorel.app.feature.tools.naming

import kotlinx.serialization.Serializable

/**
 * Every nullable field defaults to null, so a decoded payload may leave those fields out.
 */
@Serializable
data class NamingComposeRequest(
    val surname: String,
    val gender: Int,
    val birthTime: String,
    val hourPrecision: String? = null,
    val lengthType: String,
    val generation: String? = null,
    val excludedCharacters: String? = null,
    val excludedNames: List<String>,
    val batch: Int,
    val count: Int? = null,
    val province: String? = null,
    val city: String? = null,
    val useSolarTime: Boolean? = null,
)
