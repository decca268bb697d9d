/*
 * Converts remote articles and categories into WenDaoEpisode and WenDaoProgram models. Text, tags
 * and remote URLs come from the remote items, while local asset names are borrowed from the
 * fallback WenDaoHomeContent by cycling through its items by index. Both lists keep their input
 * order. Empty input is handled differently for each list: it yields no episodes but the unchanged
 * fallback programs.
 */
package com.belnorel.app.feature.today.wendao

internal object WenDaoRemoteMapping {
    fun remoteEpisodes(
        articles: List<WenDaoRemoteArticle>,
        fallback: WenDaoHomeContent,
    ): List<WenDaoEpisode> {
        if (articles.isEmpty()) {
            return emptyList()
        }
        // This list always has at least the lead, so the modulo below never divides by zero.
        // Example: a lead plus two recommendations and two picks gives 5 items, so index 6 reuses
        // item 6 % 5 = 1, the first recommendation.
        val fallbackEpisodes = listOf(fallback.lead) + fallback.recommendations + fallback.editorPicks
        return articles.mapIndexed { index, article ->
            val artwork = fallbackEpisodes[index % fallbackEpisodes.size]
            WenDaoEpisode(
                id = article.id,
                title = article.title,
                summary = article.summary,
                quote = article.summary,
                host = article.authorName,
                duration = article.durationText,
                heatText = "最新",
                coverAssetName = artwork.coverAssetName,
                badgeAssetName = artwork.badgeAssetName,
                category = article.categoryName,
                tags = article.tagNames,
                coverURL = article.coverURL,
                audioURL = article.audioURL,
                series = article.series,
                bookName = article.bookName,
                chapterNumber = article.chapterNumber,
            )
        }
    }

    fun remotePrograms(
        categories: List<WenDaoRemoteCategory>,
        fallback: WenDaoHomeContent,
    ): List<WenDaoProgram> {
        if (categories.isEmpty()) {
            // Unlike episodes, no categories keeps the bundled programs instead of an empty list.
            return fallback.programs
        }
        // This requires fallback.programs to be non-empty whenever categories are present, because
        // the index is taken modulo its size.
        return categories.mapIndexed { index, category ->
            val artwork = fallback.programs[index % fallback.programs.size]
            WenDaoProgram(
                id = category.id,
                title = category.name,
                subtitle = category.description,
                coverAssetName = artwork.coverAssetName,
                coverURL = category.coverURL,
            )
        }
    }
}
