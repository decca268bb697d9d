/*
 * Serializable transcript with optional language and duration, plus a required list of segments.
 */
package com.belnorel.app.feature.podcast

import kotlinx.serialization.Serializable

@Serializable
data class PodcastTranscriptPayload(
    val language: String? = null,
    val duration: Double? = null,
    val segments: List<PodcastTranscriptSegment>,
)
