/*
 * Serializable profile that names its basis and source text, lists its directions and flags
 * whether a center is included.
 */
package com.belnorel.app.feature.tools.directioncompass

import kotlinx.serialization.Serializable

@Serializable
data class CompassProfileReference(
    val profileId: String,
    val profileName: String,
    val basis: String,
    val sourceText: String,
    val directions: List<CompassProfileDirection>,
    val includesCenter: Boolean
)
