/*
 * Serializable payload of a podcast library's history and liked episode lists.
 */
package com.belnorel.app.feature.podcast

import kotlinx.serialization.Serializable

@Serializable
data class PodcastLibraryDTO(
    val history: List<PodcastLibraryEpisodeDTO>,
    val liked: List<PodcastLibraryEpisodeDTO>,
)
