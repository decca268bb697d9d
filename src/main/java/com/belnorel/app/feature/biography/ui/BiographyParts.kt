package com.belnorel.app.feature.biography.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.today.BiographyChapter
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.shared.SFSymbolIcon

private val cream = hex("FFF3E6")

private val hourVaryNames = mapOf(
    "strength" to "强弱",
    "remedy" to "对你有利的五行",
    "dominant" to "五行偏向",
    "structure" to "格局",
    "thesis" to "那一句总结",
)

/**
 * Matches the enum's ordinal and is never -1, because the receiver is always one of the entries.
 */
val BiographyChapter.index: Int get() = BiographyChapter.entries.indexOf(this)

@Composable
fun BiographyLinkRow(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    icon: String = "arrow.right",
    value: String? = null,
    action: () -> Unit
) {
    // 无障碍：标题、副标题和数值合并为一条朗读，整行可点。
    Row(
        modifier = modifier
            .fillMaxWidth()
            .pressable(onClick = action)
            .semantics(mergeDescendants = true) {
                // Null parts are dropped before joining, so a title "A" with value "3" and no
                // subtitle reads as "A，3".
                contentDescription = ChineseScript.display(
                    listOfNotNull(title, subtitle, value)
                        .joinToString("，")
                )
                role = Role.Button
            }
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(28.dp)
                .background(BiographyStyle.paperDeep, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            SFSymbolIcon(icon, size = 14.dp, color = BiographyStyle.ink2, weight = FontWeight.Normal)
        }
        // Weight 1 gives the text column all width left over, so the value and the forward glyph
        // stay pinned at the row's right edge.
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Text(
                text = title,
                style = TodayType.serif(15f, true),
                color = BiographyStyle.ink,
                maxLines = 2
            )
            // An empty subtitle draws nothing, the same as a null one.
            if (!subtitle.isNullOrEmpty()) {
                Text(
                    text = subtitle,
                    style = TodayType.serif(12.5f),
                    color = BiographyStyle.ink3,
                    maxLines = 2
                )
            }
        }
        // An empty value draws nothing and stays on one line, so a long value cannot push the
        // glyph to a second line.
        if (!value.isNullOrEmpty()) {
            Text(
                text = value,
                style = TodayType.serifFixed(11.5f),
                color = BiographyStyle.ink3,
                maxLines = 1
            )
        }
        InkGlyph(InkGlyphKind.Forward, size = 11.dp, tint = BiographyStyle.ink3)
    }
}
