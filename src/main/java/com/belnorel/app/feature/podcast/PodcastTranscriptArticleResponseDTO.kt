package com.belnorel.app.feature.podcast

import kotlinx.serialization.Serializable

/** Strapi list response holding at most one article with its audio transcript. */
@Serializable
data class PodcastTranscriptArticleResponseDTO(
    val data: List<Article> = emptyList(),
) {
    @Serializable
    data class Article(val audioTranscript: PodcastAudioTranscriptDTO? = null)
}
