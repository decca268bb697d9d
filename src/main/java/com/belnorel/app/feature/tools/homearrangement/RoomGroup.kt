/*
 * Groups room notes by direction. Its id is the direction's raw value, or "none" when there is no
 * direction.
 */
package com.belnorel.app.feature.tools.homearrangement

data class RoomGroup(
    val direction: HomeDirection?,
    val rooms: List<HomeSceneLexicon.RoomNote>
) {
    val id: String get() = direction?.rawValue ?: "none"
}
