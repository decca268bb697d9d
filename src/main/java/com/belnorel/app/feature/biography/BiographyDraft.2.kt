package com.belnorel.app.feature.biography

import kotlinx.serialization.Serializable

/**
 * When Birth is decoded, fields with defaults may be missing, but dateText, line and pillars are
 * required, and decoding fails without them.
 */
@Serializable
class BiographyDraft {

    /**
     * 出生数据。
     */
    @Serializable
    data class Birth(
        val dateText: String,
        val termName: String? = null,
        val daysAfterTerm: Int? = null,
        val seasonName: String? = null,
        val hourBranch: String? = null,
        val hourName: String? = null,
        val hourLight: String? = null,
        val hourPrecision: String? = null,
        val hourPending: Boolean? = null,
        val hourBlockName: String? = null,
        val hourCandidates: List<String>? = null,
        val shengXiao: String? = null,
        val line: String,
        val pillars: List<Pillar>,
    )
}
