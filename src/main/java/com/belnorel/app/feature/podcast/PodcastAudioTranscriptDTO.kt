/*
 * Turns a deserialized audio transcript into a PodcastTranscriptPayload, passing language and
 * duration through unchanged and normalizing the segment list.
 */
package com.belnorel.app.feature.podcast

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so JSON that lacks a key still decodes.
 */
@Serializable
data class PodcastAudioTranscriptDTO(
    val language: String? = null,
    val duration: Double? = null,
    val segments: List<PodcastAudioTranscriptSegmentDTO>? = null,
) {
    // Segments ordered by start time, ties broken by id
    val payload: PodcastTranscriptPayload
        get() {
            // A null list yields an empty payload list, and entries whose segment is null are
            // dropped.
            val normalizedSegments = segments
                .orEmpty()
                .mapNotNull(PodcastAudioTranscriptSegmentDTO::segment)
                .sortedWith { first, second ->
                    if (first.start == second.start) {
                        first.id.compareTo(second.id)
                    } else {
                        first.start.compareTo(second.start)
                    }
                }

            // This is a getter with no backing field, so each read rebuilds and re-sorts the list.
            return PodcastTranscriptPayload(
                language = language,
                duration = duration,
                segments = normalizedSegments,
            )
        }
}
