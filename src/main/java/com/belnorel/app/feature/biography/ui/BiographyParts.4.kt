package com.belnorel.app.feature.biography.ui

import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.today.BiographyChapter

/**
 * Chapter navigation bar: a horizontally scrollable row of tappable chapter tabs.
 * When the current chapter changes, the row scrolls to keep its tab centred. A hairline divider sits beneath.
 */
@Composable
fun BiographyChapterBar(
    current: BiographyChapter?,
    onTap: (BiographyChapter) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scroll = rememberScrollState()
    val density = LocalDensity.current
    var viewport by remember { mutableIntStateOf(0) }
    // Plain map, not Compose state: layout writes here never trigger recomposition. It is filled
    // only after the tabs are positioned, so it can still be empty when the effect first runs.
    val tabLeft = remember { LinkedHashMap<BiographyChapter, Pair<Int, Int>>() }  // chapter -> (left, width) in row coords

    // Auto-scroll so the active chapter tab is centred.
    LaunchedEffect(current) {
        val active = current ?: return@LaunchedEffect
        // A tab without a recorded position is skipped, with no retry until `current` changes
        // again.
        val (left, width) = tabLeft[active] ?: return@LaunchedEffect
        // Centres the tab's midpoint in the viewport, e.g. left 300, width 80, viewport 360 gives
        // 300 + 40 - 180 = 160, then clamped to 0..maxValue.
        val target = (left + width / 2 - viewport / 2).coerceIn(0, scroll.maxValue)
        scroll.animateScrollTo(target, animationSpec = tween(durationMillis = 300))
    }

    Box(modifier = modifier.fillMaxWidth().height(44.dp)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .onSizeChanged { viewport = it.width }
                .horizontalScroll(scroll)
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            BiographyChapter.entries.forEach { chapter ->
                ChapterTab(
                    chapter = chapter,
                    active = chapter == current,
                    onTap = onTap,
                    modifier = Modifier.onGloballyPositioned { c ->
                        val left = c.positionInParent().x.toInt()
                        // Overwritten on every layout pass, so each entry holds that tab's latest
                        // position.
                        tabLeft[chapter] = left to c.size.width
                    },
                )
            }
        }
        // Hairline divider beneath the bar.
        Box(modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().height(0.5.dp).background(BiographyStyle.hair))
    }
}

@Composable
private fun ChapterTab(
    chapter: BiographyChapter,
    active: Boolean,
    onTap: (BiographyChapter) -> Unit,
    modifier: Modifier,
) {
    val style = if (active) BiographyStyle.activeChapterTab else BiographyStyle.inactiveChapterTab
    val interaction = remember { MutableInteractionSource() }
    BasicText(
        text = chapter.titleAr,
        style = style,
        modifier = modifier
            .clickable(interactionSource = interaction, indication = null) { onTap(chapter) }
            .padding(horizontal = 10.dp, vertical = 8.dp)
            .semantics { contentDescription = chapter.titleAr + if (active) ", مختار" else "" },
    )
}
