/*
 * Serializable trio of optional strings; keys missing from decoded input become null.
 */
package com.belnorel.app.feature.biography.archive

import kotlinx.serialization.Serializable

@Serializable
data class ProfileArchivePillarYinYang(
    val tianGan: String? = null,
    val diZhi: String? = null,
    val wuXing: String? = null,
)
