/*
 * Holds one layout item with its kind, name, sector, note and the profile ids that use it.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/**
 * Since directionDegrees and roomId default to null, kotlinx serialization lets decoded input
 * leave them out.
 */
@Serializable
data class HomeLayoutItem(
    val id: String,
    val kind: HomeLayoutKind,
    val name: String,
    val sector: HomeDirection,
    val directionDegrees: Double? = null,
    val roomId: String? = null,
    val usedByProfileIds: List<String>,
    val note: String
)
