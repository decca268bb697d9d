/*
 * Serializable section with an id, three text fields and a list of relationship match items.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import kotlinx.serialization.Serializable

@Serializable
data class RelationshipMatchSection(
    val id: String,
    val title: String,
    val subtitle: String,
    val summary: String,
    val items: List<RelationshipMatchItem>,
)
