/*
 * Holds one episode's display and playback metadata as an immutable, serializable record.
 */
package com.belnorel.app.feature.today.wendao

import kotlinx.serialization.Serializable

/**
 * When decoding, fields without defaults must be present, while tags, both URLs, series, bookName
 * and chapterNumber may be omitted.
 */
@Serializable
data class WenDaoEpisode(
    val id: String,
    val title: String,
    val summary: String,
    val quote: String,
    val host: String,
    val duration: String,
    val heatText: String,
    val coverAssetName: String,
    val badgeAssetName: String,
    val category: String,
    val tags: List<String> = emptyList(),
    // 远程封面地址与网络音频地址，可缺省。
    val coverURL: String? = null,
    val audioURL: String? = null,
    // 所属系列。
    val series: String = "",
    val bookName: String = "",
    val chapterNumber: Int? = null
)
