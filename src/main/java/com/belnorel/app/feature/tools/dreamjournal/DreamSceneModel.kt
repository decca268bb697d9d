/*
 * Builds the parameters of a dream-journal landscape scene (time of day, season, fog, wind, frost,
 * grass, fire and water levels, remedy element, shore detail, support lamps) from today's day-book
 * scene data. makeToday and makeBare work out the day phase and the season, then hand everything
 * to compose, which turns element shares, strength level and pattern name into scaled 0..1 values.
 * dream() copies a model under a different phase, adding fog in the early hours. The computed
 * properties then read dayPhase, dayMaster and season to decide night, dawn or dusk, sun hiding,
 * figure art and ink colours.
 */
package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.ui.graphics.Color
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.feature.biography.ink.BiographyInk
import com.belnorel.app.ink.InkDaylight
import com.belnorel.app.ink.InkPalette
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** 解梦场景模型：由今日五行数据推出的场景参数。 */
class DreamSceneModel(
    val isToday: Boolean,
    val dayPhase: Double, // 0..1 一天进度：0 子夜 / 0.25 日出 / 0.5 日中 / 0.75 日落
    val season: Int, // 0..3：0 春 1 夏 2 秋 3 冬
    val fog: Double, // 岸雾 0..1
    val wind: Double, // 石块风化 0..1
    val frost: Double, // 树梢挂霜 0..1
    val grass: Double, // 岸草丰茂 0..1
    val remedy: Remedy,
    val detail: Detail,
    /** 日主天干 — 远景岸边人物据此取字 */
    val dayMaster: String = "甲",
    /** 人物体量：身弱 0.8 / 中和 0.9 / 身旺 1.0 */
    val figureScale: Float = 0.9f,
    /** 火意 0..1 */
    val fireLevel: Double = 0.0,
    /** 水意 0..1 */
    val waterLevel: Double = 0.0,
    /** 年/月/日/时 干支灯 */
    val lamps: List<Lamp> = emptyList(),
    /** 时辰未详 */
    val hourUnknown: Boolean = false,
    /** 无日柱 */
    val bareLand: Boolean = false,
) {
    /** 夜间与晨昏判定（按 dayPhase） */
    val isNight: Boolean get() = dayPhase < 0.21 || dayPhase > 0.80
    /**
     * The two ranges overlap with isNight, so a phase such as 0.18 counts as both night and dawn,
     * while 0.75 counts as dusk but not night.
     */
    val isDawnOrDusk: Boolean get() = (dayPhase in 0.17..0.30) || (dayPhase in 0.70..0.84)

    /** 日主为丙且非夜间时隐去白日太阳 */
    val hidesDaySun: Boolean get() = !bareLand && dayMaster == "丙" && !isNight

    /** 日主是否为十天干之一（有对应人物图） */
    val hasFigureArt: Boolean get() = "甲乙丙丁戊己庚辛壬癸".map { it.toString() }.contains(dayMaster)

    /** 节气墨色序号 */
    val inkTermIndex: Int get() = BiographyInk.termIndex(season, isToday)

    /** 穹顶色，随节气与时段 */
    val inkSkyTop: Color get() =
        InkPalette(inkTermIndex, dayPhase).skyTop.color

    /** 以给定 phase 生成梦境版本，清晨加雾 */
    fun dream(phase: Double) = DreamSceneModel(
        isToday, phase, season,
        kotlin.math.min(1.0, fog + if (phase < 0.20) 0.12 else 0.0),
        wind, frost, grass, remedy, detail,
        dayMaster, figureScale, fireLevel, waterLevel, lamps, hourUnknown, bareLand,
    )

    /** 补救五行 */
    enum class Remedy { fire, water, wood, metal, earth }

    /** 按格局名取的岸边点景 */
    enum class Detail { hearth, steps, cave, companion, basket, footprints }

    /** 年/月/日/时 干支灯 */
    data class Lamp(val position: String, val ch: String, val distance: Double)

    /**
     * The factories compute phase and season once and pass them to compose, so callers never build
     * the derived fields by hand.
     */
    companion object {
        /** 一天进度 0..1 */
        private fun phase(now: Instant, zone: ZoneId): Double = InkDaylight.phase()

        /** 季相 0..3 */
        fun season(now: Instant, zone: ZoneId): Int {
            // The day of the year is taken in the given zone, so the same instant can land on
            // different days in different zones. Days 35..125 give spring, 126..219 summer and
            // 220..311 autumn; days 1..34 and day 312 onward both give winter.
            val d = LocalDate.ofInstant(now, zone)
            val day = d.dayOfYear
            return when {
                day in 35..125 -> 0
                day in 126..219 -> 1
                day in 220..311 -> 2
                else -> 3
            }
        }

        /** 今日实盘：由后端 Scene 推出场景 */
        fun makeToday(scene: TodayDayBook.Scene?, fallbackDayMaster: String, now: Instant = Instant.now(), zone: ZoneId = ZoneId.systemDefault()): DreamSceneModel {
            // Element percents become fractions, so 30 becomes 0.3. A null scene gives an empty
            // map, and every element share then falls back to 0.2 in compose.
            val inf = scene?.elements?.associate { it.name to it.percent / 100.0 } ?: emptyMap()
            val phase = phase(now, zone)
            val season = season(now, zone)
            return compose(
                isToday = true,
                phase = phase,
                season = season,
                dayMaster = scene?.dayMaster ?: fallbackDayMaster,
                shares = inf,
                level = scene?.level ?: "",
                remedyElement = scene?.remedyElement,
                supports = scene?.supports?.map { it.where.take(1) to it.ch } ?: emptyList(),
                geJuName = scene?.geJuName ?: "",
            )
        }

        /** 无日柱空心圆相（bareLand） */
        fun makeBare(now: Instant = Instant.now(), zone: ZoneId = ZoneId.systemDefault()): DreamSceneModel {
            // With no shares, every element counts as 0.2. Fog then works out to 0.08 + 0.18 +
            // 0.05 × 0.9 = 0.305.
            return compose(
                isToday = false,
                phase = phase(now, zone),
                season = season(now, zone),
                dayMaster = "甲",
                shares = emptyMap<String, Double>(),
                level = "",
                remedyElement = null,
                supports = emptyList(),
                geJuName = "",
                bareLand = true,
            )
        }

        @Suppress("LongParameterList")
        private fun compose(
            isToday: Boolean,
            phase: Double,
            season: Int,
            dayMaster: String,
            shares: Map<String, Double>,
            level: String,
            remedyElement: String?,
            supports: List<Pair<String, String>>,
            geJuName: String,
            bareLand: Boolean = false,
        ): DreamSceneModel {
            // 缺省五行占比按 0.2 计
            fun share(key: String): Double = shares[key] ?: 0.2

            // A level containing 弱 wins even if it also contains 强 or 旺, because it is checked
            // first.
            val isWeak = level.contains("弱")
            val bodyScale = when {
                isWeak -> 0.8f
                level.contains("强") || level.contains("旺") -> 1.0f
                else -> 0.9f
            }
            val water = share("水")
            val metal = share("金")
            val wood = share("木")
            val fire = share("火")
            // Example: water 0.10, not weak, gives 0.08 + 0.18 + 0.15 × 0.9 = 0.395. Being weak
            // adds 0.24. Water at 0.25 or above adds nothing.
            val fog = kotlin.math.min(1.0, (if (isWeak) 0.32 else 0.08) + 0.18 + kotlin.math.max(0.0, 0.25 - water) * 0.9)
            // Metal 0.19 gives wind 0.5; any share of 0.38 or more saturates at 1.0.
            val wind = kotlin.math.min(1.0, metal / 0.38)
            // Autumn frost runs from 0.45 up to 0.85 as wind rises. Winter is always full frost,
            // and spring and summer have none.
            val frost = when (season) {
                2 -> kotlin.math.min(1.0, 0.45 + wind * 0.4)
                3 -> 1.0
                else -> 0.0
            }
            // A null or unrecognized remedy element falls through to earth.
            val remedy = when (remedyElement) {
                "火" -> Remedy.fire
                "水" -> Remedy.water
                "木" -> Remedy.wood
                "金" -> Remedy.metal
                else -> Remedy.earth
            }
            // Lamps keep the order of the supports. Only the first support for each position is
            // kept, and positions other than 年, 月, 日 and 时 are skipped.
            val lamps = buildList<Lamp> {
                supports.forEach { (where, ch) ->
                    val distance = when (where) {
                        "年" -> 1.00
                        "月" -> 0.68
                        "日" -> 0.22
                        "时" -> 0.00
                        else -> return@forEach
                    }
                    if (none { it.position == where }) add(Lamp(where, ch, distance))
                }
            }
            // The checks run in order, so a name such as 食神佩印 gives hearth because 食 is tested
            // before 印.
            val detail = when {
                geJuName.contains("食") || geJuName.contains("伤") -> Detail.hearth
                geJuName.contains("官") || geJuName.contains("杀") -> Detail.steps
                geJuName.contains("印") -> Detail.cave
                geJuName.contains("比") || geJuName.contains("劫") || geJuName.contains("禄") || geJuName.contains("刃") -> Detail.companion
                geJuName.contains("财") -> Detail.basket
                else -> Detail.footprints
            }
            // Grass, fire and water divide their shares by 0.35, 0.40 and 0.35, capped at 1. The
            // default 0.2 therefore gives grass about 0.571, fire 0.5 and water about 0.571.
            // hourUnknown keeps its false default.
            return DreamSceneModel(
                isToday = isToday,
                dayPhase = phase,
                season = season,
                fog = fog,
                wind = wind,
                frost = frost,
                grass = kotlin.math.min(1.0, wood / 0.35),
                remedy = remedy,
                detail = detail,
                dayMaster = dayMaster,
                figureScale = bodyScale,
                fireLevel = kotlin.math.min(1.0, fire / 0.40),
                waterLevel = kotlin.math.min(1.0, water / 0.35),
                lamps = lamps,
                bareLand = bareLand,
            )
        }
    }
}
