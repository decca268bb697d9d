/*
 * Gives the ink sky-top color from an InkPalette built on the solar term index and the day phase
 * snapped to 1/400 steps, caching the term lookup per epoch hour in a single-entry memo.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.ui.graphics.Color
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import com.belnorel.app.feature.today.scene.swiftRound
import com.belnorel.app.ink.InkDaylight
import com.belnorel.app.ink.InkPalette
import java.time.Instant

/** 墨色天空采样。 */
object HomeSceneCanvasSupport {

    private var termMemo: Pair<Long, Int>? = null   // (hourEpoch, termRawValue)

    /** 日相, 取自 InkDaylight.phase(); now 不参与计算。 */
    fun inkDayPhase(now: Instant): Double = InkDaylight.phase()

    /** 量化相位(1/400)。 */
    fun inkQuantized(phase: Double): Double {
        val g = 400.0
        return (swiftRound(phase * g) / g)
    }

    /** 节气(惰记忆, 1h 粒度)。 */
    fun inkTermIndex(now: Instant): Int {
        // Epoch seconds divided by 3600 give the hour key, and a call in a different hour replaces
        // the memo.
        val key = now.epochSecond / 3600
        termMemo?.let { if (it.first == key) return it.second }
        val raw = SeasonSolarTermCalendar.shared.context(now).term.rawValue
        termMemo = key to raw
        return raw
    }

    /** sky top 颜色。 */
    fun inkSkyTop(now: Instant = Instant.now()): Color {
        val p = InkPalette(termIndex = inkTermIndex(now), phase = inkQuantized(inkDayPhase(now)))
        return p.skyTop.color
    }
}
