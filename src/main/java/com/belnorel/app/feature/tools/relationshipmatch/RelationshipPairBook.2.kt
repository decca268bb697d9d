package com.belnorel.app.feature.tools.relationshipmatch

import kotlinx.serialization.Serializable

/**
 * Absent optional keys decode to their defaults, but why and copy may still decode as explicit
 * null.
 */
@Serializable
data class RelationshipPairBook(
    val scene: Scene,
    val head: Head,
    val relation: Relation? = null,
    val frame: Frame? = null,
    val give: Give,
    val action: Action? = null,
    val today: Today? = null,
    val why: List<Why>? = emptyList(),
    val copy: Map<String, String>? = emptyMap()
) {
    @Serializable data class Action(val id: String, val doText: String, val why: String)
}
