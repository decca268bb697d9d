/*
 * Serializable report holding closing text and an ordered list of sections.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import kotlinx.serialization.Serializable

@Serializable
data class RelationshipMatchReport(
    val closing: String,
    val sections: List<RelationshipMatchSection>
)
