/*
 * Serializable record bundling two people, their relationship type and label, the match basis and
 * report, plus version metadata.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import kotlinx.serialization.Serializable

/**
 * Because historyId and generatedAt default to null, kotlinx.serialization treats them as optional
 * when decoding.
 */
@Serializable
data class RelationshipMatchAnalysis(
    val version: String,
    val historyId: String? = null,
    val relationshipType: String,
    val relationshipLabel: String,
    val generatedAt: String? = null,
    val primary: RelationshipMatchPerson,
    val secondary: RelationshipMatchPerson,
    val basis: RelationshipMatchBasis,
    val report: RelationshipMatchReport
)
