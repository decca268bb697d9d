/*
 * Serializable record pairing a headline and summary text with lists of evidence items and
 * per-element counts.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import kotlinx.serialization.Serializable

@Serializable
data class RelationshipMatchBasis(
    val headline: String,
    val summary: String,
    val evidence: List<RelationshipMatchEvidence>,
    val elements: List<RelationshipMatchElementCount>
)
