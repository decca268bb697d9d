/*
 * Declares the suspend calls that load a user's podcast library and record history and likes under
 * a session.
 */
package com.belnorel.app.feature.podcast

import com.belnorel.app.core.session.UserSession

interface PodcastLibraryNetworking {
    suspend fun fetchPodcastLibrary(session: UserSession): PodcastLibraryDTO
    suspend fun recordPodcastHistory(episode: PodcastLibraryEpisodeDTO, session: UserSession): PodcastLibraryEpisodeDTO
    suspend fun likePodcast(episode: PodcastLibraryEpisodeDTO, session: UserSession): PodcastLibraryEpisodeDTO
    /**
     * Takes only the episode ID and returns nothing.
     */
    suspend fun unlikePodcast(episodeID: String, session: UserSession)
}
