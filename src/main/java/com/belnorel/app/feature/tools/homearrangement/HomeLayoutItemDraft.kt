/*
 * Editable, mutable form of a home layout item, with defaults for a new living room entry and a
 * fresh uppercase UUID id; fromItem fills it from a saved HomeLayoutItem.
 */
package com.belnorel.app.feature.tools.homearrangement

import java.util.Locale
import java.util.UUID

data class HomeLayoutItemDraft(
    var id: String = UUID.randomUUID().toString().uppercase(Locale.ROOT),
    var kind: HomeLayoutKind = HomeLayoutKind.livingRoom,
    var name: String = "客厅",
    var sector: HomeDirection = HomeDirection.unknown,
    var directionDegreesText: String = "",
    var usedByProfileIds: Set<String> = emptySet(),
    var note: String = "",
) {
    companion object {
        /**
         * A missing directionDegrees becomes an empty text field, and the profile id list is
         * copied into a Set, which drops duplicates.
         */
        fun fromItem(item: HomeLayoutItem): HomeLayoutItemDraft =
            HomeLayoutItemDraft(
                id = item.id,
                kind = item.kind,
                name = item.name,
                sector = item.sector,
                directionDegreesText = item.directionDegrees?.let(HomeArrangementDraft::formatTwoDecimals).orEmpty(),
                usedByProfileIds = item.usedByProfileIds.toSet(),
                note = item.note,
            )
    }
}
