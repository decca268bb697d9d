package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.api.TodayDayTone
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.season.support.BiographyCinnabarPill

// TodaySheet
@Composable
private fun TodaySheet(env: PairPaperEnv, today: RelationshipPairBook.Today) {
    val book = env.book
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        SectionTitle(env, cp(env, "secToday", "今天两个人")) {
            PairText(RelationshipMatchLogic.monthDay(today.date),
                11f, BiographyStyle.ink3, italic = true)
            // The shortcut to the full "today" page is hidden for demo books and profile previews.
            if (!book.isDemo && !env.profile.isPreview) {
                // Screen readers hear this label, which names only person a, not the visible pill
                // text.
                val prefix = book.a.name + "今天的整页，进今日参考"
                BiographyCinnabarPill(
                    label = "今天的整页",
                    systemIcon = "sun.max",
                    onClick = env.onOpenTodayReference,
                    accessibilityLabel = prefix,
                    minWidth = pairPillMinWidth
                )
            }
        }
        // The row's height is clamped to its tallest child's intrinsic height, so the divider's
        // fillMaxHeight stretches only as tall as the taller cell instead of the incoming
        // constraints.
        Row(modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Both cells take weight 1f, so they split the width evenly whatever the name lengths.
            TodayCell(name = book.a.name,
                tone = TodayDayTone(today.aTone), wordTitle = today.aToneWord, weather = today.aWeatherWord,
                modifier = Modifier.weight(1f))
            // thin vertical divider
            Box(modifier = Modifier.padding(vertical = 2.dp).fillMaxHeight().width(0.6.dp).background(BiographyStyle.hair))
            TodayCell(name = book.b.name,
                tone = TodayDayTone(today.bTone), wordTitle = today.bToneWord, weather = today.bWeatherWord,
                modifier = Modifier.weight(1f))
        }
        Gentle { PairText(today.line, 14f, BiographyStyle.ink, lineSpacingDp = 4f) }
    }
}

@Composable
private fun TodayCell(name: String, tone: TodayDayTone, wordTitle: String, weather: String, modifier: Modifier) {
    // Any tone other than good or flat falls to the faintest ink, ink3.
    val barInk = when (tone) {
        TodayDayTone.good -> BiographyStyle.ink
        TodayDayTone.flat -> BiographyStyle.ink2
        else -> BiographyStyle.ink3
    }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(5.dp)) {
        // One line only, so a long name cannot push the two cells out of line.
        PairText(name, 15f, BiographyStyle.ink, bold = true, maxLines = 1)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            // A tone that is neither good nor flat passes false for both flags.
            ToneDot(good = tone == TodayDayTone.good, flat = tone == TodayDayTone.flat, size = 7.dp)
            PairText(wordTitle, 13f, barInk, bold = tone == TodayDayTone.good)
        }
        PairText(weather, 11.5f, BiographyStyle.ink3, italic = true)
    }
}
