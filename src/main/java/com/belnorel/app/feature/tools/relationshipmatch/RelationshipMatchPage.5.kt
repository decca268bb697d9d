package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.iosTextShadow
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkGlyphWeight

@Composable
private fun PersonTag(
    name: String,
    objectText: String,
    trailing: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val alignment = if (trailing) Alignment.BottomEnd else Alignment.BottomStart
    // Both layers call this with only a different shadow, so they lay out identically and overlap
    // exactly. Keep layout changes inside this lambda.
    val haloContent: @Composable (Shadow) -> Unit = { halo ->
            Column(
                horizontalAlignment = if (trailing) Alignment.End else Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // In a Row, weighted children are measured after unweighted ones. With fill =
                    // false the name takes only the width it needs, and the arrow keeps its space
                    // when the name is long.
                    ShrinkText(
                        name,
                        TodayType.serif(17f, bold = true).copy(shadow = halo),
                        BiographyStyle.ink,
                        modifier = Modifier.weight(1f, fill = false),
                        minScale = 0.7f,
                    )
                    // The arrow appears only when the tag can be tapped.
                    if (enabled) InkGlyph(
                        InkGlyphKind.Forward,
                        Modifier.alpha(0.55f),
                        9.dp,
                        InkGlyphWeight.Bold,
                        color = BiographyStyle.ink,
                    )
                }
                Text(
                    objectText,
                    color = BiographyStyle.ink.copy(alpha = 0.9f),
                    style = TodayType.serif(13f).copy(shadow = halo),
                )
            }
    }
    // The wide, faint halo sits underneath. The tight, stronger halo is on top and carries the
    // click target and button semantics.
    if (enabled) Box(contentAlignment = alignment) {
        // 软晕在底、clearAndSetSemantics 让两层 glyph 不重复被读。
        Box(Modifier.clearAndSetSemantics { }) {
            haloContent(
                iosTextShadow(BiographyStyle.paperDeep.copy(alpha = 0.7f), 10.dp),
            )
        }
        Box(
            Modifier
                .heightIn(min = 44.dp)
                .pressable(pressedScale = 1f, pressedAlpha = 1f, onClick = onClick)
                .semantics {
                    contentDescription = ChineseScript.display("看${name}的小传")
                    role = Role.Button
                },
            contentAlignment = alignment,
        ) {
            haloContent(
                iosTextShadow(BiographyStyle.paperDeep.copy(alpha = 0.9f), 3.dp),
            )
        }
    } else HaloLayers(alignment = alignment, content = haloContent)
}
