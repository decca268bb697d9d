package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.mindtrace.ui.MtText
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind

@Composable
private fun SelectionRow(
    title: String,
    value: String,
    placeholder: String,
    required: Boolean = false,
    onClick: () -> Unit
) {
    // Padding comes after the click modifier, so the 14dp vertical padding is part of the tappable
    // area.
    Row(
        modifier = Modifier.fillMaxWidth().plainClickable(onClick = onClick).padding(vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 64dp title width keeps values lined up across stacked rows.
        MtText(title, TodayType.serif(13f), BiographyStyle.ink3, modifier = Modifier.width(64.dp))
        // An empty value shows the placeholder in the dimmer title ink; weight(1f) keeps the badge
        // and arrow pinned right.
        MtText(
            value.ifEmpty { placeholder },
            TodayType.serif(16f),
            if (value.isEmpty()) BiographyStyle.ink3 else BiographyStyle.ink,
            modifier = Modifier.weight(1f),
            maxLines = 1
        )
        // The badge depends only on required, so it stays after a value is chosen.
        if (required) MtText("必填", TodayType.serif(11f, bold = true), BiographyStyle.vermilion)
        InkGlyph(InkGlyphKind.Forward, size = 10.dp, color = BiographyStyle.ink3)
    }
}
