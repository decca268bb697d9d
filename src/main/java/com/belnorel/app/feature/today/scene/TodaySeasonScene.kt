/*
 * Turns a solar term and a Hou index (0 to 2) into a complete scene by picking a base family, tree
 * phase, look and weather in one exhaustive `when` over the term. Weather for each term starts
 * from a default `TodaySceneWeather` and overrides only a few fields through `copy`. A few terms
 * also vary the weather or events by Hou. After the branch, the chosen look's sky and ground
 * colors are replaced with colors from `TodayInkCourtyard`, keyed by the term's raw value and the
 * chosen base. The date overload gets the term and Hou from `SeasonSolarTermCalendar.shared` and
 * then delegates to the term overload.
 */
package com.belnorel.app.feature.today.scene

import androidx.compose.ui.graphics.Color
import com.belnorel.app.design.hex
import com.belnorel.app.feature.season.SeasonSolarTerm
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import java.time.ZonedDateTime

/**
 * Scene that depends only on the solar term and the Hou within that term.
 *
 * [base] family + [tree] growth phase + [look] tone + [weather] motion/event combination.
 */
data class TodaySeasonScene(
    val term: SeasonSolarTerm,
    val houIndex: Int, // 0..2
    val base: TodaySceneBase,
    val tree: TodaySceneTree,
    val look: TodaySceneLook,
    val weather: TodaySceneWeather,
) {
    /** Scene ID built from the term's raw value and the Hou index. */
    val id: String
        get() = "${term.rawValue}-$houIndex"

    /**
     * Object initializers run top to bottom, so `WarmVeil` and `DawnSun` must stay above the Look
     * vals whose default arguments read them.
     */
    companion object {
        /**
         * The default fog color; only `LookSpringEarly` and `LookWinter` leave `fogColor` unset
         * and so use it.
         */
        private val WarmVeil: Color = hex("FBF6EF")
        /**
         * The default sun color, used by the three looks that omit `sun`: `LookSpringEarly`,
         * `LookAutumn` and `LookWinter`.
         */
        private val DawnSun: Color = hex("FFD2A6")

        /** Build a look. fogColor/cloudColor/sun fall back to WarmVeil, "FFF4EC" and DawnSun when omitted. */
        private fun look(
            glow: Double,
            fog: Double,
            fogColor: Color = WarmVeil,
            cloud: Double,
            cloudColor: Color = hex("FFF4EC"),
            rays: Double,
            sun: Color = DawnSun,
            sunAlpha: Double,
            skyTop: String,
            groundTop: String,
        ): TodaySceneLook = TodaySceneLook(
            glow, fog, fogColor,
            cloud, cloudColor, rays,
            sun, sunAlpha,
            hex(skyTop), hex(groundTop),
        )

        // Base looks per season; sky and ground colors are replaced per term in make().
        private val LookSpringEarly = look(glow = 0.62, fog = 0.40, cloud = 0.40, rays = 0.80, sunAlpha = 0.16, skyTop = "DDDAE2", groundTop = "D5CCCA")
        private val LookSpring = look(glow = 0.52, fog = 0.30, fogColor = hex("F6F7F0"), cloud = 0.36, cloudColor = hex("FFF8F2"), rays = 0.70, sun = hex("FFE2C0"), sunAlpha = 0.14, skyTop = "D9EDE4", groundTop = "CFCBB6")
        private val LookSummerEarly = look(glow = 0.58, fog = 0.46, fogColor = hex("EEF0EE"), cloud = 0.30, cloudColor = hex("F4F2F4"), rays = 0.35, sun = hex("FFE6C8"), sunAlpha = 0.08, skyTop = "D8D5DB", groundTop = "C0BBAE")
        private val LookSummer = look(glow = 0.40, fog = 0.16, fogColor = hex("FFF6E6"), cloud = 0.42, cloudColor = hex("FFFFFF"), rays = 1.10, sun = hex("FFE0A8"), sunAlpha = 0.22, skyTop = "CCD6DD", groundTop = "C4C0AD")
        private val LookAutumnEarly = look(glow = 0.66, fog = 0.26, fogColor = hex("FBF4E8"), cloud = 0.30, rays = 0.90, sun = hex("FFD9A8"), sunAlpha = 0.18, skyTop = "CFCFDC", groundTop = "D0C3B3")
        private val LookAutumn = look(glow = 0.78, fog = 0.40, fogColor = hex("F7F0EA"), cloud = 0.40, rays = 0.80, sunAlpha = 0.18, skyTop = "C4C2D2", groundTop = "D3C2B7")
        /**
         * Shared by Lidong, Xiaoxue and Daxue, so those three terms differ only in weather and in
         * their per-term recolored sky and ground.
         */
        private val LookWinter = look(glow = 0.80, fog = 0.42, cloud = 0.52, rays = 1.0, sunAlpha = 0.18, skyTop = "B9B5C8", groundTop = "C9C9D6")
        /**
         * Has the highest glow and darkest sky of the base looks; it is used from Dongzhi through
         * Dahan.
         */
        private val LookWinterDeep = look(glow = 0.96, fog = 0.36, fogColor = hex("F3EFF2"), cloud = 0.34, cloudColor = hex("EDE6F0"), rays = 0.55, sun = hex("FFC9B0"), sunAlpha = 0.14, skyTop = "9F9FB2", groundTop = "CDC9D0")

        /** Generate the season scene for that term/Hou pair. */
        fun make(term: SeasonSolarTerm, houIndex: Int): TodaySeasonScene {
            // Out-of-range Hou values are clamped rather than rejected: 5 becomes 2 and -1 becomes
            // 0. The clamped value is stored, so `make(term, 7).id` ends in "-2".
            val hi = houIndex.coerceIn(0, 2)
            // Every branch copies this default, so any weather channel a branch does not name
            // keeps its `TodaySceneWeather` default.
            val d = TodaySceneWeather()
            // These four vals have no initializer, so Kotlin's definite-assignment check forces
            // every branch below to set all of them.
            val base: TodaySceneBase
            val tree: TodaySceneTree
            val look: TodaySceneLook
            val w: TodaySceneWeather

            // This `when` has no `else`. The vals above count as assigned only because it covers
            // every `SeasonSolarTerm` entry, so adding a term without a branch fails to compile.
            when (term) {
                // MARK: 春 spring
                SeasonSolarTerm.Lichun -> {
                    base = TodaySceneBase.SpringEarly; look = LookSpringEarly; tree = TodaySceneTree.Bud
                    // Spring opens with light snow and frost glitter; the later spring terms
                    // switch to rain and petals.
                    w = d.copy(snow = 0.22, distantVeil = 0.15, wind = 0.8, glitter = TodaySceneGlitter.Frost)
                }
                SeasonSolarTerm.Yushui -> {
                    base = TodaySceneBase.SpringEarly; look = LookSpringEarly; tree = TodaySceneTree.Bud
                    w = d.copy(rain = 0.35, wind = 0.7)
                }
                SeasonSolarTerm.Jingzhe -> {
                    base = TodaySceneBase.SpringEarly; look = LookSpringEarly; tree = TodaySceneTree.Blossom
                    w = d.copy(rain = 0.50, petals = 0.15, events = listOf(TodaySceneEvent.Lightning))
                }
                SeasonSolarTerm.Chunfen -> {
                    base = TodaySceneBase.Spring; look = LookSpring; tree = TodaySceneTree.Blossom
                    // Lightning is added only in the middle Hou (`hi == 1`). Hou 0 and 2 show
                    // swallows alone.
                    w = d.copy(petals = 0.60,
                        events = if (hi == 1) listOf(TodaySceneEvent.Swallows, TodaySceneEvent.Lightning)
                        else listOf(TodaySceneEvent.Swallows))
                }
                SeasonSolarTerm.Qingming -> {
                    base = TodaySceneBase.Spring; look = LookSpring; tree = TodaySceneTree.Blossom
                    // The last Hou lightens the rain from 0.45 to 0.25 and adds a rainbow in front
                    // of the swallows.
                    w = d.copy(rain = if (hi == 2) 0.25 else 0.45, petals = 0.85,
                        events = if (hi == 2) listOf(TodaySceneEvent.Rainbow, TodaySceneEvent.Swallows)
                        else listOf(TodaySceneEvent.Swallows))
                }
                SeasonSolarTerm.Guyu -> {
                    base = TodaySceneBase.Spring; look = LookSpring; tree = TodaySceneTree.LeafYoung
                    w = d.copy(rain = 0.65, petals = 0.30)
                }
                // MARK: 夏 summer
                SeasonSolarTerm.Lixia -> {
                    base = TodaySceneBase.SummerEarly; look = LookSummerEarly; tree = TodaySceneTree.LeafYoung
                    w = d.copy(rain = 0.15, distantVeil = 0.5)
                }
                SeasonSolarTerm.Xiaoman -> {
                    base = TodaySceneBase.SummerEarly; look = LookSummerEarly; tree = TodaySceneTree.LeafYoung
                    w = d.copy(rain = 0.50)
                }
                SeasonSolarTerm.Mangzhong -> {
                    base = TodaySceneBase.SummerEarly; look = LookSummerEarly; tree = TodaySceneTree.Leaf
                    w = d.copy(rain = 1.0, wind = 0.90)
                }
                SeasonSolarTerm.Xiazhi -> {
                    base = TodaySceneBase.Summer; look = LookSummer; tree = TodaySceneTree.Leaf
                    w = d.copy(distantVeil = 0.70, wind = 0.6)
                }
                SeasonSolarTerm.Xiaoshu -> {
                    base = TodaySceneBase.Summer; look = LookSummer; tree = TodaySceneTree.Leaf
                    w = d.copy(heatHaze = 0.6, distantVeil = 0.40, wind = 0.50)
                }
                SeasonSolarTerm.Dashu -> {
                    base = TodaySceneBase.Summer; look = LookSummer; tree = TodaySceneTree.Leaf
                    // Dashu's last Hou turns the scene into a storm. Heat haze drops to 0.30 and
                    // rain 0.90, wind 1.10 and lightning are added. Hou 0 and 1 keep a heavy haze
                    // of 0.95 with a 0.30 distant veil and a light 0.40 wind.
                    val dash = d.copy(heatHaze = if (hi == 2) 0.30 else 0.95)
                    w = if (hi == 2) dash.copy(rain = 0.90, wind = 1.10,
                        events = listOf(TodaySceneEvent.Lightning))
                    else dash.copy(distantVeil = 0.30, wind = 0.40)
                }
                // MARK: 秋 autumn
                SeasonSolarTerm.Liqiu -> {
                    base = TodaySceneBase.AutumnEarly; look = LookAutumnEarly; tree = TodaySceneTree.Leaf
                    // A wind of 1.2 shows that weather intensities are not limited to 0..1 here;
                    // Daxue's snow goes to 1.5.
                    w = d.copy(leaves = 0.15, distantVeil = 0.30, wind = 1.2)
                }
                SeasonSolarTerm.Chushu -> {
                    base = TodaySceneBase.AutumnEarly; look = LookAutumnEarly; tree = TodaySceneTree.Autumn
                    w = d.copy(leaves = 0.25, distantVeil = 0.35)
                }
                SeasonSolarTerm.Bailu -> {
                    base = TodaySceneBase.AutumnEarly; look = LookAutumnEarly; tree = TodaySceneTree.Autumn
                    // Geese fly south only in the first Hou; Hou 1 and 2 get an empty event list
                    // rather than the default.
                    w = d.copy(leaves = 0.30,
                        glitter = TodaySceneGlitter.Dew,
                        events = if (hi == 0) listOf(TodaySceneEvent.GeeseSouth) else emptyList())
                }
                SeasonSolarTerm.Qiufen -> {
                    base = TodaySceneBase.Autumn; look = LookAutumn; tree = TodaySceneTree.Autumn
                    w = d.copy(leaves = 0.60, wind = 1.1,
                        events = listOf(TodaySceneEvent.GeeseSouth))
                }
                SeasonSolarTerm.Hanlu -> {
                    base = TodaySceneBase.Autumn; look = LookAutumn; tree = TodaySceneTree.Fruit
                    // Like Bailu, the geese event appears only when `hi == 0`.
                    w = d.copy(leaves = 0.85, wind = 1.10,
                        events = if (hi == 0) listOf(TodaySceneEvent.GeeseSouth) else emptyList())
                }
                SeasonSolarTerm.Shuangjiang -> {
                    base = TodaySceneBase.Autumn; look = LookAutumn; tree = TodaySceneTree.Fruit
                    w = d.copy(leaves = 0.40, wind = 0.9,
                        glitter = TodaySceneGlitter.Frost)
                }
                // MARK: 冬 winter
                SeasonSolarTerm.Lidong -> {
                    base = TodaySceneBase.Winter; look = LookWinter; tree = TodaySceneTree.Snow
                    w = d.copy(snow = 0.35, wind = 0.80, glitter = TodaySceneGlitter.Snow)
                }
                SeasonSolarTerm.Xiaoxue -> {
                    base = TodaySceneBase.Winter; look = LookWinter; tree = TodaySceneTree.Snow
                    w = d.copy(snow = 1.0, glitter = TodaySceneGlitter.Snow)
                }
                SeasonSolarTerm.Daxue -> {
                    base = TodaySceneBase.Winter; look = LookWinter; tree = TodaySceneTree.Snow
                    // The highest snow amount of any term (1.5), paired with the strongest winter
                    // wind (1.30).
                    w = d.copy(snow = 1.5, wind = 1.30, glitter = TodaySceneGlitter.Snow)
                }
                SeasonSolarTerm.Dongzhi -> {
                    base = TodaySceneBase.WinterDeep; look = LookWinterDeep; tree = TodaySceneTree.Snow
                    w = d.copy(snow = 0.50, wind = 0.70, glitter = TodaySceneGlitter.Snow)
                }
                SeasonSolarTerm.Xiaohan -> {
                    base = TodaySceneBase.WinterDeep; look = LookWinterDeep; tree = TodaySceneTree.Plum
                    // The first Hou of Xiaohan is the only case that uses `GeeseNorth`; in the
                    // other two Hou the event list is empty.
                    w = d.copy(snow = 0.40, glitter = TodaySceneGlitter.Snow,
                        events = if (hi == 0) listOf(TodaySceneEvent.GeeseNorth) else emptyList())
                }
                SeasonSolarTerm.Dahan -> {
                    base = TodaySceneBase.WinterDeep; look = LookWinterDeep; tree = TodaySceneTree.Plum
                    w = d.copy(snow = 0.90, wind = 1.30, glitter = TodaySceneGlitter.Snow)
                }
            }

            // Sky and ground colors come from the term's ink courtyard palette.
            val recolored = look.copy(
                skyTop = TodayInkCourtyard.skyTop(term.rawValue),
                groundTop = TodayInkCourtyard.groundBottom(base, term.rawValue),
            )
            // Stores the clamped `hi` and the recolored look, so the `skyTop` and `groundTop`
            // passed to `look()` never reach a scene built here.
            return TodaySeasonScene(term, hi, base, tree, recolored, w)
        }

        /** Build from date. */
        fun make(date: ZonedDateTime): TodaySeasonScene {
            // Only the instant is passed to the calendar, so the same moment seen from two time
            // zones gives the same term and Hou.
            val ctx = SeasonSolarTermCalendar.shared.context(date.toInstant())
            // The Hou from the calendar still goes through the 0..2 clamp in the term overload.
            return make(ctx.term, ctx.houIndex)
        }
    }
}
