package com.belnorel.app.feature.tools.naming

import androidx.compose.ui.graphics.Color
import com.belnorel.app.ink.InkDaylight
import com.belnorel.app.ink.InkPalette
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Scene model inputs: day phase from the hour, season from 节气/season.
 */
data class NamingSceneModel(
    val dayPhase: Double,               // fraction of the day (from hour)
    val season: NamingSeason,
    val dayMaster: String,              // 日主
    val scene: NamingComposeScene? = null,
    val hourUnknown: Boolean = false,
    val bareLand: Boolean = false,
    val intake: Boolean = false,
) {
    /** 0 春 / 1 夏 / 2 秋 / 3 冬 */
    val inkSeasonIndex: Int
        get() = when (season) {
            NamingSeason.Spring -> 0
            NamingSeason.Summer -> 1
            NamingSeason.Autumn -> 2
            NamingSeason.Winter -> 3
        }

    /** 春 3 / 夏 9 / 秋 15 / 冬 21 */
    val inkTermIndex: Int
        get() = intArrayOf(3, 9, 15, 21)[inkSeasonIndex.coerceIn(0, 3)]

    /** Sky-top colour from InkPalette(termIndex, dayPhase). */
    val inkSkyTop: Color get() = InkPalette(inkTermIndex, dayPhase).skyTop.color

    companion object {
        /** BaZi hour branches in order, used for dayPhase. */
        private val branchOrder =
            listOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")
        private val spring = listOf("立春", "雨水", "惊蛰", "春分", "清明", "谷雨")
        private val summer = listOf("立夏", "小满", "芒种", "夏至", "小暑", "大暑")
        private val autumn = listOf("立秋", "处暑", "白露", "秋分", "寒露", "霜降")

        /** Current daylight phase; `now` is not used. */
        fun phase(now: LocalDateTime): Double = InkDaylight.phase()

        /**
         * dayPhase from the birth hour branch.
         * Missing/unknown branch → 0.3.
         */
        fun dayPhase(branch: String?): Double {
            // A null branch and a name outside branchOrder both give 0.3; the phase is never
            // derived from a missing hour.
            val idx = branchOrder.indexOf(branch ?: return 0.3)
            // Each branch covers two hours, so "午" (index 6) gives 6 × 2 / 24 = 0.5 and "子" gives
            // 0.0.
            return if (idx >= 0) idx.toDouble() * 2.0 / 24.0 else 0.3
        }

        /** Season from the 节气 name (fallback: season name); unknown → 冬. */
        fun season(term: String?, seasonName: String?): NamingSeason {
            // A non-null term always decides the season and seasonName is ignored; 立冬 to 大寒 and
            // any unrecognised term all give Winter.
            if (term != null) {
                return when {
                    term in spring -> NamingSeason.Spring
                    term in summer -> NamingSeason.Summer
                    term in autumn -> NamingSeason.Autumn
                    else -> NamingSeason.Winter
                }
            }
            // Matched by substring in the order 春, 夏, 秋, so the first of these found wins; no
            // match gives Winter.
            if (seasonName != null) {
                when {
                    "春" in seasonName -> return NamingSeason.Spring
                    "夏" in seasonName -> return NamingSeason.Summer
                    "秋" in seasonName -> return NamingSeason.Autumn
                }
            }
            return NamingSeason.Winter
        }

        /**
         * Season from the day of year.
         */
        fun season(now: LocalDateTime): NamingSeason {
            val doy = now.dayOfYear
            return when {
                // In a non-leap year, day 35 is Feb 4, 126 is May 6, 220 is Aug 8 and 312 is Nov
                // 8, matching 立春, 立夏, 立秋 and 立冬 in NamingTerms. In a leap year each boundary falls
                // one calendar day earlier.
                doy in 35..125 -> NamingSeason.Spring
                doy in 126..219 -> NamingSeason.Summer
                doy in 220..311 -> NamingSeason.Autumn
                else -> NamingSeason.Winter
            }
        }

        /** Scene model for the birth data. */
        fun makeBirth(
            scene: NamingComposeScene?,
            dayMaster: String,
            hourBranch: String?,
            hourPrecision: String?,
            termName: String?,
            seasonName: String?,
        ): NamingSceneModel {
            // Only the exact string "unknown" counts. In that case dayPhase is always 0.19 and
            // hourBranch is not read.
            val unknown = hourPrecision == "unknown"
            return NamingSceneModel(
                dayPhase = if (unknown) 0.19 else dayPhase(hourBranch),
                season = season(termName, seasonName),
                dayMaster = scene?.dayMaster ?: dayMaster,
                scene = scene,
                hourUnknown = unknown,
            )
        }

        /** Bare-land scene model for the current time. */
        fun makeBare(now: LocalDateTime = LocalDateTime.now(ZoneId.systemDefault())) =
            NamingSceneModel(
                dayPhase = phase(now),
                season = season(now),
                dayMaster = "甲", // 日主
                bareLand = true,
            )
    }
}
