/*
 * Immutable match record; only id is non-null, every other field may be null.
 */
package com.belnorel.app.feature.profile

data class RelationshipMatchRecord(
    val id: String,
    val createdAt: String?,
    val primaryName: String?,
    val secondaryName: String?,
    val basisHeadline: String?,
)
