package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousCapsuleShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.mindtrace.ui.MtText
import com.belnorel.app.ink.InkIconKind
import com.belnorel.app.ink.InkSymbol

// Spaces panel: a header with an "add desk" button, quick-add chips while no layout item
// exists yet, and one editor per layout item.
@Composable
private fun SpacesSection(
    vm: HomeArrangementViewModel,
    hooks: List<HomeProfile>,
    onFormPanel: (HomeArrangementFormPanel) -> Unit,
    onUpdateItem: (String, (HomeLayoutItemDraft) -> HomeLayoutItemDraft) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        SectionHead(InkIconKind.Objects, "使用情况") {
            Row(
                modifier = Modifier
                    .height(32.dp)
                    .background(BiographyStyle.paperDeep, ContinuousCapsuleShape(32.dp))
                    .border(0.6.dp, BiographyStyle.hair, ContinuousCapsuleShape(32.dp))
                    .pressable {
                        // The header button has its own event name and always adds a desk, even
                        // when items already exist.
                        Analytics.click("spaces_section_add_layout_item_desk")
                        vm.addLayoutItem(HomeLayoutKind.desk)
                    }
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                InkSymbol("plus", size = 13.dp, weight = FontWeight.Bold, color = BiographyStyle.ink2)
                MtText("补一处", font = TodayType.serif(13f, bold = true), color = BiographyStyle.ink2)
            }
        }

        // The chips show only while the draft has no layout item, so adding any item, from a chip
        // or the header button, removes the whole row on the next recomposition.
        if (vm.draft.layoutItems.isEmpty()) {
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A fixed list in a fixed order. The row scrolls sideways because five chips may
                // not fit the width.
                listOf(HomeLayoutKind.bed, HomeLayoutKind.stove, HomeLayoutKind.desk, HomeLayoutKind.diningTable, HomeLayoutKind.storage).forEach { kind ->
                    Box(
                        modifier = Modifier
                            .height(34.dp)
                            .background(BiographyStyle.paperDeep, ContinuousCapsuleShape(34.dp))
                            .border(0.6.dp, BiographyStyle.hair, ContinuousCapsuleShape(34.dp))
                            .pressable {
                                // Every chip logs the same event whatever its kind, so the kind
                                // chosen is not in the analytics.
                                Analytics.click("spaces_section_add_layout_item")
                                vm.addLayoutItem(kind)
                            }
                            .padding(horizontal = 14.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // One line keeps each label inside the fixed 34dp capsule.
                        MtText(kind.title, font = TodayType.serif(14f, bold = true), color = BiographyStyle.ink2, maxLines = 1)
                    }
                }
            }
        }

        // Editors follow the draft's list order, with one per item.
        vm.draft.layoutItems.forEach { item ->
            LayoutEditor(vm, hooks, item, onFormPanel, onUpdateItem)
        }
    }
}
