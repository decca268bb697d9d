package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.mindtrace.ui.MtText
import com.belnorel.app.shared.AppFormToggle

/**
 * Collapsible block for the secondary archive fields, the spaces list and the primary-home toggle.
 * Every edit goes through the passed callbacks rather than being written here.
 */
@Composable
private fun MoreSection(
    viewModel: HomeArrangementViewModel,
    profiles: List<HomeProfile>,
    expanded: Boolean,
    onToggle: () -> Unit,
    onOpenPanel: (HomeArrangementFormPanel) -> Unit,
    updateDraft: ((HomeArrangementDraft) -> HomeArrangementDraft) -> Unit,
    updateLayoutItem: (String, (HomeLayoutItemDraft) -> HomeLayoutItemDraft) -> Unit,
) {
    // The chevron turns from 0 to 180 degrees over 220 ms with easeOut, the same timing as the
    // expand and shrink below, so the arrow and the content finish together.
    val chevronAngle = animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        animationSpec = tween(220, easing = easeOut),
        label = "moreChevron",
    )
    Column {
        Box(Modifier.fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair))
        // The whole row is the tap target for expanding or collapsing.
        Row(
            Modifier.fillMaxWidth().plainClickable(onClick = onToggle).padding(vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                MtText("更多存档资料", TodayType.serif(16f, true), BiographyStyle.ink)
                MtText("名称、类型、城市、楼层、面积、使用情况", TodayType.serif(12.5f), BiographyStyle.ink3, maxLines = 1, minScale = 0.8f)
            }
            HomeSymbolIcon(HomeSymbol.ChevronDown, size = 11.dp, tint = BiographyStyle.ink3, modifier = Modifier.rotate(chevronAngle.value), weight = HomeSymbolWeight.Semibold)
        }
        // The fields stay out of the composition while collapsed, so their state lives only in the
        // view model's draft.
        AnimatedVisibility(
            visible = expanded,
            enter = fadeIn(tween(220, easing = easeOut)) + expandVertically(tween(220, easing = easeOut)),
            exit = fadeOut(tween(220, easing = easeOut)) + shrinkVertically(tween(220, easing = easeOut)),
        ) {
            Column(Modifier.padding(top = 4.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
                ArchiveFields(viewModel, onOpenPanel, updateDraft)
                SpacesSection(viewModel, profiles, onOpenPanel, updateLayoutItem)
                val primary = viewModel.draft.primary
                // Keyed on updateDraft so the same callback instance is reused across
                // recompositions and is rebuilt only when updateDraft itself changes. It replaces
                // just the primary flag through copy, leaving the rest of the draft as it was.
                val onPrimaryChange = remember(updateDraft) { { value: Boolean -> updateDraft { draft -> draft.copy(primary = value) } } }
                AppFormToggle(
                    title = "设为主宅",
                    subtitle = "首页和后续空间参考优先使用；账号内只保留一份主宅",
                    checked = primary,
                    onCheckedChange = onPrimaryChange,
                    checkedColor = AppTheme.interactionAccent,
                )
            }
        }
    }
}
