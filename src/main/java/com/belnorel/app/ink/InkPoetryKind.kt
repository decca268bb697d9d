/*
 * Maps asset names to one of four poetry image kinds and gives each kind a design canvas width.
 * fromAssetName tries the exact appreciation name, then numbered prefixes whose numbers must be in
 * range, then a hero suffix from a fixed list, and returns null for anything else.
 */
package com.belnorel.app.ink

/**
 * 诗词资源身份。未识别返回 null。
 */
sealed class InkPoetryKind {
    data class Cover(val n: Int) : InkPoetryKind()   // 1…12
    data object Appreciation : InkPoetryKind()
    data class PoemBG(val n: Int) : InkPoetryKind()  // 1…6
    data class Hero(val name: String) : InkPoetryKind() // study/hall/gate/eave/chamber

    /** 来源设计稿画布宽。 */
    val designWidth: Double
        get() = when (this) {
            is Cover, Appreciation -> 300.0
            is PoemBG -> 320.0
            is Hero -> 360.0
        }

    companion object {
        private val heroes = listOf("study", "hall", "gate", "eave", "chamber")

        fun fromAssetName(name: String): InkPoetryKind? {
            if (name == "poetry_appreciation_cover") return Appreciation
            number(name, "poetry_cover_", 12)?.let { return Cover(it) }
            number(name, "today_poem_bg_", 6)?.let { return PoemBG(it) }
            if (name.startsWith("today_place_hero_")) {
                val hero = name.substring("today_place_hero_".length)
                if (heroes.contains(hero)) return Hero(hero)
            }
            return null
        }

        /** 取前缀后的整数，须落在 1…[max]。 */
        private fun number(name: String, prefix: String, max: Int): Int? {
            if (!name.startsWith(prefix)) return null
            val s = name.substring(prefix.length)
            // A non-numeric or empty suffix yields null.
            val v = s.toIntOrNull() ?: return null
            // Out-of-range numbers such as poetry_cover_0 or poetry_cover_13 are rejected rather
            // than clamped.
            return if (v in 1..max) v else null
        }
    }
}
