package com.belnorel.app.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.podcast.PodcastArtwork
import com.belnorel.app.feature.season.support.BiographyKicker
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import com.belnorel.app.shared.SFSymbolIcon

/**
 * Maps a next step to the sheet's text and state. Only Resume carries real progress and playing;
 * Featured always reports 0.0 and false.
 */
fun nextContent(step: ProfileHubNextStep): NextContent = when (step) {
    is ProfileHubNextStep.Resume -> {
        // The separator is added only with a non-empty book name, so bookName "X" gives " · X",
        // and an empty one leaves the subtitle without a dangling dot.
        val book = if (step.episode.bookName.isNotEmpty()) " · ${step.episode.bookName}" else ""
        NextContent(
            episode = step.episode,
            progress = step.progress,
            playing = step.playing,
            kicker = "接着",
            subtitle = "${ProfileHubNextStep.progressWord(step.progress)}$book",
            button = if (step.playing) "回到播放" else "接着听",
            accessibility = if (step.playing) "回到正在听的节目" else "接着听这一期"
        )
    }
    is ProfileHubNextStep.Featured -> {
        val book = if (step.episode.bookName.isNotEmpty()) " · ${step.episode.bookName}" else ""
        NextContent(
            episode = step.episode,
            progress = 0.0,
            playing = false,
            kicker = "听一听",
            subtitle = "今日精选$book",
            button = "听一听",
            accessibility = "播放精选的这一期"
        )
    }
}

@Composable
private fun NextSheet(
    horizontalSide: Int,
    topGap: Int,
    step: ProfileHubNextStep,
    onPlayNext: (WenDaoEpisode) -> Unit
) {
    // Built once per composition, so the artwork, the labels and the tapped episode all come from
    // the same step.
    val content = nextContent(step)
    BiographyKicker(horizontalSide, topGap, content.kicker, false)
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        PodcastArtwork(
            episode = content.episode,
            size = 56.dp,
            cornerRadius = 10.dp,
            progress = content.progress
        )
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            // Titles wrap to two lines before being cut with an ellipsis.
            Text(
                text = content.episode.title,
                color = BiographyStyle.ink,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = TodayType.serif(16f, true)
            )
            ShrinkText(
                content.subtitle,
                TodayType.serif(12.5f),
                BiographyStyle.ink3,
                minScale = 0.85f
            )
        }
    }
    val shape = ContinuousRoundedRectShape(12.dp)
    // The semantics and pressable modifiers come first, so the label and the tap cover the whole
    // padded pill. The shadow precedes the background so it is drawn beneath it.
    Row(
        modifier = Modifier
            .semantics {
                contentDescription = ChineseScript.display(content.accessibility)
            }
            .pressable(onClick = {
                Analytics.click("next_sheet_play_next")
                onPlayNext(content.episode)
            })
            .iosShadow(
                BiographyStyle.vermilion.copy(alpha = 0.16f),
                4.dp,
                0.dp,
                2.dp,
                shape
            )
            .height(38.dp)
            .background(BiographyStyle.vermilion.copy(alpha = 0.94f), shape)
            .padding(horizontal = 13.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The waveform icon appears only while a resumed episode is playing; Featured always shows
        // play.fill.
        SFSymbolIcon(
            name = if (content.playing) "waveform" else "play.fill",
            size = 11.dp,
            tint = hex("FFF3E6"),
            weight = FontWeight.Bold
        )
        // The button label never wraps and stays on one line.
        Text(
            text = content.button,
            color = hex("FFF3E6"),
            softWrap = false,
            maxLines = 1,
            style = TodayType.serif(14f, true)
        )
    }
}
