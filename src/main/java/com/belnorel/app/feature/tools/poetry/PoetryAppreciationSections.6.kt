package com.belnorel.app.feature.tools.poetry

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.plainClickable

// ------------------------------------------------------------------------------------------------
// 超过 8 句且未展开时先露前 6 句，点「展开全诗」才完整展开。
// ------------------------------------------------------------------------------------------------

@Composable
internal fun PoemSheet(
    entry: PoetryEntry,
    expanded: Boolean,
    onShowWhole: () -> Unit,
    tabs: PoetryReadingTabs,
    onTabChange: (PoetryReadingTabs) -> Unit,
    context: PaperContext,
) {
    val originalLines = entry.originalLines
    // Poems of 7 or 8 lines are always shown whole, so the button never hides just one or two
    // lines. For example, 12 lines show 6 here.
    val canTruncate = originalLines.size > 8
    val showWhole = !canTruncate || expanded
    val preview = if (showWhole) originalLines else originalLines.take(6)

    SectionTitle("读一遍")
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp).animateContentSize(
            animationSpec = tween(300, easing = easeInOut),
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        preview.forEach { line ->
            OriginalLine(line, entry, context)
        }
        if (!showWhole) {
            // The count is always at least 3, since truncation needs 9 or more lines and keeps 6.
            // With 12 lines it reads "还有 6 句".
            val remaining = originalLines.size - preview.size
            Box(
                modifier = Modifier
                    .padding(top = 4.dp)
                    .plainClickable {
                        // The click is logged before the callback, so it is recorded even if the
                        // callback changes this screen.
                        Analytics.click("poem_sheet_shows_whole_poem")
                        onShowWhole()
                    }
                    .padding(vertical = 7.dp)
                    .height(30.dp)
                    .background(BiographyStyle.paperDeep, CircleShape)
                    .padding(horizontal = 14.dp)
                    .semantics {
                        // Screen readers announce this fixed action instead of the visible
                        // remaining-lines label.
                        contentDescription = ChineseScript.display("展开全诗")
                        role = Role.Button
                    },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "接着往下读 · 还有 $remaining 句",
                    color = BiographyStyle.ink,
                    style = TodayType.serif(13f),
                )
            }
        }
    }

    // 出处
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.End),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            "〔${entry.dynasty}〕${entry.author}",
            color = BiographyStyle.ink2,
            style = TodayType.serif(12f),
        )
        if (entry.sourceDetail.isNotEmpty()) {
            // The separator uses 60% of ink2's own alpha, so it stays fainter than the text around
            // it.
            Text("·", color = BiographyStyle.ink2.copy(alpha = BiographyStyle.ink2.alpha * 0.6f), style = TodayType.serif(12f))
            // With fill = false, the source shrinks and stays on one line instead of pushing
            // dynasty and author out of the row.
            Text(entry.sourceDetail, color = BiographyStyle.ink2, style = TodayType.serif(12f), modifier = Modifier.weight(1f, fill = false), maxLines = 1)
        }
    }

    ReadingTabs(entry, tabs, onTabChange, context)
}

/**
 * Tabs come in a fixed order: Translation, Appreciation, Author. The list is empty when none of
 * them has content.
 */
private fun PoetryEntry.availableTabs(): List<PoetryReadingTabs> {
    val out = mutableListOf<PoetryReadingTabs>()
    if (PoetryEntry.paragraphs(translation).isNotEmpty()) out.add(PoetryReadingTabs.Translation)
    val primaryOrder = primaryLine.order
    // Famous lines other than the primary one are enough to show the Appreciation tab, even when
    // the appreciation text is empty.
    val hasOtherLines = famousLines.any { it.order != primaryOrder }
    if (PoetryEntry.paragraphs(appreciation).isNotEmpty() || hasOtherLines) {
        out.add(PoetryReadingTabs.Appreciation)
    }
    if (realAuthorIntroduction != null) {
        out.add(PoetryReadingTabs.Author)
    }
    return out
}
