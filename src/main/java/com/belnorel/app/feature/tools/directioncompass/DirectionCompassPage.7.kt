package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.util.trimmingWhitespacesAndNewlines
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.feature.season.support.BiographyChip
import com.belnorel.app.feature.season.support.BiographyChipStyle
import com.belnorel.app.feature.season.support.BiographyFlow

/**
 * Card for a locked compass reading. It has two states keyed on model.recordSaved. Before saving,
 * the note is editable and the actions are record or retry. After saving, the note is read-only
 * and the actions are remeasure or open the house record.
 */
@Composable
internal fun CompassLockedPaper(
    locked: CompassLockedMeasurement,
    model: DirectionCompassViewModel,
    targetName: (String) -> String,
    editable: Boolean,
    onNoteChanged: (Boolean) -> Unit,
    onRemeasure: () -> Unit,
    onRetry: () -> Unit,
    onRecord: () -> Unit,
    onOpenRecord: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(14.dp),
        modifier = Modifier.animateContentSize(animationSpec = tween(durationMillis = 300, easing = easeInOut))
    ) {
        // Every text here aligns by baseline, so the 13sp labels sit on the same line as the 36sp
        // mountain names.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(
                text = "向",
                style = TodayType.serif(13f),
                color = BiographyStyle.ink3,
                modifier = Modifier.alignByBaseline()
            )
            Text(
                text = locked.mountain.name,
                style = TodayType.serif(36f, bold = true),
                color = BiographyStyle.vermilion,
                modifier = Modifier.alignByBaseline()
            )
            // This start padding adds to the row's 8dp spacing to set the second label-and-name
            // pair apart from the first.
            Text(
                text = "坐",
                style = TodayType.serif(13f),
                color = BiographyStyle.ink3,
                modifier = Modifier
                    .padding(start = 6.dp)
                    .alignByBaseline()
            )
            Text(
                text = locked.oppositeMountain.name,
                style = TodayType.serif(36f, bold = true),
                color = BiographyStyle.ink,
                modifier = Modifier.alignByBaseline()
            )
            // The weighted spacer takes the leftover width, pushing the heading to the trailing
            // edge.
            Spacer(Modifier.weight(1f).widthIn(min = 8.dp))
            // Tabular figures keep every digit the same width, so the number holds its shape as
            // the heading changes.
            Text(
                text = CompassPageText.fixed(locked.heading, 1) + "°",
                style = TodayType.sans(20f, FontWeight.SemiBold).copy(fontFeatureSettings = "tnum"),
                color = BiographyStyle.ink2,
                modifier = Modifier.alignByBaseline()
            )
        }

        BiographyFlow(itemSpacing = 6.dp, lineSpacing = 6.dp) {
            // 目标 Chip 显示测量时锁定的目标(locked.targetCode)。
            BiographyChip(targetName(locked.targetCode), BiographyChipStyle.Accent)

            BiographyChip(
                "${locked.northReference.title} · ${CompassPageText.accuracyText(locked.accuracy)}",
                BiographyChipStyle.Dim
            )
        }

        // The note field appears only before saving. After saving, a note that is empty or only
        // whitespace and newlines shows nothing at all.
        if (!model.recordSaved) {
            CompassNoteField(model, editable, onNoteChanged)
        } else if (model.note.trimmingWhitespacesAndNewlines().isNotEmpty()) {
            CompassParagraph(model.note, 14f, BiographyStyle.ink2, 4f)
        }

        if (model.recordSaved) {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(
                    text = "已记下，收在下面「家里的朝向」里。",
                    style = TodayType.serif(13f),
                    color = BiographyStyle.ink3
                )

                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With weight(1f), the button fills whatever width the optional pill leaves.
                    BiographySealButton(
                        text = "再量一向",
                        modifier = Modifier.weight(1f),
                        systemImage = "arrow.counterclockwise",
                        prominent = false,
                        onClick = onRemeasure
                    )

                    // 只有住宅/入口落宫才有档案可写。
                    if (locked.targetCode == "house" || locked.targetCode == "entrance") {
                        // For any other target code, only the remeasure button is shown.
                        CompassCinnabarPill(
                            text = "写进住宅档案",
                            systemImage = "square.split.bottomrightquarter",
                            onClick = onOpenRecord
                        )
                    }
                }
            }
        } else {
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                BiographySealButton(
                    text = "记下这一向",
                    modifier = Modifier.weight(1f),
                    systemImage = "seal",
                    onClick = onRecord
                )

                // The 44dp height gives the text-only retry action a full-height touch target.
                // Single-line text keeps its width fixed beside the weighted button.
                Box(
                    modifier = Modifier
                        .height(44.dp)
                        .pressable(onClick = onRetry)
                        .padding(horizontal = 6.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "再量一次",
                        style = TodayType.serif(15f, bold = true),
                        color = BiographyStyle.ink2,
                        softWrap = false,
                        maxLines = 1
                    )
                }
            }
        }
    }
}
