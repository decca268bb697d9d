/*
 * Holds item counts for the profile hub, set directly or taken from the list sizes of a timeline
 * source snapshot. Every count defaults to zero.
 */
package com.belnorel.app.feature.profile

data class HomeProfileHubSummary(
    val namingHistoryCount: Int = 0,
    val namingFavoriteCount: Int = 0,
    val dreamHistoryCount: Int = 0,
    val dreamFavoriteCount: Int = 0,
    val dateHistoryCount: Int = 0,
    val dateFavoriteCount: Int = 0,
    val noteCount: Int = 0,
    val relationshipCount: Int = 0,
    val houseCount: Int = 0
) {

    /**
     * True only when all nine counts add up to zero. Counts from the snapshot constructor are list
     * sizes, which are never negative, so this means every list was empty.
     */
    val isEmpty: Boolean
        get() = namingHistoryCount +
            namingFavoriteCount +
            dreamHistoryCount +
            dreamFavoriteCount +
            dateHistoryCount +
            dateFavoriteCount +
            noteCount +
            relationshipCount +
            houseCount == 0


    /**
     * Sets each count to the size of one snapshot list. Note that relationshipCount comes from
     * relationshipHistory and houseCount comes from houses.
     */
    constructor(
        snapshot: HomeTimelineSourceSnapshot
    ) : this(
        namingHistoryCount =
            snapshot.namingHistory.size,
        namingFavoriteCount =
            snapshot.namingFavorites.size,
        dreamHistoryCount =
            snapshot.dreamHistory.size,
        dreamFavoriteCount =
            snapshot.dreamFavorites.size,
        dateHistoryCount =
            snapshot.dateHistory.size,
        dateFavoriteCount =
            snapshot.dateFavorites.size,
        noteCount = snapshot.notes.size,
        relationshipCount =
            snapshot.relationshipHistory.size,
        houseCount = snapshot.houses.size
    )
}
