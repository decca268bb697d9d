package com.belnorel.app.feature.tools.almanac.scene

import androidx.compose.ui.graphics.Color
import com.belnorel.app.feature.biography.ink.BiographyInk
import com.belnorel.app.feature.season.SeasonCal
import com.belnorel.app.ink.InkDaylight
import com.belnorel.app.ink.InkPalette
import java.time.Instant
import kotlin.math.max
import kotlin.math.min

/**
 * The day's sky conditions — everything the scene needs, derived from one clock instant. A value
 * type: recompute freely.
 */
data class BiographySceneModel(
    /** 0…1 over the local 24 h (0 = midnight). */
    val dayPhase: Double,
    val season: BiographySceneSeason,
    /** 0…1: mist over the land. */
    val fog: Double,
    /** 0…1: grass lean. */
    val wind: Double,
    /** 0…1: frost on the fields. */
    val frost: Double,
    /** 0…1: grass density. */
    val grass: Double,
    /** The hour of the instant is uncertain. */
    val hourUnknown: Boolean = false,
    /** No-celestial ("bare land") band. */
    val bareLand: Boolean = false,
) {
    /** 0 = midnight … 0.5 = noon … 1 = next midnight. */
    val isNight: Boolean
        get() = dayPhase < 0.21 || dayPhase > 0.80

    /** Dawn / dusk band. */
    val isDawnOrDusk: Boolean
        get() = (dayPhase in 0.17..0.30) || (dayPhase in 0.70..0.84)

    /** Index (0 Spring, 1 Summer, 2 Autumn, 3 Winter) of the season for the ink palette. */
    val inkSeasonIndex: Int
        get() = when (season) {
            BiographySceneSeason.Spring -> 0
            BiographySceneSeason.Summer -> 1
            BiographySceneSeason.Autumn -> 2
            BiographySceneSeason.Winter -> 3
        }

    /** The palette's term index for the season. */
    val inkTermIndex: Int
        get() = BiographyInk.termIndex(inkSeasonIndex, false)

    /** The sky's top stop for the current phase. */
    val inkSkyTop: Color
        get() = InkPalette(inkTermIndex, dayPhase).skyTop.color

    companion object {
        /**
         * The bare-land model for [now]: the season comes from the calendar, the weather takes
         * fixed values.
         */
        fun makeBare(now: Instant): BiographySceneModel {
            // The season is named by the real clock; the weather takes fixed values.
            val season = season(now)
            // Evaluates to 0.26 + 0.05 × 0.9 = 0.305; the min keeps fog inside 0…1 if the
            // constants change.
            val seasonalFog = min(1.0, 0.26 + max(0.0, 0.04999999999999999) * 0.9)
            // About 0.526. Autumn frost below is derived from it, so changing the wind also
            // changes Autumn frost.
            val seasonalWind = min(1.0, 0.5263157894736842)
            val frost = when (season) {
                // 0.4 × 0.526 + 0.45 ≈ 0.66, capped at 1.
                BiographySceneSeason.Autumn -> min(1.0, 0.4 * seasonalWind + 0.45)
                BiographySceneSeason.Winter -> 1.0
                else -> 0.0
            }
            return BiographySceneModel(
                dayPhase = phase(now),
                season = season,
                fog = seasonalFog,
                wind = seasonalWind,
                frost = frost,
                grass = min(1.0, 0.5714285714285715),
                bareLand = true,
            )
        }

        // Day phase from the shared daylight model.
        private fun phase(now: Instant): Double = InkDaylight.phase()

        /** The season by day of year in the shared calendar zone. */
        fun season(date: Instant): BiographySceneSeason {
            // Day of year counts from 1 in SeasonCal.zone, so the season turns at that zone's
            // midnight. In a leap year, every boundary after Feb 29 falls one calendar day
            // earlier.
            val dayOfYear = date.atZone(SeasonCal.zone).dayOfYear
            return when {
                // Half-open, contiguous ranges give each day exactly one season; Winter takes day
                // 312 onward plus days 1…34.
                dayOfYear >= 35 && dayOfYear < 126 -> BiographySceneSeason.Spring
                dayOfYear >= 126 && dayOfYear < 220 -> BiographySceneSeason.Summer
                dayOfYear >= 220 && dayOfYear < 312 -> BiographySceneSeason.Autumn
                else -> BiographySceneSeason.Winter // wrap across the year boundary
            }
        }
    }
}
