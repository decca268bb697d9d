/*
 * A serializable, immutable record whose nullable fields default to null, so decoded input may
 * omit them.
 */
package com.belnorel.app.feature.biography.archive

import kotlinx.serialization.Serializable

/**
 * Decoding fails if any field without a default is missing.
 */
@Serializable
data class ProfileArchivePillar(
    val tianGan: String,
    val diZhi: String,
    val tianGanWuXing: String,
    val diZhiWuXing: String,
    val naYin: String,
    val yinYang: ProfileArchivePillarYinYang? = null,
    val zhuXing: String,
    val zangGan: List<String>,
    val zangGanShiShen: List<String>,
    val diShi: String? = null,
    val xun: String? = null,
    val xunKong: String? = null,
)
