/*
 * Contract for loading an article's transcript payload, suspending until it arrives.
 */
package com.belnorel.app.feature.podcast

interface PodcastTranscriptFetching {
    suspend fun fetchTranscript(articleID: String): PodcastTranscriptPayload
}
