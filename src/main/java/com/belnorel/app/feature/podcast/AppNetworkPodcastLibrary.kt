/*
 * Maps each PodcastLibraryNetworking call onto one request through the shared AppNetworkClient,
 * and every call passes the caller's UserSession along. The library is a GET, recording history
 * and liking are POSTs that send the episode DTO as the body, and unliking is a DELETE keyed by
 * episode ID. The class keeps no state of its own.
 */
package com.belnorel.app.feature.podcast

import com.belnorel.app.core.APIEndpoint
import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.session.UserSession

/** [PodcastLibraryNetworking] against the app server's /podcast endpoints. */
class AppNetworkPodcastLibrary(private val network: AppNetworkClient) : PodcastLibraryNetworking {
    override suspend fun fetchPodcastLibrary(session: UserSession): PodcastLibraryDTO =
        network.getWith(APIEndpoint.PodcastLibrary.library, session = session)

    override suspend fun recordPodcastHistory(episode: PodcastLibraryEpisodeDTO, session: UserSession): PodcastLibraryEpisodeDTO =
        network.postWith(APIEndpoint.PodcastLibrary.history, body = episode, session = session)

    override suspend fun likePodcast(episode: PodcastLibraryEpisodeDTO, session: UserSession): PodcastLibraryEpisodeDTO =
        network.postWith(APIEndpoint.PodcastLibrary.likes, body = episode, session = session)

    /**
     * Unliking sends only the ID in the path and no body, and its result type is whatever
     * network.delete returns.
     */
    override suspend fun unlikePodcast(episodeID: String, session: UserSession) =
        network.delete(APIEndpoint.PodcastLibrary.like(episodeID), session = session)
}
