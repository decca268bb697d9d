package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.feature.season.support.androidSemantics

// One row of a compass measurement record: target glyph, mountain names,
// heading, date and note, plus a delete control when the row is a candidate.
@Composable
internal fun CompassRecordRow(
    record: CompassLocalMeasurementRecord,
    isCandidate: Boolean,
    formatTarget: (String) -> String,
    onSelect: (String) -> Unit,
    onDelete: (CompassLocalMeasurementRecord) -> Unit,
) {
    // The spoken label is built separately from the visible text. It joins target, facing and
    // sitting mountains and the heading rounded to whole degrees, so screen readers get one
    // sentence per row.
    val accessibilityLabel =
        "${formatTarget(record.targetCode)}，向${record.mountainName}坐${record.oppositeMountainName}，${record.heading.swiftRoundInt()}度"
    Row(
        Modifier
            .fillMaxWidth()
            .plainClickable(onClick = { onSelect(record.id) })
            .padding(vertical = 8.dp)
            .androidSemantics(accessibilityLabel),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            Modifier
                .offset(y = 2.dp)
                .size(20.dp)
                .border(
                    0.8.dp,
                    if (isCandidate) BiographyStyle.vermilion else BiographyStyle.ink.copy(alpha = 0.60f),
                    CircleShape,
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                CompassLexicon.glyph(record.targetCode),
                color = if (isCandidate) BiographyStyle.vermilion else BiographyStyle.ink,
                style = TodayType.serifFixed(12f, true),
            )
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            // The title may shrink to 85% of its size to fit on narrow screens.
            ShrinkText(
                "${formatTarget(record.targetCode)} · 向${record.mountainName}坐${record.oppositeMountainName}",
                TodayType.serif(14f, true),
                BiographyStyle.ink,
                minimumScaleFactor = 0.85f,
            )
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Tabular figures keep every digit the same width, so headings such as 7° and 288°
                // line up from row to row.
                Text(
                    "${CompassPageText.fixed(record.heading, 0)}°",
                    color = BiographyStyle.ink3,
                    style = TodayType.sansFixed(11f, FontWeight.Medium)
                        .copy(fontFeatureSettings = "tnum"),
                )
                Text(CompassPageText.dayWord(record.createdAt), color = BiographyStyle.ink3, style = TodayType.serif(12f))
                if (record.note.isNotEmpty()) {
                    Text("·", color = BiographyStyle.ink3, style = TodayType.serif(12f), modifier = Modifier.alpha(0.60f))
                    // The note is kept to one line. weight with fill = false lets it take only the
                    // width it needs while still giving way to the heading and date when the row
                    // is tight.
                    Text(
                        record.note,
                        color = BiographyStyle.ink3,
                        style = TodayType.serif(12f),
                        maxLines = 1,
                        modifier = Modifier.weight(1f, fill = false),
                    )
                }
            }
        }
        // Only candidate rows get a delete control. It logs the analytics click before calling
        // onDelete, and it is separate from the row's own select action.
        if (isCandidate) {
            Box(
                Modifier
                    .height(28.dp)
                    .plainClickable(
                        onClick = {
                            Analytics.click("record_row_delete_candidate")
                            onDelete(record)
                        },
                    )
                    .padding(horizontal = 4.dp),
                contentAlignment = Alignment.Center,
            ) {
                // softWrap = false stops the short label from breaking inside the 28 dp tap box.
                Text(
                    "删去",
                    color = BiographyStyle.ink3,
                    style = TodayType.serifFixed(12f),
                    softWrap = false,
                    maxLines = 1,
                )
            }
        }
    }
}
