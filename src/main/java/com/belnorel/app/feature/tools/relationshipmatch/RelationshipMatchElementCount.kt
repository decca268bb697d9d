/*
 * Serializable record holding one named element's primary and secondary counts.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import kotlinx.serialization.Serializable

@Serializable
data class RelationshipMatchElementCount(
    val element: String,
    val primaryCount: Int,
    val secondaryCount: Int
)
