package com.belnorel.app.feature.biography

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.biography.ui.BiographyElementBar
import com.belnorel.app.feature.season.support.BiographyBalanced
import com.belnorel.app.feature.season.support.BiographyChipRow

/** 依据块：有依据且 i < 2 时显示标题行、排序条与标签；i == 0 时另加至多两条小字说明。 */
@Composable
private fun EvidenceOrPointer(ctx: BeatCtx, i: Int, modifier: Modifier) {
    val ev = evidenceModel(ctx)
    // Returns before any layout, so empty evidence or an i of 2 or more emits nothing, not even
    // spacing.
    if (ev.isEmpty || i >= 2) return
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("依据", color = BiographyStyle.vermilion.copy(alpha = 0.85f),
                style = TodayType.serifFixed(sp = 11f, bold = true))
            // The weighted box takes whatever width the title leaves, drawing a 0.6 dp hairline to
            // the row's end.
            Box(Modifier.weight(1f).height(0.6.dp).background(BiographyStyle.hair))
        }
        ev.bars?.let { BiographyElementBar(it) }
        if (ev.chips.isNotEmpty()) BiographyChipRow(ev.chips)
        if (i == 0) {
            // Captions appear only when i is 0; any beyond the first two are dropped, and each is
            // cut at three lines.
            ev.captions.take(2).forEach { cap ->
                BiographyBalanced { Text(cap, color = BiographyStyle.ink3, maxLines = 3,
                    style = TodayType.serifFixed(sp = 12f).withLineSpacing(5f)) }
            }
        }
    }
}

/** 非空 trim：空串归为 null。 */
private fun trimmed(s: String?): String? = s?.trim()?.takeIf { it.isNotEmpty() }
