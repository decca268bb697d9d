/*
 * Turns today's chart summary into plain numbers, enums and flags that a painter reads to draw a
 * mood scene. makeToday takes element percentages, strength level, remedy element, pillar supports
 * and pattern name from a TodayDayBook.Scene. When the scene is null it uses the given day master
 * and empty data instead. makeBare feeds fixed empty inputs and marks the result as bare land.
 * Both build through compose, which maps inputs to intensities clamped at 1.0, and the computed
 * properties derive night, twilight, sun hiding and sky colour from the stored values.
 */
package com.belnorel.app.feature.tools.moodjournal.painting

import androidx.compose.ui.graphics.Color
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.feature.mindtrace.data.MindTraceClock
import com.belnorel.app.feature.profile.deps.BiographyFigureStyle
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import com.belnorel.app.ink.InkDaylight
import com.belnorel.app.ink.InkPalette
import java.time.Instant
import kotlin.math.max

/// 值 → 场景的纯函数: 画家只读这份模型，不碰命盘模型。
data class MoodSceneModel(
    val figure: BiographyFigureStyle,
    val figureScale: Float,           // 身强大
    val dayPhase: Double,             // 天色朝暮 0 子 ~0.5 午 ~1 次日子
    val season: Int,                  // 0 春 1 夏 2 秋 3 冬
    val fog: Double,                  // ← 身弱 + 水少
    val wind: Double,                 // ← 金
    val frost: Double,                // ← 秋 * 金, 冬满
    val grass: Double,                // ← 木
    val fireLevel: Double,            // ← 火旺
    val waterLevel: Double,           // ← 水润
    val remedy: MoodSceneRemedy,      // 用神五色
    val lamps: List<MoodSceneLamp>,   // 四柱 → 四盏灯 (年 1.0 → 时 0.0)
    val detail: MoodSceneDetail,      // 格局 → 点景
    val stones: List<MoodSceneStone> = emptyList(),  // 默认空
    /// 时辰未知.
    val hourUnknown: Boolean = false,
    /// 白地: 由 makeBare 产出.
    val bareLand: Boolean = false,
    /// 节气索引, 取自 SeasonSolarTermCalendar; InkPalette 用它取 skyTop 染色.
    val inkTermIndex: Int,
) {
    /**
     * Night and twilight overlap, so a phase of 0.18 or 0.82 counts as both night and dawn or
     * dusk.
     */
    val isNight: Boolean get() = dayPhase < 0.21 || dayPhase > 0.80
    /// 晨昏: 0.17–0.30 或 0.70–0.84.
    val isDawnOrDusk: Boolean get() = (dayPhase in 0.17..0.30) || (dayPhase in 0.70..0.84)
    /// 日主为丙、非夜、非白地时隐去白日.
    val hidesDaySun: Boolean get() = !bareLand && figure.dayMaster == "丙" && !isNight
    /// 木刻天顶 skyTop 颜色 (取自 InkPalette).
    val inkSkyTop: Color get() = InkPalette(termIndex = inkTermIndex, phase = dayPhase).skyTop.color

    /**
     * Both factories pass now to compose for the season and solar term, while the phase ignores
     * it.
     */
    companion object {
        /// 有 scene 按其五行、旺衰、用神、四柱与格局作画;
        /// scene 为 null 时用 fallbackDayMaster 与空数据.
        fun makeToday(scene: TodayDayBook.Scene?, fallbackDayMaster: String, now: Instant = MindTraceClock.now()): MoodSceneModel {
            // Percentages become fractions, so 25 becomes 0.25; if two elements share a name, the
            // later one wins under associate.
            val shares = scene?.elements?.associate { it.name to it.percent / 100.0 } ?: emptyMap()
            val phase = phaseOf(now)
            val season = seasonFor(now)
            val dayMaster = scene?.dayMaster ?: fallbackDayMaster
            val level = scene?.level ?: ""
            val remedyElement = scene?.remedyElement
            // Only the first character of each support's where is kept, and compose matches it
            // against the four pillar keys.
            val supports = (scene?.supports ?: emptyList()).map { it.where.take(1) to it.ch }
            val geJuName = scene?.geJuName ?: ""
            return compose(phase = phase, season = season, dayMaster = dayMaster, shares = shares, level = level, remedyElement = remedyElement, supports = supports, geJuName = geJuName, now = now)
        }

        /// 白地场景: 日主甲, 无五行数据, bareLand = true.
        fun makeBare(now: Instant = MindTraceClock.now()): MoodSceneModel = compose(phase = phaseOf(now), season = seasonFor(now), dayMaster = "甲", shares = emptyMap(), level = "", remedyElement = null, supports = emptyList(), geJuName = "", now = now).copy(bareLand = true)

        // MARK: - 天时

        // 相位取自 InkDaylight, 不看 now.
        fun phaseOf(now: Instant): Double = InkDaylight.phase()

        /**
         * Days 35–125 of the year in the clock's zone are spring, 126–219 summer and 220–311
         * autumn, while 1–34 and 312 onward are winter; in a leap year each date after February
         * has a day number one higher.
         */
        fun seasonFor(now: Instant): Int {
            val doy = now.atZone(MindTraceClock.zone).dayOfYear
            return when (doy) {
                in 35..125 -> 0       // 春 ~立春~立夏
                in 126..219 -> 1      // 夏 ~立夏~立秋
                in 220..311 -> 2      // 秋 ~立秋~立冬
                else -> 3             // 冬 ~立冬~立春
            }
        }

        private fun compose(
            phase: Double,
            season: Int,
            dayMaster: String,
            shares: Map<String, Double>,
            level: String,
            remedyElement: String?,
            supports: List<Pair<String, String>>,
            geJuName: String,
            now: Instant,
        ): MoodSceneModel {
            val style = BiographyFigureStyle.forDayMaster(dayMaster)
            // Weak is tested first, so a level containing both 弱 and 强 gives 0.80; a level with
            // neither, including an empty one, gives 0.90.
            val scale = when {
                level.contains("弱") -> 0.80f
                level.contains("强") || level.contains("旺") -> 1.0f
                else -> 0.90f
            }
            // Missing elements count as 0.20 through shareOf, so an empty map yields wind about
            // 0.53, grass and water about 0.57, and fire 0.5.
            val waterS = shareOf(shares, "水")
            val metalS = shareOf(shares, "金")
            val woodS = shareOf(shares, "木")
            // The fog sum below adds 0.32 for weak levels or 0.08 otherwise, plus 0.18, plus 0.9
            // times any water shortfall under 0.25; a weak level with water 0.10 gives 0.635.
            val fireS = shareOf(shares, "火")
            // 身弱与缺水都添雾
            val fogV = minOf(1.0, (if (level.contains("弱")) 0.32 else 0.08) + 0.18 + max(0.0, 0.25 - waterS) * 0.9)
            // Wind reaches 1.0 at a metal share of 0.38, and a share of 0.19 gives 0.5.
            val windV = minOf(1.0, metalS / 0.38)
            // Autumn frost grows with wind, so wind 0.5 gives 0.65; winter is always full, and
            // spring and summer have none.
            val frostV = when (season) { 2 -> minOf(1.0, 0.45 + windV * 0.4); 3 -> 1.0; else -> 0.0 }
            // Any other value, including null and 土, falls to Earth.
            val remedy = when (remedyElement) {
                "木" -> MoodSceneRemedy.Wood
                "火" -> MoodSceneRemedy.Fire
                "水" -> MoodSceneRemedy.Water
                "金" -> MoodSceneRemedy.Metal
                else -> MoodSceneRemedy.Earth
            }
            // Each pillar keeps the first support seen for it; later duplicates are dropped, and
            // positions other than 年, 月, 日 and 时 are skipped by continue.
            val lamps = mutableListOf<MoodSceneLamp>()
            for ((pos, ch) in supports) {
                val dist = when (pos) { "年" -> 1.0; "月" -> 0.68; "日" -> 0.22; "时" -> 0.0; else -> continue }
                if (lamps.none { it.position == pos }) {
                    lamps += MoodSceneLamp(position = pos, ch = ch, distance = dist)
                }
            }
            // Branches are tested in order, so a name containing both 食 and 官 gives Hearth; an
            // empty name gives Footprints.
            val detail = when {
                geJuName.contains("食") || geJuName.contains("伤") -> MoodSceneDetail.Hearth
                geJuName.contains("官") || geJuName.contains("杀") -> MoodSceneDetail.Steps
                geJuName.contains("印") -> MoodSceneDetail.Cave
                geJuName.contains("比") || geJuName.contains("劫") || geJuName.contains("禄") || geJuName.contains("刃") -> MoodSceneDetail.Companion
                geJuName.contains("财") -> MoodSceneDetail.Basket
                else -> MoodSceneDetail.Footprints
            }
            // Stones and hourUnknown keep their defaults here, and the term index is taken for the
            // same now as the season.
            return MoodSceneModel(
                figure = style,
                figureScale = scale,
                dayPhase = phase,
                season = season,
                fog = fogV,
                wind = windV,
                frost = frostV,
                grass = minOf(1.0, woodS / 0.35),
                fireLevel = minOf(1.0, fireS / 0.40),
                waterLevel = minOf(1.0, waterS / 0.35),
                remedy = remedy,
                lamps = lamps,
                detail = detail,
                inkTermIndex = SeasonSolarTermCalendar.shared.context(now).term.rawValue,
            )
        }

        /**
         * Absent names fall back to 0.20, so missing data never reads as a zero share.
         */
        private fun shareOf(shares: Map<String, Double>, name: String): Double = shares[name] ?: 0.20
    }
}
