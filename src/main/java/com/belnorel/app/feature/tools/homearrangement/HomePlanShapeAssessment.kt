/*
 * Serializable immutable record describing a shape by code and label, fill and aspect ratios,
 * boundary vertex count, and evidence strings.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class HomePlanShapeAssessment(
    val shapeCode: String,
    val label: String,
    val fillRatio: Double,
    val aspectRatio: Double,
    val boundaryVertexCount: Int,
    val evidence: List<String>,
)
