package com.belnorel.app.feature.biography.ink

import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.feature.biography.BiographyDraft
import com.belnorel.app.feature.biography.BiographyJourney
import com.belnorel.app.feature.profile.deps.BiographyFigureStyle
import com.belnorel.app.ink.InkDaylight
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlin.math.min

/**
 * The biography rendered as a living ink landscape. Pure mapping only.
 *
 * - dayPhase (0...1, 0 = midnight): position of the sun.
 * - season: birth season or current one.
 * - fog / wind / grass / frost / fireLevel / waterLevel: the element mix
 *   becomes weather. Metal reads as wind and, in autumn, frost.
 * - lamps + detail: the support pillars become lamps whose distance depends
 *   on the pillar position; the structure name picks the foreground detail.
 * - bareLand: no understanding yet - field horizon with the figure.
 */
data class BiographySceneModel(
    val moment: Moment,
    val figure: BiographyFigureStyle,
    val figureScale: Float,
    val dayPhase: Double,
    val season: Season,
    val fog: Double,
    val wind: Double,
    val frost: Double,
    val grass: Double,
    val fireLevel: Double,
    val waterLevel: Double,
    val remedy: Remedy,
    val lamps: List<Lamp>,
    val detail: Detail,
    val stones: List<Stone>,
    val hourUnknown: Boolean = false,
    val bareLand: Boolean = false,
) {
    enum class Moment { Birth, Today }

    enum class Season { Spring, Summer, Autumn, Winter }

    enum class Remedy { Fire, Water, Wood, Metal, Earth }

    data class Lamp(val position: String, val ch: String, val distance: Double) {
        /**
         * Positions are unique within a composed scene, which makes the position usable as an id.
         */
        val id: String get() = position
    }

    /** The foreground detail, chosen from the structure name. */
    enum class Detail { Hearth, Steps, Cave, Companion, Basket, Footprints }

    /** One entry of the journey timeline. */
    data class Stone(
        val ganZhi: String,
        val startAge: Int,
        val title: String?,
        val isCurrent: Boolean,
        val isPast: Boolean,
    ) { val id: String get() = "$ganZhi-$startAge" }

    /** A 丙 day master hides the day sun, except on bare land or at night. */
    val hidesDaySun: Boolean
        get() = !bareLand && figure.dayMaster == "丙" && !isNight

    /**
     * 0.21 is about 05:02 and 0.80 is 19:12. The dawn and dusk windows overlap night at their
     * edges, so both flags can be true at once.
     */
    val isNight: Boolean get() = dayPhase < 0.21 || dayPhase > 0.80
    val isDawnOrDusk: Boolean
        get() = dayPhase in 0.17..0.30 || dayPhase in 0.70..0.84

    companion object {
        // Composed scenes per moment, reused within the same 5-minute bucket
        // as long as draft and journey are unchanged.
        private val memo = HashMap<Moment, Memo>()

        /**
         * There is one slot per Moment, so at most two scenes are held. A new entry replaces the
         * old one for that moment.
         */
        private class Memo(
            val draft: BiographyDraft,
            val journey: BiographyJourney?,
            val bucket: Long,
            val model: BiographySceneModel,
        )

        /**
         * The lock is the companion object. The HashMap is only touched inside this method.
         */
        @Synchronized
        fun cached(
            draft: BiographyDraft,
            journey: BiographyJourney?,
            moment: Moment,
        ): BiographySceneModel {
            // Buckets are epoch seconds divided by 300, so they are aligned to the clock, not to
            // the first call. For example, 12:04:59 and 12:05:00 fall in different buckets even
            // though they are one second apart.
            val bucket = System.currentTimeMillis() / 1000 / 300
            val prev = memo[moment]
            // A hit needs the same bucket and both inputs equal by ==. Any change to draft or
            // journey recomposes at once.
            if (prev != null && prev.bucket == bucket &&
                prev.draft == draft && prev.journey == journey
            ) return prev.model
            return make(draft, journey, moment).also {
                memo[moment] = Memo(draft, journey, bucket, it)
            }
        }

        /** The scene for the draft at this moment; only dayPhase and season
         * can depend on now. */
        fun make(
            draft: BiographyDraft,
            journey: BiographyJourney?,
            moment: Moment,
            now: Instant = Instant.now(),
        ): BiographySceneModel {
            val phase: Double
            val season: Season
            when (moment) {
                Moment.Birth -> {
                    phase = birthPhase(draft.birth)
                    // The season comes from the term name, else from the
                    // season label.
                    season = season(draft.birth.termName, draft.birth.seasonName)
                }
                Moment.Today -> {
                    // The phase comes from InkDaylight regardless of now, so a past instant only
                    // changes the season.
                    phase = phaseOf(now)
                    season = season(now)
                }
            }
            val stones = buildList {
                // Rows before the first current row count as past. Once a current row is seen,
                // later rows are neither past nor current. If no row is current, every row is
                // past. This relies on the timeline order.
                var foundCurrent = false
                journey?.timeline?.forEach { row ->
                    add(
                        Stone(
                            ganZhi = row.ganZhi,
                            startAge = row.startAge,
                            title = row.title,
                            isCurrent = row.isCurrent,
                            isPast = !foundCurrent && !row.isCurrent,
                        ),
                    )
                    if (row.isCurrent) foundCurrent = true
                }
            }
            // compose always leaves hourUnknown false, so it is set here. It is true only for a
            // birth whose hour is pending and whose block name is missing or empty.
            return compose(
                moment = moment,
                phase = phase,
                season = season,
                dayMaster = draft.figure.dayMaster,
                shares = draft.weather.elements.associate { it.name to it.percent / 100.0 },
                level = draft.weather.strength.level.orEmpty(),
                remedyElement = draft.weather.remedyElement,
                // Each support as (first letter of its position, character).
                supports = draft.support.items.map { it.where_.take(1) to it.ch },
                geJuName = draft.structure.geJuName.orEmpty(),
                stones = stones,
            ).copy(
                hourUnknown = moment == Moment.Birth &&
                    draft.birth.hourPending == true &&
                    draft.birth.hourBlockName.orEmpty().isEmpty(),
            )
        }

        /** The sky of the home tile from the day book's scene. No stones. */
        fun makeToday(
            scene: TodayDayBook.Scene?,
            fallbackDayMaster: String,
            now: Instant = Instant.now(),
        ): BiographySceneModel = compose(
            moment = Moment.Today,
            phase = phaseOf(now),
            season = season(now),
            dayMaster = scene?.dayMaster ?: fallbackDayMaster,
            shares = scene?.elements?.associate { it.name to it.percent / 100.0 }.orEmpty(),
            level = scene?.level.orEmpty(),
            remedyElement = scene?.remedyElement,
            supports = scene?.supports.orEmpty().map { it.where.take(1) to it.ch },
            geJuName = scene?.geJuName.orEmpty(),
            stones = emptyList(),
        )

        /**
         * The local time is read in the system default zone. atZone moves a time in a DST gap
         * forward and takes the earlier offset in an overlap.
         */
        fun makeToday(
            scene: TodayDayBook.Scene?,
            fallbackDayMaster: String,
            now: LocalDateTime,
        ): BiographySceneModel =
            makeToday(scene, fallbackDayMaster, now.atZone(ZoneId.systemDefault()).toInstant())

        /** Bare land: the field horizon with the figure. It keeps time of day
         * and season. */
        fun makeBare(now: LocalDateTime): BiographySceneModel =
            makeBare(now.atZone(ZoneId.systemDefault()).toInstant())

        /**
         * Bare land uses 甲 with an empty element mix, so every share is 0.2 and the scale is 0.9.
         */
        fun makeBare(now: Instant = Instant.now()): BiographySceneModel =
            compose(Moment.Birth, phaseOf(now), season(now), "甲", emptyMap(), "", null, emptyList(), "", emptyList())
                .copy(bareLand = true)

        /** The intake screen's backdrop: season from the date, neutral
         * weather values since no element mix is known there. */
        fun intakeBackdrop(
            date: Instant,
            phase: Double,
            figure: BiographyFigureStyle? = null,
            hourUnknown: Boolean = false,
            bareLand: Boolean = true,
        ): BiographySceneModel = intakeBackdrop(season(date), phase, figure, hourUnknown, bareLand)

        /** Same, from a given season. */
        fun intakeBackdrop(
            season: Season,
            phase: Double,
            figure: BiographyFigureStyle? = null,
            hourUnknown: Boolean = false,
            bareLand: Boolean = true,
        ): BiographySceneModel {
            // These match compose's winter frost of 1.0 and its autumn base of 0.45 at zero wind.
            val biomeSeason = when (season) { Season.Winter -> 1.0; Season.Autumn -> 0.45; else -> 0.0 }
            val grass = when (season) {
                Season.Spring -> 0.55; Season.Summer -> 0.85; Season.Autumn -> 0.5; Season.Winter -> 0.25
            }
            return BiographySceneModel(
                moment = Moment.Birth,
                figure = figure ?: BiographyFigureStyle.forDayMaster("甲"),
                figureScale = 0.9f,
                dayPhase = phase,
                season = season,
                fog = 0.30,
                wind = 0.35,
                frost = biomeSeason,
                grass = grass,
                fireLevel = 0.30,
                waterLevel = 0.30,
                remedy = Remedy.Earth,
                lamps = emptyList(),
                detail = Detail.Hearth,
                stones = emptyList(),
                hourUnknown = hourUnknown,
                bareLand = bareLand,
            )
        }

        private fun zoned(now: Instant): ZonedDateTime = now.atZone(ZoneId.systemDefault())

        /** Current day phase from InkDaylight; now is not consulted. */
        private fun phaseOf(now: Instant): Double = InkDaylight.phase()

        internal fun compose(
            moment: Moment,
            phase: Double,
            season: Season,
            dayMaster: String,
            shares: Map<String, Double>,
            level: String,
            remedyElement: String?,
            supports: List<Pair<String, String>>,
            geJuName: String,
            stones: List<Stone>,
        ): BiographySceneModel {
            val figure = BiographyFigureStyle.forDayMaster(dayMaster)
            // A missing element counts as 0.2, an even fifth. With an empty map: wind
            // 0.2/0.38≈0.53, grass and water ≈0.57, fire 0.5. Fog is 0.305 when balanced and 0.545
            // when weak.
            fun share(e: String) = shares[e] ?: 0.2

            val figureScale = when {
                // 弱 is tested first, so a level naming both weak and strong reads as weak.
                level.contains("弱") -> 0.8f   // Weak
                level.contains("强") || level.contains("旺") -> 1.0f // Strong
                else -> 0.9f                   // Balanced
            }

            // Element shares become weather: metal drives wind and autumn
            // frost, wood the grass, fire and water their levels.
            val fog = min(1.0, (if (level.contains("弱")) 0.32 else 0.08) + 0.18 + maxOf(0.0, 0.25 - share("水")) * 0.9)
            // Wind saturates once metal reaches 38%. The divisors for grass, fire and water set
            // their own saturation points the same way.
            val wind = min(1.0, share("金") / 0.38)
            val frost = when (season) {
                Season.Winter -> 1.0
                // Autumn frost starts at 0.45 and tops out at 0.85 when wind is 1.0.
                Season.Autumn -> min(1.0, wind * 0.4 + 0.45)
                else -> 0.0
            }
            val grass = min(1.0, share("木") / 0.35)
            val fireLevel = min(1.0, share("火") / 0.40)
            val waterLevel = min(1.0, share("水") / 0.35)

            val remedy = when (remedyElement) {
                "木" -> Remedy.Wood; "金" -> Remedy.Metal; "火" -> Remedy.Fire; "水" -> Remedy.Water; else -> Remedy.Earth
            }

            // Supports become lamps, one per pillar position; the year lamp
            // stands farthest, the hour lamp nearest.
            val lamps = buildList<Lamp> {
                for ((label, ch) in supports) {
                    // Only the first character of a position is kept. Any label other than the
                    // four pillars is skipped before the duplicate check.
                    val distance = when (label) {
                        "年" -> 1.0
                        "时" -> 0.0
                        "日" -> 0.22
                        "月" -> 0.68
                        else -> continue
                    }
                    // The first support for each position wins, so Lamp ids stay unique within a
                    // scene.
                    if (any { it.position == label }) continue
                    add(Lamp(label, ch, distance))
                }
            }

            // The foreground detail follows the ten god in the structure name.
            val detail = when {
                // The first match wins. For example, a name containing both 食 and 官 gives Hearth.
                geJuName.contains("食") || geJuName.contains("伤") -> Detail.Hearth
                geJuName.contains("官") || geJuName.contains("杀") -> Detail.Steps
                geJuName.contains("印") -> Detail.Cave
                geJuName.contains("比") || geJuName.contains("劫") || geJuName.contains("禄") || geJuName.contains("刃") -> Detail.Companion
                geJuName.contains("财") -> Detail.Basket
                else -> Detail.Footprints
            }

            // hourUnknown and bareLand keep their false defaults here. Callers set them with copy.
            return BiographySceneModel(
                moment = moment, figure = figure, figureScale = figureScale, dayPhase = phase,
                season = season, fog = fog, wind = wind, frost = frost, grass = grass,
                fireLevel = fireLevel, waterLevel = waterLevel, remedy = remedy,
                lamps = lamps, detail = detail, stones = stones,
            )
        }

        /**
         * Day phase of the birth. A known hour sits on its branch, an unknown
         * one on its named block. Without either, an early-morning light.
         */
        private fun birthPhase(birth: BiographyDraft.Birth): Double {
            // A false or null hourPending uses the branch, and a missing or unknown branch gives
            // 0.30.
            if (birth.hourPending != true) return dayPhase(birth.hourBranch)
            // Block phases come to 0.833, 0.083, 0.333 and 0.583. The 0.19 fallback counts as both
            // night and dawn.
            return when (birth.hourBlockName.orEmpty()) {
                "傍晚到夜里" -> 10.0 / 12.0
                "夜里到天亮前" -> 1.0 / 12.0
                "清晨到上午" -> 4.0 / 12.0
                "中午到下午" -> 7.0 / 12.0
                else -> 0.19
            }
        }

        /** Position of the sun by branch (子=midnight, 卯=dawn, 午=noon,
         * 酉=dusk); unknown branches give 0.3. */
        fun dayPhase(branch: String?): Double {
            val order = listOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")
            val i = order.indexOf(branch)
            // Each branch spans two hours. For example, 卯 (index 3) gives 0.25, 午 gives 0.5 and 酉
            // gives 0.75.
            return if (i < 0) 0.30 else i * 2.0 / 24.0
        }

        /** Season from the solar term, else from the season label. */
        fun season(term: String?, seasonName: String?): Season {
            val spring = listOf("立春", "雨水", "惊蛰", "春分", "清明", "谷雨")
            val summer = listOf("立夏", "小满", "芒种", "夏至", "小暑", "大暑")
            val autumn = listOf("立秋", "处暑", "白露", "秋分", "寒露", "霜降")
            // A non-null term that is in none of the lists, including an empty string, gives
            // Winter. The season label is only read when the term is null.
            if (term != null) {
                return when {
                    spring.contains(term) -> Season.Spring
                    summer.contains(term) -> Season.Summer
                    autumn.contains(term) -> Season.Autumn
                    else -> Season.Winter
                }
            }
            // No exact term: look at the season label.
            seasonName?.let {
                // A label with none of 春, 夏 or 秋 counts as winter.
                return when {
                    it.contains("春") -> Season.Spring
                    it.contains("夏") -> Season.Summer
                    it.contains("秋") -> Season.Autumn
                    else -> Season.Winter
                }
            }
            return Season.Winter
        }

        /**
         * The day of year is taken in the system default zone.
         */
        fun season(now: Instant): Season = season(zoned(now).dayOfYear)

        fun season(date: LocalDate): Season = season(date.dayOfYear)

        /**
         * In a common year these are Feb 4, May 6, Aug 8 and Nov 8. In a leap year each boundary
         * falls one calendar day earlier.
         */
        fun season(dayOfYear: Int): Season = when (dayOfYear) {
            in 35..125 -> Season.Spring
            in 126..219 -> Season.Summer
            in 220..311 -> Season.Autumn
            else -> Season.Winter
        }
    }
}
