package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousCapsuleShape
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.pressable
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.mindtrace.ui.MtText

// Draws the editor card for one home layout item: its name, type, sector, note and the
// resident profile chips.
@Composable
private fun LayoutEditor(
    model: HomeArrangementViewModel,
    profiles: List<HomeProfile>,
    draft: HomeLayoutItemDraft,
    onOpenPanel: (HomeArrangementFormPanel) -> Unit,
    onFieldChange: (String, (HomeLayoutItemDraft) -> HomeLayoutItemDraft) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(opacity(BiographyStyle.paperDeep, 0.55), ContinuousRoundedRectShape(14.dp))
            .border(0.7.dp, BiographyStyle.hair, ContinuousRoundedRectShape(14.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // When nonEmptyTrimmed gives null, the kind title stands in as the heading. This
            // matches the name field's placeholder below.
            MtText(
                nonEmptyTrimmed(draft.name) ?: draft.kind.title,
                TodayType.serif(16f, bold = true),
                BiographyStyle.ink,
                Modifier.weight(1f),
            )
            // Tapping removes the item straight away. This card shows no confirmation step.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .pressable(pressedScale = 1f) { model.removeLayoutItem(draft.id) },
                contentAlignment = Alignment.Center,
            ) {
                HomeSymbolIcon(HomeSymbol.Trash, 13.dp, AppTheme.danger, null, HomeSymbolWeight.Medium)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Each panel carries draft.id, so the picker edits this item and not another one in
            // the list.
            Box(Modifier.weight(1f).pressable { onOpenPanel(HomeArrangementFormPanel.LayoutKind(draft.id)) }) {
                EditorSelectionField("类型", draft.kind.title)
            }
            Box(Modifier.weight(1f).pressable { onOpenPanel(HomeArrangementFormPanel.LayoutSector(draft.id)) }) {
                EditorSelectionField("方位", draft.sector.title)
            }
        }
        // The placeholder is the kind title, the same text the heading falls back to while the
        // name is empty.
        HomeArrangementTextField("空间名称", draft.kind.title, draft.name, { onFieldChange(draft.id) { current -> current.copy(name = it) } })
        HomeArrangementTextField(
            "备注",
            "如：主要采光面、谁常用、收纳问题",
            draft.note,
            { onFieldChange(draft.id) { current -> current.copy(note = it) } },
            multiLine = true,
        )
        // The chips appear only when the household draft has residents. Each chip's on/off state
        // comes from this item's own usedByProfileIds.
        if (model.draft.residentProfileIds.isNotEmpty()) {
            MtText("主要使用者", TodayType.serif(12.5f), BiographyStyle.ink3)
            // The chips scroll sideways, so a long resident list stays on one row.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Only profiles listed as household residents become chips, kept in the order of
                // profiles. An id in usedByProfileIds that is no longer a resident gets no chip,
                // so it cannot be toggled off here.
                val residents = profiles.filter { model.draft.residentProfileIds.contains(it.id) }
                residents.forEach { profile ->
                    val selected = draft.usedByProfileIds.contains(profile.id)
                    val bg = if (selected) opacity(BiographyStyle.vermilion, 0.94) else BiographyStyle.paperDeep
                    val fg = if (selected) hex("FFF3E6") else BiographyStyle.ink2
                    // The click modifier sits before padding, so the padded edges of the chip also
                    // respond to taps.
                    Row(
                        modifier = Modifier
                            .height(32.dp)
                            .background(bg, ContinuousCapsuleShape(32.dp))
                            .plainClickable { model.toggleLayoutResident(draft.id, profile.id) }
                            .padding(horizontal = 11.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                    ) {
                        // The checkmark marks selection alongside the colour change.
                        if (selected) {
                            HomeSymbolIcon(HomeSymbol.Checkmark, 9.dp, fg, null, HomeSymbolWeight.Bold)
                        }
                        MtText(
                            profile.name,
                            TodayType.serif(13f, bold = true),
                            fg,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}
