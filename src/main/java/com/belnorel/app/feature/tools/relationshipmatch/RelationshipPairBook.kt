package com.belnorel.app.feature.tools.relationshipmatch

import kotlinx.serialization.Serializable

/**
 * Fields defaulting to null may be absent from the input; any other missing field makes decoding
 * fail.
 */
@Serializable
data class RelationshipPairBook(
    val version: String,
    val anchor: String,
    val pairKey: String,
    val isDemo: Boolean,
    val a: Person,
    val b: Person,
    val scene: Scene,
    val head: Head,
    val relation: Relation? = null,
    val frame: Frame? = null,
    val lines: List<Line>,
    val give: Give,
    val snags: List<Snag>,
    val action: Action? = null,
    val today: Today? = null,
    val why: List<Why>? = null,
    val notes: List<Note>,
    val closing: String? = null,
    val copy: Map<String, String>? = null
)
