/*
 * Renders the result page of a wish reading. AskedLine states what was asked, either as a row of
 * the day's drawn lots or as the question text. ResultPaper stacks a heading, a column of sheets
 * chosen by the reading's method, and a footer. Both read the shared WishOracleState and the given
 * WishOracleReading. Tapping a daily lot calls back into the state, so the highlight follows
 * state.dailyIndex on the next recomposition.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.season.support.BiographyChip
import com.belnorel.app.feature.season.support.BiographyChipStyle
import com.belnorel.app.shared.AppLightInteractionRecord

@Composable
internal fun AskedLine(
    state: WishOracleState,
    reading: WishOracleReading,
    modifier: Modifier = Modifier,
) {
    // Daily readings show every lot drawn today in place of a question; every other method falls
    // through to the question text.
    if (reading.method == WishOracleMethod.Daily) {
        val lots = state.dailyStore.drawnLots
        Row(
            modifier = modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("今天抽到", color = BiographyStyle.ink3, style = TodayType.serif(13f))
            lots.forEachIndexed { index, lot ->
                Box(
                    Modifier.plainClickable {
                        Analytics.click("asked_line_show_daily")
                        // Logs the tap first, then selects this lot by its position in drawnLots,
                        // not by lot.id.
                        state.showDaily(index)
                    },
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Only the chip whose index equals state.dailyIndex gets the Accent style;
                    // with three lots and dailyIndex 1, the middle chip is accented and the other
                    // two are dim.
                    BiographyChip(
                        "第${lot.id}签",
                        if (index == state.dailyIndex) BiographyChipStyle.Accent else BiographyChipStyle.Dim,
                    )
                }
            }
        }
    } else {
        Text(
            buildAnnotatedString {
                withStyle(SpanStyle(color = BiographyStyle.ink3)) { append("问的是 ") }
                withStyle(SpanStyle(color = BiographyStyle.ink, fontWeight = FontWeight.Bold)) {
                    // A null question falls back to a fixed generic phrase, so the bold span is
                    // never left empty.
                    append(reading.question ?: "这件事")
                }
            },
            modifier = modifier.fillMaxWidth(),
            style = TodayType.serif(13f),
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}

@Composable
internal fun ResultPaper(
    state: WishOracleState,
    reading: WishOracleReading,
    paperProgress: Dp,
    lightRecords: List<AppLightInteractionRecord>,
) {
    // Heading, the sheet column and Footer are emitted as siblings with no wrapping layout here,
    // so how they are arranged depends on the caller's layout.
    Heading(
        state = state,
        reading = reading,
        modifier = Modifier.padding(start = 24.dp, top = 24.dp, end = 24.dp),
    )

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 14.dp, top = 24.dp, end = 14.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Choice readings always get the quote sheet, even when quote is null, but never the note
        // sheet; other methods get the quote sheet only when a quote exists and always get the
        // note sheet.
        if (reading.quote != null || reading.method == WishOracleMethod.Choice) {
            Sheet { QuoteSheet(state, reading) }
        }
        if (reading.method != WishOracleMethod.Choice) {
            Sheet { NoteSheet(state, reading) }
        }
        // The action sheet is the only sheet shown for every method, and it is the only consumer
        // of lightRecords here.
        Sheet { ActionSheet(state, reading, lightRecords) }
    }

    Footer(
        state = state,
        reading = reading,
        modifier = Modifier.padding(start = 24.dp, top = 20.dp, end = 24.dp),
    )
}
