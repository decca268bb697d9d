/*
 * Holds one list of records per source: naming, dream and date history and favorites, notes,
 * relationship matches and houses. Every list defaults to empty, so a snapshot can be built with
 * only the sources that have been loaded.
 */
package com.belnorel.app.feature.profile

import com.belnorel.app.feature.tools.dreamjournal.ToolDreamFavorite
import com.belnorel.app.feature.tools.dreamjournal.ToolDreamHistory
import com.belnorel.app.feature.tools.homearrangement.YangzhaiHouseResponse
import com.belnorel.app.feature.tools.naming.ToolNamingFavorite
import com.belnorel.app.feature.tools.naming.ToolNamingHistory
import com.belnorel.app.feature.tools.schedulememo.ToolAuspiciousFavorite
import com.belnorel.app.feature.tools.schedulememo.ToolAuspiciousHistory
import com.belnorel.app.feature.tools.schedulememo.ToolNote

/**
 * As a data class, copy can replace one source list and keep the rest, and equality compares all
 * nine lists.
 */
data class HomeTimelineSourceSnapshot(
    val namingHistory: List<ToolNamingHistory> = emptyList(),
    val namingFavorites: List<ToolNamingFavorite> = emptyList(),
    val dreamHistory: List<ToolDreamHistory> = emptyList(),
    val dreamFavorites: List<ToolDreamFavorite> = emptyList(),
    val dateHistory: List<ToolAuspiciousHistory> = emptyList(),
    val dateFavorites: List<ToolAuspiciousFavorite> = emptyList(),
    val notes: List<ToolNote> = emptyList(),
    val relationshipHistory: List<RelationshipMatchRecord> = emptyList(),
    val houses: List<YangzhaiHouseResponse> = emptyList(),
)
