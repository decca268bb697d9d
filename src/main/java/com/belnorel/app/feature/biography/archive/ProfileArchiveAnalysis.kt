/*
 * Holds three optional, serializable analysis sections, each null when absent.
 */
package com.belnorel.app.feature.biography.archive

import kotlinx.serialization.Serializable

@Serializable
data class ProfileArchiveAnalysis(
    val chart: ProfileArchiveChart? = null,
    val geJu: ProfileArchiveGeJuResult? = null,
    val energy: ProfileArchiveEnergyResult? = null,
) {
    /**
     * Ranges 0 to 3; only energy set gives 1.
     */
    val remoteSectionCount: Int
        get() = listOf(chart, geJu, energy).count { it != null }

    val hasRemoteData: Boolean
        get() = remoteSectionCount > 0

    companion object {
        /**
         * All sections null, so hasRemoteData is false.
         */
        val empty = ProfileArchiveAnalysis()
    }
}
