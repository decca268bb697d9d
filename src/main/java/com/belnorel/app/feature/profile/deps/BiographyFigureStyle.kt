/*
 * Maps a day-master stem to a figure style made of an object name, a fallback symbol name and a
 * tint. forProfile takes the first character of a profile's dayMaster and looks it up through
 * forDayMaster. It then drops the unmatched default style. glyphChar turns the object name into
 * one display character.
 */
package com.belnorel.app.feature.profile.deps

import androidx.compose.ui.graphics.Color
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle

data class BiographyFigureStyle(
    val dayMaster: String,
    val objectName: String,
    val fallbackSymbol: String,
    val tint: Color,
) {
    /**
     * Unknown or empty object names, such as the one the forDayMaster default produces, give "·".
     */
    internal val glyphChar: String
        get() = when (objectName) {
            "大树" -> "树"
            "灯火" -> "灯"
            "太阳" -> "日"
            "花藤" -> "藤"
            "细雨" -> "雨"
            "大河" -> "河"
            "田地" -> "田"
            "剑" -> "剑"
            "山" -> "山"
            "玉" -> "玉"
            else -> "·"
        }

    companion object {
        /**
         * Ten stems are matched. Any other input still returns a style, with an empty objectName
         * and the ink colour, which forProfile treats as no style.
         */
        fun forDayMaster(gan: String): BiographyFigureStyle {
            return when (gan) {
                "甲" -> BiographyFigureStyle(gan, "大树", "tree.fill", rgb(0.24, 0.40, 0.27))
                "乙" -> BiographyFigureStyle(gan, "花藤", "leaf.fill", rgb(0.36, 0.52, 0.33))
                "丙" -> BiographyFigureStyle(gan, "太阳", "sun.max.fill", rgb(0.80, 0.42, 0.18))
                "丁" -> BiographyFigureStyle(gan, "灯火", "flame.fill", rgb(0.76, 0.36, 0.22))
                "戊" -> BiographyFigureStyle(gan, "山", "mountain.2.fill", rgb(0.53, 0.42, 0.30))
                "己" -> BiographyFigureStyle(gan, "田地", "square.grid.3x3.fill", rgb(0.60, 0.48, 0.32))
                "庚" -> BiographyFigureStyle(gan, "剑", "bolt.fill", rgb(0.42, 0.44, 0.47))
                "辛" -> BiographyFigureStyle(gan, "玉", "diamond.fill", rgb(0.49, 0.60, 0.56))
                "壬" -> BiographyFigureStyle(gan, "大河", "water.waves", rgb(0.25, 0.42, 0.56))
                "癸" -> BiographyFigureStyle(gan, "细雨", "cloud.rain.fill", rgb(0.36, 0.49, 0.60))
                else -> BiographyFigureStyle(gan, "", "circle.fill", BiographyStyle.ink)
            }
        }

        fun forProfile(profile: HomeProfile?): BiographyFigureStyle? {
            // A null profile, a null dayMaster or an empty dayMaster all return null. For example,
            // a dayMaster starting with "丙" gives gan "丙", which yields the "太阳" style with glyph
            // "日".
            val gan = profile?.dayMaster?.firstOrNull()?.toString() ?: return null
            val style = forDayMaster(gan)
            // An unmatched stem gives null here instead of the default style.
            return style.takeIf { it.objectName.isNotEmpty() }
        }

        /**
         * Components are expected in 0..1, and alpha stays at the Compose default of fully opaque.
         */
        private fun rgb(r: Double, g: Double, b: Double): Color =
            Color(r.toFloat(), g.toFloat(), b.toFloat())
    }
}
