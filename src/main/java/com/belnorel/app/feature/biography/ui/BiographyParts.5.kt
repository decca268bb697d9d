package com.belnorel.app.feature.biography.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.season.support.biographyNumeral
import com.belnorel.app.feature.today.BiographyChapter

/**
 * One tab in the chapter strip, kept at a fixed 44dp height.
 */
@Composable
private fun ChapterTab(
    chapter: BiographyChapter,
    selected: Boolean,
    onSelect: (BiographyChapter) -> Unit,
    modifier: Modifier,
) {
    // Remembered per chapter and callback so recompositions reuse the same click lambda. The tap
    // is logged before onSelect runs, so the event is recorded even if selecting recomposes or
    // navigates away.
    val onClick = remember(chapter, onSelect) { { Analytics.click("tab_tap"); onSelect(chapter) } }
    // Selected is part of the key, so the lambda is rebuilt on every selection change. Without it,
    // accessibility services would keep reporting the old selected state.
    val semantics = remember(chapter, selected) {
        { s: SemanticsPropertyReceiver ->
            s.contentDescription = ChineseScript.display("跳到${chapter.title}")
            s.selected = selected
            s.role = Role.Tab
        }
    }
    Box(
        modifier = modifier
            .height(44.dp)
            .plainClickable(onClick = onClick)
            .semantics(properties = semantics)
            .padding(horizontal = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = biographyNumeral(chapter.index),
                style = TodayType.serifFixed(10f, true),
                color = BiographyStyle.vermilion.copy(alpha = if (selected) 1f else 0.7f),
            )
            // The title stays on a single unwrapped line so a long chapter name cannot push the
            // tab past its fixed height.
            Text(
                text = chapter.title,
                style = TodayType.serifFixed(14f, selected),
                color = if (selected) BiographyStyle.ink else BiographyStyle.ink3,
                softWrap = false,
                maxLines = 1,
            )
        }
        // Underline indicator: show when the tab is selected.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(2.dp)
                .alpha(if (selected) 1f else 0f)
                .background(BiographyStyle.vermilion, CircleShape),
        )
    }
}
