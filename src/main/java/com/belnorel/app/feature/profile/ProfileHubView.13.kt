package com.belnorel.app.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkIconTile

@Composable
private fun AllToolsPanel(onPick: (ToolListItem) -> Unit) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            "全部功能",
            color = BiographyStyle.ink,
            style = TodayType.serif(17f, true),
            modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 18.dp, bottom = 10.dp)
        )
        // Only the list scrolls; the heading above stays in place.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(bottom = 24.dp)
        ) {
            allToolItems.forEach { item ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .semantics { contentDescription = ChineseScript.display("${item.title}，${item.subtitle}") }
                        .pressable { onPick(item) }
                        .padding(horizontal = 20.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The fixed 30dp slot, wider than the 28dp tile, keeps every title starting at
                    // the same x whatever the tile draws.
                    Box(modifier = Modifier.width(30.dp), contentAlignment = Alignment.Center) {
                        InkIconTile(item.ink, size = 28.dp, ink = true)
                    }
                    // weight(1f) pushes the arrow to the far edge. The subtitle is held to one
                    // line so rows keep the same height.
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                        Text(item.title, color = BiographyStyle.ink, style = TodayType.serif(15f, true))
                        Text(item.subtitle, color = BiographyStyle.ink3, style = TodayType.serif(12.5f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    InkGlyph(InkGlyphKind.Forward, size = 11.dp, color = BiographyStyle.ink3)
                }
                // The inset is 20 row padding + 30 icon slot + 14 spacing = 64dp, so the hairline
                // starts under the text column. It follows every row, including the last.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 64.dp)
                        .height(0.6.dp)
                        .background(BiographyStyle.hair)
                )
            }
        }
    }
}
