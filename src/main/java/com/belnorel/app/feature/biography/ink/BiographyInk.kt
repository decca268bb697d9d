/*
 * Shares one ink pen and the paper and ink colours across the biography chapter, and picks a
 * solar-term index: the live term for today, otherwise a fixed one per season, so season 2 gives
 * 15 and out-of-range seasons are clamped to 0..3.
 */
package com.belnorel.app.feature.biography.ink

import androidx.compose.ui.graphics.Color
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import com.belnorel.app.feature.today.scene.InkPainter
import com.belnorel.app.ink.InkRGB
import java.time.Instant

// 全章 + 各组件共享的装饰笔。
object BiographyInk {
    /**
     * Built once on first access, then reused by every caller.
     */
    val pen: InkPainter by lazy { InkPainter(SeasonSceneSpec(), 0, 1, 100f, 100f, 0.5) }

    val paperRGB = InkRGB("F3EDE0")
    val inkRGB = InkRGB("2B2723")
    /**
     * Same hex as inkRGB, turned into a Compose Color.
     */
    val ink: Color = InkRGB("2B2723").color   // 单色墨

    // 节气序号：Today 用实时节气；否则按季节取中段节气（3/9/15/21）。
    fun termIndex(season: Int, today: Boolean): Int =
        if (today) SeasonSolarTermCalendar.shared.context(Instant.now()).term.rawValue
        else listOf(3, 9, 15, 21)[season.coerceIn(0, 3)]
}
