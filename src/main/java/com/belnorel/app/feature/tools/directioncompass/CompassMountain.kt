/*
 * Builds the fixed catalog of 24 compass mountains and checks whether a given list matches it.
 * Entry i is centered at i × 15° with a 7.5° half-span, so neighbouring sectors meet edge to edge
 * and the 24 together cover 360°.
 */
package com.belnorel.app.feature.tools.directioncompass

import kotlin.math.abs
import kotlinx.serialization.Serializable

@Serializable
data class CompassMountain(
    val index: Int,
    val name: String,
    val directionCode: String,
    val centerDegrees: Double,
    val halfSpanDegrees: Double,
    val traditionalNote: String,
) {
    val id: Int get() = index

    companion object {
        val builtInCatalog: List<CompassMountain> = listOf(
            "子", "癸", "丑", "艮", "寅", "甲", "卯", "乙", "辰", "巽", "巳", "丙",
            "午", "丁", "未", "坤", "申", "庚", "酉", "辛", "戌", "乾", "亥", "壬",
        ).mapIndexed { index, name ->
            val direction = listOf("N", "N", "NE", "NE", "NE", "E", "E", "E", "SE", "SE", "SE", "S",
                "S", "S", "SW", "SW", "SW", "W", "W", "W", "NW", "NW", "NW", "N")[index]
            // For example, index 3 is centered at 45° and takes NE from the parallel direction
            // list, while index 23 is centered at 345° and maps back to N.
            CompassMountain(index, name, direction, index * 15.0, 7.5,
                name + "山以 ${(index * 15.0).toInt()}° 为中心，用于细分朝向；单一山向不代表吉凶。")
        }

        /**
         * A list passes only if it has exactly 24 entries with unique indices and names, and every
         * built-in entry is matched on index, name, direction code, center and half-span; notes
         * are not compared.
         */
        fun isValidCatalog(values: List<CompassMountain>): Boolean = values.size == 24 &&
            values.map(CompassMountain::index).toSet().size == 24 &&
            values.map(CompassMountain::name).toSet().size == 24 && builtInCatalog.all { expected ->
                values.any { it.index == expected.index && it.name == expected.name &&
                    it.directionCode == expected.directionCode &&
                    CompassAngle.distance(it.centerDegrees, expected.centerDegrees) < 0.001 &&
                    abs(it.halfSpanDegrees - 7.5) < 0.001 }
            }
    }
}
