/*
 * Serializable record that converts a library episode to and from a WenDaoEpisode. The constructor
 * flattens an episode into plain strings, turning null URLs into empty strings and keeping at most
 * five tags. The episode getter rebuilds a WenDaoEpisode, fills empty fields with defaults and
 * turns empty URLs back into null. A round trip drops any slug or fallbackCover, because the
 * constructor sets both to empty.
 */
package com.belnorel.app.feature.podcast

import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import kotlinx.serialization.Serializable

/**
 * When decoding, every property except chapterNumber has no default, so each must be present.
 */
@Serializable
data class PodcastLibraryEpisodeDTO(
    val id: String,
    val slug: String,
    val title: String,
    val summary: String,
    val quote: String,
    val host: String,
    val duration: String,
    val category: String,
    val series: String,
    val bookName: String,
    val chapterNumber: Int? = null,
    val tags: List<String>,
    val cover: String,
    val fallbackCover: String,
    val audioUrl: String,
) {
    constructor(episode: WenDaoEpisode) : this(
        id = episode.id,
        slug = "",
        title = episode.title,
        summary = episode.summary,
        quote = episode.quote,
        host = episode.host,
        duration = episode.duration,
        category = episode.category,
        series = episode.series,
        bookName = episode.bookName,
        chapterNumber = episode.chapterNumber,
        tags = episode.tags.take(5),
        cover = episode.coverURL.orEmpty(),
        fallbackCover = "",
        audioUrl = episode.audioURL.orEmpty(),
    )

    /**
     * Builds a new instance on each read; the three unnamed arguments depend on WenDaoEpisode's
     * parameter order.
     */
    val episode: WenDaoEpisode
        get() = WenDaoEpisode(
            id = id,
            title = title,
            summary = summary,
            quote = quote.ifEmpty { summary },
            host = host.ifEmpty { "灵栖播客" },
            duration = duration,
            "",
            "wendao_cover_half_summer_v2",
            badgeAssetName(category),
            category = category.ifEmpty { "闻道" },
            tags = tags.take(5),
            coverURL = remoteURL(cover, fallbackCover),
            audioURL = remoteURL(audioUrl, ""),
            series = series,
            bookName = bookName,
            chapterNumber = chapterNumber,
        )

    // Returns the primary URL if set, otherwise the fallback, or null when both are empty.
    private fun remoteURL(primary: String, fallback: String): String? =
        when {
            // For example, an empty cover with fallbackCover "x" yields "x", while audioUrl uses
            // an empty fallback, so an empty one becomes null.
            primary.isNotEmpty() -> primary
            fallback.isNotEmpty() -> fallback
            else -> null
        }

    /**
     * The getter passes the raw category, so an empty one gets the cultivation badge even though
     * it is shown as 闻道.
     */
    private fun badgeAssetName(category: String): String =
        when (category) {
            "人情", "故事" -> "wendao_series_ritual_v2"
            "节气" -> "wendao_series_season_v2"
            else -> "wendao_series_cultivation_v2"
        }
}
