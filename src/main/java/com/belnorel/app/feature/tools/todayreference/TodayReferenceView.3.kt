/*
 * Renders one TodayDayBook.Day as a two-column header. A weighted left column stacks the month-day
 * and weekday above the lunar line, and a right column holds the ganzhi and the weather word.
 * Every text line uses BiographyStyle.ink and the one shadow built at the top of DateBlock, and
 * lower alpha values set off the secondary lines.
 */
package com.belnorel.app.feature.tools.todayreference

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType

// Lays out a day's date, weekday, lunar date, solar term relation, ganzhi and weather word.
@Composable
private fun DateBlock(day: TodayDayBook.Day) {
    // Soft halo behind every text line so it stays readable over the background.
    val shadow = Shadow(
        color = BiographyStyle.paperDeep.copy(alpha = 0.85f),
        offset = Offset.Zero,
        blurRadius = 6f,
    )
    // Bottom alignment keeps the bottom edges of the two columns level when their heights differ.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Bottom,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Weight 1f gives this column all the width the unweighted right column does not need, so
        // the ganzhi block stays pinned to the end edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // alignByBaseline on both texts sets the 26sp date and the 14sp weekday on a
                // shared baseline, which overrides the row's Top alignment for them.
                Text(
                    text = TodayReferenceText.monthDay(day.date),
                    color = BiographyStyle.ink,
                    style = TodayType.serif(26f, true).copy(shadow = shadow),
                    modifier = Modifier.alignByBaseline()
                )
                Text(
                    text = day.weekday,
                    color = BiographyStyle.ink,
                    style = TodayType.serif(14f).copy(shadow = shadow),
                    modifier = Modifier.alpha(0.85f).alignByBaseline()
                )
            }
            // Alpha on the row multiplies with each child's own alpha, so the separator dot ends
            // up at about 0.54 opacity (0.9 × 0.6).
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.alpha(0.9f),
            ) {
                Text(
                    text = day.lunarText,
                    color = BiographyStyle.ink,
                    style = TodayType.serif(13f).copy(shadow = shadow),
                )
                // Reading the value into a local lets the isNullOrEmpty check smart-cast it to
                // String for the Text below.
                val termRelation = day.termRelation
                // When termRelation is null or empty, neither the dot nor the text is emitted, so
                // the lunar text has no trailing separator.
                if (!termRelation.isNullOrEmpty()) {
                    Text(
                        text = "·",
                        color = BiographyStyle.ink,
                        style = TodayType.serif(13f).copy(shadow = shadow),
                        modifier = Modifier.alpha(0.6f)
                    )
                    Text(
                        text = termRelation,
                        color = BiographyStyle.ink,
                        style = TodayType.serif(13f).copy(shadow = shadow),
                    )
                }
            }
        }
        // End alignment right-aligns the ganzhi and weather lines against each other, and the 12dp
        // start padding keeps them clear of the left column.
        Column(
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(4.dp),
            modifier = Modifier.padding(start = 12.dp),
        ) {
            Text(
                text = day.ganZhi,
                color = BiographyStyle.ink,
                style = TodayType.serif(18f, true).copy(
                    letterSpacing = 3.sp,
                    shadow = shadow,
                ),
            )
            Text(
                text = day.weatherWord,
                color = BiographyStyle.ink,
                style = TodayType.serif(13f).copy(shadow = shadow),
                modifier = Modifier.alpha(0.9f)
            )
        }
    }
}
