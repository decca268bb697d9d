package com.belnorel.app.feature.tools.relationshipmatch

import kotlinx.serialization.Serializable

/**
 * Structured snapshot for one participant. Optional fields default to
 * null and are left out when serialized unless defaults are encoded.
 */
@Serializable
data class RelationshipMatchPerson(
    val profileId: String,
    val name: String,
    val gender: Int? = null,
    val zodiac: String? = null,
    val baZi: String? = null,
    val dayPillar: String? = null,
    val dayMaster: String? = null,
    val dayMasterElement: String? = null,
    val pattern: String? = null,
    val strength: String? = null,
    val usefulElements: List<String>? = null,
    val pillars: List<RelationshipMatchPillar>? = null,
)
