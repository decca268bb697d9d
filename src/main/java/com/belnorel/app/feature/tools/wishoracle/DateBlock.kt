/*
 * Draws the wish oracle's header row, with the date on the left and the current method's stage
 * description on the right. The left column puts month-day and weekday on a shared baseline, then
 * a lunar line. The right column shows the method's stage caption over a status line from
 * stageStatus. Two spacers between the columns push the right column to the trailing edge.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.season.SeasonChineseCalendar
import java.time.Instant

@Composable
internal fun DateBlock(
    state: WishOracleState,
    book: TodayDayBook?,
    instant: Instant,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both date texts use alignByBaseline, which overrides the Row's top alignment so
                // the 26sp and 14sp text sit on one baseline.
                GlowText(
                    text = WishOracleDates.monthDay(instant),
                    style = TodayType.serif(26f, bold = true),
                    color = BiographyStyle.ink,
                    modifier = Modifier.alignByBaseline(),
                )
                GlowText(
                    text = WishOracleDates.weekday(instant),
                    style = TodayType.serif(14f),
                    color = BiographyStyle.ink,
                    modifier = Modifier.alignByBaseline(),
                    alpha = 0.85f,
                )
            }
            // The book's lunar text wins; a null book, day or lunarText falls back to computing it
            // from the instant.
            val lunar = book?.day?.lunarText ?: SeasonChineseCalendar.lunarText(instant)
            GlowText(
                text = lunar,
                style = TodayType.serif(13f),
                color = BiographyStyle.ink,
                alpha = 0.9f,
            )
        }
        // The fixed 12dp keeps a minimum gap even when the weighted spacer ends up with zero
        // width.
        Spacer(Modifier.width(12.dp))
        // Takes all leftover width, so the right column hugs the end edge.
        Spacer(Modifier.weight(1f))
        // Right: main-caption-dominant stage descriptor
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.End,
        ) {
            GlowText(
                text = state.method.stageCaption,
                style = TodayType.serif(18f, bold = true).copy(letterSpacing = 3.sp),
                color = BiographyStyle.ink,
            )
            GlowText(
                text = stageStatus(state),
                style = TodayType.serif(13f),
                color = BiographyStyle.ink,
                alpha = 0.9f,
            )
        }
    }
}

/**
 * Used as an expression without an else branch, so the when must cover every method value and a
 * new method needs its own status line here.
 */
private fun stageStatus(state: WishOracleState): String = when (state.method) {
    // Only Daily varies: with remainingDraws at 2 the text embeds 2, and at 0 or below a fixed
    // message shows instead.
    WishOracleMethod.Daily -> if (state.dailyStore.remainingDraws > 0) "今天还可抽 ${state.dailyStore.remainingDraws} 支" else "今天三支都抽过了"
    WishOracleMethod.Choice -> "两面，一个落点"
    WishOracleMethod.SixLines -> "三钱法 · 摇六次"
    WishOracleMethod.Grail -> "两只杯各落各的"
    WishOracleMethod.Plum -> "按此刻时间取数"
}
