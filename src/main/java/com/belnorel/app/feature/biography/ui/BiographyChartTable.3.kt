package com.belnorel.app.feature.biography.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.biography.BiographyDraft
import com.belnorel.app.feature.biography.archive.ProfileArchiveAnalysis

/**
 * Draws one row per entry in rowNames, each with a label and one cell per pillar. When explainable
 * is true, a tapped row is highlighted and shows its tip. When explainable is false, the rows are
 * display-only.
 */
@Composable
private fun Detail(
    pillars: List<BiographyDraft.Pillar>,
    archive: ProfileArchiveAnalysis,
    visibleColumns: Int,
    note: String?,
    showPendingColumn: Boolean,
    explainable: Boolean,
    labelWidth: Dp,
    rowNames: List<String>,
    selectedRow: Int?,
    onRowSelect: (Int) -> Unit,
) {
    val feedback = LocalHapticFeedback.current
    // The same shape is used for the background and the border so their rounded corners line up.
    val shape = ContinuousRoundedRectShape(16.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    listOf(Color.White.copy(alpha = 0.62f), Color.White.copy(alpha = 0.38f)),
                ),
                shape,
            )
            .border(0.6.dp, BiographyStyle.hair, shape),
    ) {
        Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 14.dp)) {
            rowNames.forEachIndexed { index, name ->
                Column {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(
                                if (explainable && selectedRow == index) {
                                    // The highlight requires explainable as well, so a leftover
                                    // selectedRow draws nothing once explaining is off.
                                    Modifier.background(
                                        BiographyStyle.vermilion.copy(alpha = 0.08f),
                                        ContinuousRoundedRectShape(6.dp),
                                    )
                                } else {
                                    Modifier
                                },
                            )
                            .plainClickable {
                                // Taps are ignored unless explainable, with no haptic and no
                                // callback.
                                if (explainable) {
                                    feedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                    onRowSelect(index)
                                }
                            },
                    ) {
                        // The label takes labelWidth. The pillar columns and the pending column
                        // split the rest equally by weight.
                        RowName(name, index, explainable, selectedRow == index, labelWidth)
                        // Columns not yet revealed keep their space but stay invisible.
                        pillars.forEachIndexed { column, pillar ->
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .alpha(if (column < visibleColumns) 1f else 0f),
                                contentAlignment = Alignment.TopCenter,
                            ) {
                                // Hidden cells are still composed, so each row keeps the height
                                // its content gives once the column is revealed.
                                Cell(pillar, index, archive)
                            }
                        }
                        // The dash becomes visible only when visibleColumns exceeds pillars.size.
                        // For example, with 3 pillars and visibleColumns 4, the dash shows. With
                        // visibleColumns 3, it keeps its space but stays invisible.
                        if (showPendingColumn) {
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .height(rowHeight(index))
                                    .alpha(if (pillars.size < visibleColumns) 1f else 0f),
                                contentAlignment = Alignment.TopCenter,
                            ) {
                                Text(
                                    "—",
                                    color = BiographyStyle.ink3.copy(alpha = 0.6f),
                                    style = TodayType.serif(11.5f),
                                )
                            }
                        }
                    }
                    // selectedRow holds one index, so at most one tip is open. Switching rows
                    // collapses the old tip while the new one expands, both over 220 ms.
                    AnimatedVisibility(
                        visible = explainable && selectedRow == index,
                        enter = fadeIn(tween(220)) + expandVertically(tween(220)),
                        exit = fadeOut(tween(220)) + shrinkVertically(tween(220)),
                    ) {
                        Box(modifier = Modifier.padding(top = 8.dp, bottom = 6.dp)) {
                            TipCard(tip(index, pillars, archive))
                        }
                    }
                }
            }
        }
        // Any non-null note, even an empty one, gets the divider line.
        if (note != null) {
            Box(
                Modifier
                    .padding(horizontal = 14.dp)
                    .fillMaxWidth()
                    .height(0.5.dp)
                    .background(BiographyStyle.hair),
            )
            Text(
                note,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                color = BiographyStyle.ink3,
                style = TodayType.serif(10.5f).withLineSpacing(3f),
            )
        }
        // The hint shows only while explaining is on and no row is selected. It disappears after
        // the first selection.
        if (explainable && selectedRow == null) {
            Text(
                "点左边的行名（十神、藏干……），看一句话解释",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 14.dp, top = 0.dp, end = 14.dp, bottom = 12.dp),
                color = BiographyStyle.vermilion.copy(alpha = 0.8f),
                style = TodayType.serif(11f),
            )
        }
    }
}
