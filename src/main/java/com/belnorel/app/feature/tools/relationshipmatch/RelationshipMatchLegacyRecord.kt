/*
 * Serializable record that stores one analysis result under an id and history id, with an optional
 * creation time.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import kotlinx.serialization.Serializable

@Serializable
data class RelationshipMatchLegacyRecord(
  val id: String,
  val historyId: String,
  val createdAt: String? = null,
  val result: RelationshipMatchAnalysis,
)
