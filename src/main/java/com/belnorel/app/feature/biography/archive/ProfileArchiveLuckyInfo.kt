package com.belnorel.app.feature.biography.archive

import kotlinx.serialization.Serializable

/** Lucky hints of the energy result (`/mingli/enbal`); every field may be missing. */
@Serializable
data class ProfileArchiveLuckyInfo(
    val luckyDirection: String? = null,
    val luckyColor: String? = null,
    val luckyTimeRange: String? = null,
    val luckyNumbers: String? = null,
    val luckyNumber: Int? = null,
)
