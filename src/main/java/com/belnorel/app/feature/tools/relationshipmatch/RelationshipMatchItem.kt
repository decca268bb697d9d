/*
 * Serializable match item holding title, body and action text plus a list of evidence id strings.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import kotlinx.serialization.Serializable

@Serializable
data class RelationshipMatchItem(
    val title: String,
    val body: String,
    val action: String,
    val evidenceIds: List<String>
)
