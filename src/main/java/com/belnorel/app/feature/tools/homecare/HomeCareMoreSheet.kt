/*
 * Shows two tappable navigation rows, one for the compass and one for the home environment, under
 * a section title, with a thin divider between them. Each row forwards its tap straight to the
 * callback passed to the sheet and keeps no state of its own.
 */
package com.belnorel.app.feature.tools.homecare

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
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkIconKind
import com.belnorel.app.ink.InkIconTile

@Composable
fun HomeCareMoreSheet(
    onCompass: () -> Unit,
    onHome: () -> Unit,
) {
    // The 14dp spacing separates the title from the block of rows.
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        HomeCareSectionTitle("继续认识这处家")
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
            HomeCareMoreRow(
                icon = InkIconKind.Compass,
                title = "方位罗盘",
                subtitle = "家门朝哪，先看一眼",
                onClick = onCompass,
            )
            // The divider is a 0.6dp hairline with 10dp above and below. Its 56dp start inset
            // equals the 42dp icon tile plus the row's 14dp gap, so the line starts under the text
            // column and not under the icons.
            Box(Modifier.padding(horizontal = 0.dp, vertical = 10.dp).padding(start = 56.dp).fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair))
            HomeCareMoreRow(
                icon = InkIconKind.Home,
                title = "住宅环境",
                subtitle = "把这处家的格局记下来",
                onClick = onHome,
            )
        }
    }
}

@Composable
private fun HomeCareMoreRow(
    icon: InkIconKind,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
) {
    // The whole row is the tap target, so a press anywhere in it calls onClick.
    Row(
        Modifier
            .fillMaxWidth()
            .pressable(onClick = onClick)
            .semantics(mergeDescendants = true) {
                contentDescription = ChineseScript.display("$title，$subtitle")
            },
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        InkIconTile(icon, tileSize = 42.dp)
        // Weight 1f gives the text column all the width left over, which pushes the forward glyph
        // to the row's end edge.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(title, color = BiographyStyle.ink, style = TodayType.serif(15.5f, true))
            Text(subtitle, color = BiographyStyle.ink3, style = TodayType.serif(12.5f))
        }
        InkGlyph(InkGlyphKind.Forward, size = 11.dp, color = BiographyStyle.ink3)
    }
}
