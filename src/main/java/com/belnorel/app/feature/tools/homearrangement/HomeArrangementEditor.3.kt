package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.mindtrace.ui.MtText
import com.belnorel.app.feature.season.support.BiographyGentle
import com.belnorel.app.ink.InkIconKind
import com.belnorel.app.ink.InkIconTile

// Hairline divider followed by the save button; the button is dimmed and disabled while saving.
@Composable
private fun EditorActions(isSaving: Boolean, onSave: () -> Unit) {
    Column {
        Box(
            Modifier
                .fillMaxWidth()
                .height(0.6.dp)
                .background(BiographyStyle.Hair)
        )
        // Disabling while saving stops repeat taps from starting a second save; the label and the
        // 0.6 alpha show that a save is already running.
        HomeSealButton(
            text = if (isSaving) "正在保存" else "保存",
            modifier = Modifier
                .alpha(if (isSaving) 0.6f else 1f)
                .padding(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 26.dp),
            symbol = HomeSymbol.Checkmark,
            enabled = !isSaving,
            onClick = onSave,
        )
    }
}

// Icon tile, title with an optional subtitle, and an optional trailing slot.
@Composable
private fun SectionHead(
    kind: InkIconKind,
    title: String,
    payoff: String? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        InkIconTile(kind, size = 40.dp)
        // The weight gives this column all width left after the 40dp tile, so long titles wrap
        // instead of pushing the trailing slot off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            MtText(title, TodayType.serif(17f, true), BiographyStyle.Ink)
            // With no subtitle the column holds one child, so spacedBy adds no 3dp gap under the
            // title.
            if (payoff != null) {
                BiographyGentle {
                    MtText(
                        payoff,
                        TodayType.serif(12.5f),
                        BiographyStyle.Ink3,
                        lineSpacing = 2f,
                    )
                }
            }
        }
        // When trailing is null nothing is emitted and no 12dp gap is added.
        trailing?.invoke()
    }
}
