package com.belnorel.app.feature.biography

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.biography.ui.BiographyBlocks
import com.belnorel.app.feature.biography.ui.BiographyRelativeRows
import com.belnorel.app.feature.biography.ui.BiographyYearPlanCards
import com.belnorel.app.feature.profile.deps.BiographySubhead
import com.belnorel.app.feature.season.support.BiographyBalanced

@Composable
private fun PeopleSecond(draft: BiographyDraft, env: HallChapterEnv) {
    // With no book loaded, nothing from this chapter is drawn, including the ten-year people trend
    // below.
    val book = env.viewModel.book.value ?: return
    val relatives = book.relatives
    // The pending-hour note sits inside this block, so it appears only when at least one relative
    // is listed; the trend line does not depend on relatives.
    if (relatives.isNotEmpty()) {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            BiographySubhead(title = "和家里的人")
            BiographyRelativeRows(relatives = relatives)
            // The children entry needs the birth hour, so it is left out until the hour is known.
            if (draft.isHourPending) {
                Text(
                    text = "「子女」这一条要看出生钟点，所以没有写。",
                    style = TodayType.serif(size = 11f),
                    color = BiographyStyle.ink3,
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
        }
    }

    // When clean yields null, the labeled line is skipped entirely rather than shown with an empty
    // value.
    BiographyBlocks.clean(book.journey?.peopleTrend)?.let {
        PlainLabeled(label = "这十年，和人打交道", value = it)
    }
}

@Composable
private fun StageSecond(env: HallChapterEnv) {
    val years = env.viewModel.book.value?.years ?: return
    // An empty year list draws nothing, so the "最近三年" subhead never appears without cards.
    if (years.isEmpty()) return
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        BiographySubhead(title = "最近三年")
        BiographyYearPlanCards(years = years)
    }
}

@Composable
private fun PlainTalk(text: String) =
    BiographyBalanced {
        Text(
            text = text,
            style = TodayType.serif(size = 17f).withLineSpacing(lineGap = 8f),
            color = BiographyStyle.ink,
        )
    }

@Composable
private fun SoftLine(text: String) =
    BiographyBalanced {
        Text(
            text = text,
            style = TodayType.serif(size = 15f).withLineSpacing(lineGap = 7f),
            color = BiographyStyle.ink3,
        )
    }
