/*
 * Serializable transcript span with id, start and end times, optional speaker, and text.
 */
package com.belnorel.app.feature.podcast

import kotlinx.serialization.Serializable

@Serializable
data class PodcastTranscriptSegment(
    val id: Int,
    val start: Double,
    val end: Double,
    val speaker: String? = null,
    val text: String,
)
