/*
 * Holds a serializable chart of four pillars plus an optional shengXiao string, and exposes them
 * as labelled display entries.
 */
package com.belnorel.app.feature.biography.archive

import kotlinx.serialization.Serializable

@Serializable
data class ProfileArchiveChart(
    val shengXiao: String? = null,
    val year: ProfileArchivePillar,
    val month: ProfileArchivePillar,
    val day: ProfileArchivePillar,
    val hour: ProfileArchivePillar
) {
    /**
     * Rebuilt on every access, in fixed year, month, day, hour order; only the day entry sets
     * isDayMaster.
     */
    val pillars: List<ProfileArchivePillarDisplay>
        get() = listOf(
            ProfileArchivePillarDisplay("年柱", year, isDayMaster = false),
            ProfileArchivePillarDisplay("月柱", month, isDayMaster = false),
            ProfileArchivePillarDisplay("日柱", day, isDayMaster = true),
            ProfileArchivePillarDisplay("时柱", hour, isDayMaster = false)
        )
}
