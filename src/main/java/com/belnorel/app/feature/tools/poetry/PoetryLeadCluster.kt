package com.belnorel.app.feature.tools.poetry

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.season.support.BiographyFlow

/**
 * The lead of the poetry paper: the pool chips grouped by family (the current pool marked), the place in the
 * pool, and the toggle that unfolds the whole poem.
 */
@Composable
fun PoetryLeadCluster(
    families: List<Pair<String, List<PoetryPool>>>,
    pool: PoetryPool,
    onSelectPool: (PoetryPool) -> Unit,
    chapterIndex: Int,
    maxChapterIndex: Int,
    expanded: Boolean,
    onToggleExpanded: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(12.dp)) {
        families.forEach { (title, pools) ->
            Text(title, style = TodayType.serif(12f), color = BiographyStyle.ink3)
            BiographyFlow(spacing = 8.dp, lineSpacing = 8.dp) {
                pools.forEach { item ->
                    val current = item == pool
                    Text(
                        item.title,
                        Modifier
                            .background(if (current) BiographyStyle.ink else BiographyStyle.paper, CircleShape)
                            .border(0.6.dp, BiographyStyle.hair, CircleShape)
                            .plainClickable { if (!current) onSelectPool(item) }
                            .padding(horizontal = 12.dp, vertical = 5.dp),
                        style = TodayType.serif(13f, current),
                        color = if (current) BiographyStyle.paper else BiographyStyle.ink2,
                    )
                }
            }
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Shown from 1, e.g. index 0 of 120 reads "第 1 / 120 首".
            Text("第 ${chapterIndex + 1} / ${maxChapterIndex + 1} 首", style = TodayType.serif(12f), color = BiographyStyle.ink3)
            Box(Modifier.weight(1f))
            Text(
                if (expanded) "收起全诗" else "看全诗",
                Modifier.plainClickable(onClick = onToggleExpanded),
                style = TodayType.serif(13f, true),
                color = BiographyStyle.vermilion,
            )
        }
    }
}

/** One famous line of the poem with its note, and the copy and share actions. */
@Composable
fun PoetryLineCard(
    line: PoetryFamousLine,
    alreadyCopied: Boolean,
    onToggleCopy: () -> Unit,
    onShare: () -> Unit,
) {
    val shape = RoundedCornerShape(12.dp)
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = 14.dp)
            .background(BiographyStyle.paper, shape)
            .border(0.6.dp, BiographyStyle.hair, shape)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(line.text, style = TodayType.serif(18f, true), color = BiographyStyle.ink)
        if (line.explanation.isNotEmpty()) {
            Text(line.explanation, style = TodayType.serif(13f), color = BiographyStyle.ink2)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(18.dp)) {
            Text(
                if (alreadyCopied) "已抄下" else "抄下这句",
                Modifier.plainClickable(onClick = onToggleCopy),
                style = TodayType.serif(13f, true),
                color = if (alreadyCopied) BiographyStyle.vermilion else BiographyStyle.ink2,
            )
            Text(
                "分享",
                Modifier.plainClickable(onClick = onShare),
                style = TodayType.serif(13f, true),
                color = BiographyStyle.ink2,
            )
        }
    }
}
