/*
 * Serializable value for one labelled pillar: a stem and a branch, each paired with its element.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import kotlinx.serialization.Serializable

@Serializable
data class RelationshipMatchPillar(
    val label: String,
    val stem: String,
    val branch: String,
    val stemElement: String,
    val branchElement: String
)
