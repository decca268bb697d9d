/*
 * Holds one serializable suggested action: an id, a level, optional room and layout item
 * references, a title, a reason and ordered steps.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/**
 * roomId and layoutItemId default to null, so serialized input may leave them out.
 */
@Serializable
data class HomeReferenceNarrativeAction(
    val id: String,
    val level: String,
    val roomId: String? = null,
    val layoutItemId: String? = null,
    val title: String,
    val reason: String,
    val steps: List<String>,
)
