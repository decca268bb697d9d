package com.belnorel.app.feature.biography

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.feature.today.BiographyChapter
import com.belnorel.app.shared.SFSymbolIcon

// Expandable footer of a hall chapter: a toggle row with a rotating chevron, and, when expanded,
// the chapter's second half plus a collapse row that jumps back to the chapter.
// Chapters without a subtitle show no footer.
@Composable
private fun HallChapterMore(
    chapter: BiographyChapter,
    draft: BiographyDraft,
    env: HallChapterEnv,
    expanded: Boolean,
    onToggle: (Boolean) -> Unit,
) {
    // With no subtitle the composable returns before creating any state, so no footer and no
    // toggle row are drawn.
    val subtitle = moreSubtitle(chapter) ?: return
    val haptic = LocalHapticFeedback.current
    // Turns the chevron from 0° to 180° over 320 ms, the same duration as the fade below, so it
    // points up while expanded.
    val chevR by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        animationSpec = tween(320, easing = easeInOut),
        label = "moreChevron",
    )
    // Both clickable rows share this one source. With indication = null on both, neither row shows
    // a ripple.
    val source = remember { MutableInteractionSource() }
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
        // A 0.6 dp hairline separates the footer from the chapter body above.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.6.dp)
                .background(BiographyStyle.hair),
        )
        // The whole row is the tap target, at least 50 dp tall. The haptic fires before the flip,
        // and onToggle gets the negated current value.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 50.dp)
                .clickable(
                    interactionSource = source,
                    indication = null,
                    onClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        onToggle(!expanded)
                    },
                ),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(3.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = if (expanded) "收起这一章" else "展开这一章",
                    style = TodayType.serif(14f, bold = true),
                    color = BiographyStyle.vermilion,
                )
                // The one-line subtitle appears only while collapsed. Once expanded, the content
                // itself replaces it.
                if (!expanded) {
                    Text(subtitle, style = TodayType.serif(12f), color = BiographyStyle.ink3, maxLines = 1)
                }
            }
            // The icon is wrapped in a Box so rotation spins it in place without shifting the text
            // column.
            Box(modifier = Modifier.rotate(chevR)) {
                SFSymbolIcon("chevron.down", 11.dp, BiographyStyle.vermilion.copy(alpha = 0.8f), weight = FontWeight.SemiBold)
            }
        }
        AnimatedVisibility(
            visible = expanded,
            enter = fadeIn(tween(320)),
            exit = fadeOut(tween(320)),
        ) {
            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
                Column(
                    modifier = Modifier.padding(top = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(22.dp),
                ) {
                    // The day and lamps chapters add nothing here. For them the expanded area
                    // holds only the collapse row below.
                    when (chapter) {
                        BiographyChapter.day -> Unit
                        BiographyChapter.weather -> LuckyBlock(draft, env)
                        BiographyChapter.stage -> StageSecond(env)
                        BiographyChapter.figure -> FigureSecond(env)
                        BiographyChapter.people -> PeopleSecond(draft, env)
                        BiographyChapter.lamps -> Unit
                    }
                }
                // Keyed on onToggle, env and chapter so the click never calls a stale callback. It
                // collapses first, then jumps, leaving the chapter collapsed when it is shown
                // again.
                val onRowClick = remember(onToggle, env, chapter) {
                    {
                        Analytics.click("chapter_more_tap")
                        onToggle(false)
                        env.jump(chapter)
                    }
                }
                Row(
                    modifier = Modifier
                        .padding(top = 6.dp)
                        .fillMaxWidth()
                        .height(44.dp)
                        .clickable(
                            interactionSource = source,
                            indication = null,
                            onClick = onRowClick,
                        ),
                    horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    SFSymbolIcon("chevron.up", 10.dp, BiographyStyle.ink3, weight = FontWeight.SemiBold)
                    Text("收起这一章", style = TodayType.serif(13f, bold = true), color = BiographyStyle.ink3)
                }
            }
        }
    }
}
