package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.math.max

import com.belnorel.app.core.analytics.Analytics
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

// Resident selector of the home arrangement editor. It lays out the profiles in rows
// that fit the width, marks the linked ones, and lists any linked ids whose profiles
// are no longer available, each with a remove action.
@Composable
private fun ResidentSelector(viewModel: HomeArrangementViewModel, profiles: List<HomeProfile>) {
    Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
        if (profiles.isEmpty()) {
            MtText("人物档案加载后可在此关联", TodayType.serif(13f), BiographyStyle.ink3)
        } else {
            BoxWithConstraints(Modifier.fillMaxWidth()) {
                val spacing = 8.dp
                // Fits as many 92dp cells as the width allows, counting one 8dp gap fewer than
                // cells. For example, 320dp gives (320 + 8) / (92 + 8) = 3.28, so 3 columns.
                // max(1, …) keeps at least one column below 92dp, because chunked(0) would throw.
                val columns = max(1, ((maxWidth + spacing) / (92.dp + spacing)).toInt())
                // Cells stretch to share the leftover width exactly. For example, (320 - 2 × 8) /
                // 3 ≈ 101.3dp.
                val itemWidth = (maxWidth - spacing * (columns - 1)) / columns
                Column(verticalArrangement = Arrangement.spacedBy(spacing)) {
                    // A short last row keeps the same cell width, so it does not stretch to fill.
                    profiles.chunked(columns).forEach { rowProfiles ->
                        Row(horizontalArrangement = Arrangement.spacedBy(spacing)) {
                            rowProfiles.forEach { profile ->
                                val selected = profile.id in viewModel.draft.residentProfileIds
                                Row(
                                    Modifier.width(itemWidth).heightIn(min = 40.dp)
                                        .background(
                                            if (selected) BiographyStyle.vermilion.opacity(0.94) else BiographyStyle.paperDeep,
                                            ContinuousCapsuleShape(40.dp)
                                        )
                                        .then(if (selected) Modifier else Modifier.border(0.6.dp, BiographyStyle.hair, ContinuousCapsuleShape(40.dp)))
                                        .pressable {
                                            Analytics.click("resident_selector_toggle_resident_profile")
                                            viewModel.toggleResidentProfile(profile.id)
                                        }
                                        .padding(horizontal = 10.dp),
                                    horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    val textColor = if (selected) hex("FFF3E6") else BiographyStyle.ink2
                                    // The checkmark appears only on linked cells and uses their
                                    // light text colour.
                                    if (selected) HomeSymbolIcon(HomeSymbol.Checkmark, 10.dp, textColor, weight = HomeSymbolWeight.Bold)
                                    MtText(profile.name, TodayType.serif(14f, bold = true), textColor, maxLines = 1)
                                }
                            }
                        }
                    }
                }
            }
            // These are linked ids with no matching loaded profile. Sorting keeps the list order
            // stable between recompositions. This check runs only when profiles is non-empty, so
            // ids are never reported missing before any profile has loaded.
            val missingIds = viewModel.draft.residentProfileIds
                .filter { id -> profiles.none { it.id == id } }
                .sorted()
            if (missingIds.isNotEmpty()) {
                Column(
                    Modifier.fillMaxWidth()
                        .background(HomeArrangementPalette.ochre.opacity(0.07), ContinuousRoundedRectShape(11.dp))
                        .padding(10.dp),
                    verticalArrangement = Arrangement.spacedBy(7.dp)
                ) {
                    MtText("以下关联人物已不可用，移除后即可继续保存宅档。", TodayType.serif(12f), HomeArrangementPalette.ochre)
                    missingIds.forEachIndexed { index, id ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            // Rows are labelled with a 1-based position in the sorted list rather
                            // than with the id.
                            MtText("已失效档案 ${index + 1}", TodayType.serif(12.5f), BiographyStyle.ink2, modifier = Modifier.weight(1f))
                            Box(
                                Modifier.heightIn(min = 36.dp).plainClickable {
                                    Analytics.click("resident_selector_toggle_resident_profile_2")
                                    // This uses the same toggle as the profile cells, but here the
                                    // id is always one already in the draft's resident ids.
                                    viewModel.toggleResidentProfile(id)
                                },
                                contentAlignment = Alignment.Center
                            ) {
                                MtText("移除", TodayType.serif(13f, bold = true), AppTheme.danger)
                            }
                        }
                    }
                }
            }
        }
    }
}
