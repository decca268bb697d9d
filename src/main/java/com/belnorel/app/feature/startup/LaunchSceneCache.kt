/*
 * Builds the launch screen's season scene, phenology and lunar text for a date and memoizes the
 * result. Only the last requested date is kept, so repeated calls for the same day return the same
 * Value. The method is synchronized, so concurrent callers share one cache entry.
 */
package com.belnorel.app.feature.startup

import com.belnorel.app.feature.season.SeasonCal
import com.belnorel.app.feature.season.SeasonChineseCalendar
import com.belnorel.app.feature.today.model.TodayPhenology
import com.belnorel.app.feature.today.scene.TodaySeasonScene
import java.time.LocalDate
import java.time.ZoneId

/** Caches the season scene, phenology and lunar text for the most recently requested day. */
object LaunchSceneCache {
    data class Value(
        val season: TodaySeasonScene,
        val phenology: TodayPhenology,
        val lunar: String,
    )

    /**
     * Holds a single entry; asking for a different date replaces it.
     */
    private var cached: Pair<LocalDate, Value>? = null

    @Synchronized
    fun value(today: LocalDate = LocalDate.now()): Value {
        cached?.let { (date, value) ->
            if (date == today) return value
        }
        // The scene and phenology use midnight in the system zone, while the lunar text uses
        // midnight in SeasonCal.zone.
        val scene = TodaySeasonScene.make(today.atStartOfDay(ZoneId.systemDefault()))
        val phenology = TodayPhenology.make(today.atStartOfDay(ZoneId.systemDefault()))
        val lunar = SeasonChineseCalendar.lunarText(
            today.atStartOfDay(SeasonCal.zone).toInstant(),
        )
        return Value(scene, phenology, lunar).also { cached = today to it }
    }
}
