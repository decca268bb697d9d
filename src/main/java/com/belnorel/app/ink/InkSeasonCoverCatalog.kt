/*
 * Builds, once and lazily, a map from each cover asset name to the lowest absolute pentad number
 * whose term and pentad names point to that asset in SeasonArchive.phenologyCoverAssets. Both
 * lookups go through that map.
 */
package com.belnorel.app.ink

import com.belnorel.app.feature.season.SeasonAlmanac
import com.belnorel.app.feature.season.SeasonArchive

/**
 * 封面插画文件名与候号（节气序号 × 3 + 候序号）的反查表。
 */
object InkSeasonCoverCatalog {

    const val lifestyleAsset = "season_lifestyle_cover"

    // 同一个文件名可能挂在多个候上，取最小的候号。
    val houByAsset: Map<String, Int> by lazy {
        val map = HashMap<String, Int>()
        val todayNames = SeasonAlmanac.termNames
        // Keys are sorted so the order of iteration is stable. A key is skipped if it is not
        // exactly "term|pentad" or if it names an unknown term or pentad.
        for (key in SeasonArchive.phenologyCoverAssets.keys.sorted()) {
            val asset = SeasonArchive.phenologyCoverAssets[key] ?: continue
            val parts = key.split("|")
            if (parts.size != 2) continue
            val termIndex = todayNames.indexOf(parts[0]).takeIf { it >= 0 } ?: continue
            val houIndex = SeasonAlmanac.pentads(termIndex).indexOfFirst { it.name == parts[1] }
                .takeIf { it >= 0 } ?: continue
            // For example, term index 2 with pentad index 1 gives 7.
            val absoluteHou = termIndex * 3 + houIndex
            val existing = map[asset]
            if (existing == null || existing > absoluteHou) {
                map[asset] = absoluteHou
            }
        }
        map
    }

    /** 按节气名与候名查候号。 */
    fun hou(termName: String, phaseName: String): Int? =
        SeasonArchive.phenologyCoverAssets["$termName|$phaseName"]?.let { houByAsset[it] }

    fun hou(assetName: String): Int? = houByAsset[assetName]
}
