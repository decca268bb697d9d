/*
 * Turns a day's five-element shares, strength level and day master into the parameters of an ink
 * scene: figure style and scale, fog, wind, frost, grass, day phase and season. makeToday reads an
 * optional scene and the current time, then hands everything to compose, which does all the
 * numeric mapping. The computed properties then derive the night and dawn/dusk flags, the
 * solar-term index and the sky color from the stored phase and season.
 */
package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.ui.graphics.Color
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.feature.profile.deps.BiographyFigureStyle
import com.belnorel.app.feature.season.SeasonCal
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import com.belnorel.app.ink.InkDaylight
import com.belnorel.app.ink.InkPalette
import java.time.LocalDateTime

/** 日程墨景模型：人物、日相位、季节与雾/风/霜/草量。
 *
 * 数据来源：[TodayDayBook.Scene]，亦可经 [compose] 合成。 */
data class ScheduleSceneModel(
    /** 人物造型（由日主定）。 */
    val figure: BiographyFigureStyle,
    /** 旺衰 → 人物缩放（由 level 文字推）。 */
    val figureScale: Float,
    /** 日相位 0…1（由 [InkDaylight] 给出）。 */
    val dayPhase: Double,
    /** 季节。 */
    val season: Season,
    /** 雾气 0…1（身弱或水少时多）。 */
    val fog: Double,
    /** 风 0…1（随金份额）。 */
    val wind: Double,
    /** 霜 0…1（秋随金份额，冬恒为 1）。 */
    val frost: Double,
    /** 草量 0…1（随木份额）。 */
    val grass: Double,
    /** 时辰未知。 */
    val hourUnknown: Boolean = false,
    /** 节气索引覆盖；为 null 时按季节取默认值。 */
    val termIndexOverride: Int? = null,
) {
    enum class Season { Spring, Summer, Autumn, Winter }

    /** 是夜（相位 <0.21 或 >0.8）。 */
    val isNight: Boolean get() = dayPhase < 0.21 || dayPhase > 0.8

    /** 晨昏：相位 0.17–0.30 或 0.70–0.84。 */
    val isDawnOrDusk: Boolean
        get() = (dayPhase in 0.17..0.30) || (dayPhase in 0.70..0.84)

    /** 丙日生、未入夜。 */
    val hidesDaySun: Boolean get() =
        figure.dayMaster == "丙" && !isNight

    /** 四季索引（0春/1夏/2秋/3冬）。 */
    val inkSeasonIndex: Int get() = when (season) {
        Season.Spring -> 0; Season.Summer -> 1; Season.Autumn -> 2; Season.Winter -> 3
    }

    /** 24 节气索引；无覆盖时按四季取 3｜9｜15｜21。 */
    val inkTermIndex: Int get() = termIndexOverride ?: run {
        val fallback = listOf(3, 9, 15, 21)
        // Each season maps to a fixed term, so Autumn gives index 2 and term 15.
        fallback[minOf(maxOf(inkSeasonIndex, 0), 3)]
    }

    /** 当前节气与相位下的天空顶色。 */
    val inkSkyTop: Color get() = InkPalette(inkTermIndex, dayPhase).skyTop.color

    companion object {
        fun makeToday(scene: TodayDayBook.Scene?, fallbackDayMaster: String, now: LocalDateTime = LocalDateTime.now()): ScheduleSceneModel {
            // Percents become fractions, so 38 becomes 0.38. A null scene gives an empty map, so
            // every share falls back to 0.2. If two elements share a name, associate keeps the
            // last one.
            val counts = scene?.elements?.associate { it.name to it.percent / 100.0 } ?: emptyMap()
            // An empty level matches none of 弱, 强 or 旺, giving scale 0.90 and a fog base of 0.08.
            // Fog worked example: a weak level with water at 0.10 gives 0.32 + 0.18 + 0.15 × 0.9 =
            // 0.635.
            return compose(
                phase = phase(now),
                season = season(now),
                dayMaster = scene?.dayMaster ?: fallbackDayMaster,
                shares = counts,
                level = scene?.level ?: "",
                termIndex = currentTermIndex(now)
            )
        }

        /// 以给定时刻在节气历中的节气索引。
        fun currentTermIndex(now: LocalDateTime): Int {
            // The local time is pinned to SeasonCal.zone before lookup, so the zone decides which
            // term contains a given clock time.
            val ctx = SeasonSolarTermCalendar.shared.context(now.atZone(SeasonCal.zone).toInstant())
            return ctx.term.rawValue
        }

        /** 五行份额 + 旺衰 + 日主 → 墨景参数（可调试合成）。 */
        internal fun compose(
            phase: Double,
            season: Season,
            dayMaster: String,
            shares: Map<String, Double>,
            level: String,
            termIndex: Int?,
        ): ScheduleSceneModel =
            ScheduleSceneModel(
                figure = BiographyFigureStyle.forDayMaster(dayMaster),
                figureScale = if (level.contains("弱")) 0.80f else if (level.contains("强") || level.contains("旺")) 1.00f else 0.90f,
                termIndexOverride = termIndex,
                dayPhase = phase, season = season,
                fog = minOf(1.0, (if (level.contains("弱")) 0.32 else 0.08) + 0.18 + maxOf(0.0, 0.25 - share(shares, "水")) * 0.9),
                wind = minOf(1.0, share(shares, "金") / 0.38),
                frost = when (season) {
                    // With metal at 0.19, the ratio 0.19 / 0.38 = 0.5 gives frost 0.45 + 0.20 =
                    // 0.65. Any share of 0.38 or more caps it at 0.85.
                    Season.Autumn -> minOf(1.0, 0.45 + 0.40 * minOf(1.0, share(shares, "金") / 0.38))
                    Season.Winter -> 1.0
                    else -> 0.0
                },
                grass = minOf(1.0, share(shares, "木") / 0.35),
            )

        /**
         * A missing element counts as 0.2, so with no data wind is about 0.53 and grass about
         * 0.57.
         */
        private fun share(shares: Map<String, Double>, key: String) = shares[key] ?: 0.2

        /**
         * The now argument is not used; the phase comes only from InkDaylight.
         */
        fun phase(now: LocalDateTime): Double = InkDaylight.phase()

        /** 按年内日序分季：35–125 春、126–219 夏、220–311 秋，其余为冬。 */
        fun season(now: LocalDateTime): Season {
            // dayOfYear starts at 1, and in leap years the boundaries fall one calendar day
            // earlier after February.
            val d = now.dayOfYear
            return when {
                d < 35 -> Season.Winter
                d < 126 -> Season.Spring
                d < 220 -> Season.Summer
                d < 312 -> Season.Autumn
                else -> Season.Winter
            }
        }
    }
}
