/*
 * Holds one remotely fetched article. WenDaoRemoteMapping.remoteEpisodes copies most of its fields
 * into a WenDaoEpisode. The chapter number, cover link and audio link may be null.
 */
package com.belnorel.app.feature.today.wendao

data class WenDaoRemoteArticle(
    val id: String,
    val slug: String,
    val title: String,
    val summary: String,
    val authorName: String,
    val categoryName: String,
    val categorySlug: String,
    val durationText: String,
    val series: String,
    val bookName: String,
    val chapterNumber: Int?,
    val tagNames: List<String>,
    val coverURL: String?,
    val audioURL: String?,
)
