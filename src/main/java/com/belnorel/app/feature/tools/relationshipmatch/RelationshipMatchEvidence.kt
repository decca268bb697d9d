/*
 * Serializable evidence record of six required, non-null strings: an id, a category, a title, two
 * values and a description.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import kotlinx.serialization.Serializable

@Serializable
data class RelationshipMatchEvidence(
    val id: String,
    val category: String,
    val title: String,
    val primaryValue: String,
    val secondaryValue: String,
    val description: String
)
