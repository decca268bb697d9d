@file:JvmName("CoreHomeTimelineRepositoryKt")

package com.belnorel.app.feature.profile

import com.belnorel.app.feature.tools.relationshipmatch.RelationshipMatchLegacyRecord

/**
 * Maps a relationship-match feature record into the home timeline's
 * [RelationshipMatchRecord].
 */
fun RelationshipMatchLegacyRecord.toTimelineRecord(): RelationshipMatchRecord =
    RelationshipMatchRecord(
        id = id,
        createdAt = createdAt,
        primaryName = result.primary.name,
        secondaryName = result.secondary.name,
        basisHeadline = result.basis.headline,
    )
