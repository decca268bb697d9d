/*
 * Serializable record pairing an upload id with its pixel size and orientation flag.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class HomePlanSource(
    val widthPx: Int,
    val heightPx: Int,
    val orientationNormalized: Boolean,
    val uploadId: String,
)
