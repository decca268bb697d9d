package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.api.TodayCopy
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.pressable
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkGlyphWeight

@Composable
private fun DemoPreviewCard(
    book: RelationshipPairBook,
    copy: TodayCopy,
    w: Float,
    onClick: () -> Unit,
) {
    val shape = ContinuousRoundedRectShape(16.dp)
    // Card height. For example, with w = 320 the outer box is 344×230 and the card is 320×206, so
    // about 94dp of the 300dp scene falls outside the card.
    val h = 206f
    // The outer box is 24dp larger than the card so the shadow has room around it.
    Box(
        modifier = Modifier
            .size((w + 24).dp, (24 + h).dp)
            .pressable { Analytics.click("demo_preview_card_show_demo"); onClick() }
            .semantics { contentDescription = ChineseScript.display("先看一份示例合卷：${book.a.name}和${book.b.name}"); role = Role.Button },
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .size(w.dp, h.dp)
                .iosShadow(hex("2B2A52", 0.08f), 12.dp, 0.dp, 6.dp, shape)
                .clip(shape)
                .border(0.8.dp, BiographyStyle.hair, shape),
            contentAlignment = Alignment.BottomStart,
        ) {
            // This box must clip on its own. Without it, the oversized scene would draw past the
            // card's edges before the outer clip acts.
            Box(modifier = Modifier.fillMaxSize().clipToBounds(), contentAlignment = Alignment.BottomStart) {
                // The scene is always measured at 300dp tall, even though the card is only 206dp.
                // requiredSize lets it overflow its parent, and the clipToBounds above keeps that
                // overflow out of the label row and the tag.
                RelationshipPairSceneView(book, w, 300f, Modifier.requiredSize(w.dp, 300.dp), interactive = false)
            }
            // Clear from the top down to 45% of the height, then fades toward paperDeep. This
            // keeps the names and headline readable over the scene.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            0.45f to Color.Transparent,
                            1.0f to BiographyStyle.paperDeep.copy(alpha = 0.88f),
                        ),
                    ),
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp)
                    .padding(bottom = 12.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                // Weight lets the text column give up width first, so the trailing "看完整示例" link
                // keeps its full size.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                ) {
                    Text("${book.a.name} × ${book.b.name}", color = BiographyStyle.ink, style = TodayType.serif(15f, true))
                    // The headline is held to one line. The names line above has no limit.
                    Text(book.head.headline, color = BiographyStyle.ink2, style = TodayType.serif(12.5f), maxLines = 1)
                }
                Spacer(Modifier.width(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                    Text("看完整示例", color = BiographyStyle.vermilion, style = TodayType.serif(12.5f, true))
                    InkGlyph(InkGlyphKind.Forward, size = 9.dp, weight = InkGlyphWeight.Bold, color = BiographyStyle.vermilion)
                }
            }
            // align(TopStart) overrides the card's BottomStart content alignment, pinning the tag
            // to the top corner.
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(12.dp)
                    .background(BiographyStyle.paper.copy(alpha = 0.9f), RoundedCornerShape(3.dp))
                    .border(0.6.dp, BiographyStyle.hair, RoundedCornerShape(3.dp))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // Uses the "sampleTag" copy string, falling back to "示例".
                Text(copy.t("sampleTag", "示例"), color = BiographyStyle.ink2, style = TodayType.serifFixed(10f, true))
            }
        }
    }
}

@Composable
private fun SolidActionButton(
    text: String,
    sub: String,
    icon: InkGlyphKind?,
    fill: Color,
    fg: Color,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val shape = ContinuousRoundedRectShape(8.dp)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 46.dp)
            .shadow(
                elevation = if (enabled) 10.dp else 0.dp,
                shape = shape,
                clip = false,
                ambientColor = BiographyStyle.vermilion.copy(alpha = 0.24f),
                spotColor = BiographyStyle.vermilion.copy(alpha = 0.24f),
            )
            .clip(shape)
            .background(fill)
            .border(0.6.dp, fg.copy(alpha = 0.12f), shape)
            .pressable(enabled = enabled) { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The glyph gets ink2 only when fill equals exactly ink2 at 0.4 alpha. Any other fill,
            // even a close one, gets paper.
            if (icon != null) InkGlyph(icon, size = 15.dp, color = if (fill == BiographyStyle.ink2.copy(alpha = 0.4f)) BiographyStyle.ink2 else BiographyStyle.paper)
            Text(text, color = fg, style = TodayType.serif(16f, true))
            Text(sub, color = fg.copy(alpha = 0.7f), style = TodayType.serifFixed(11f))
        }
    }
}

@Composable
private fun FooterNote() {
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            InkGlyph(InkGlyphKind.Sparkle, size = 9.dp, color = BiographyStyle.vermilion.copy(alpha = 0.45f))
            Text("两个人必须都同意，才会开始写这》", color = BiographyStyle.ink3, style = TodayType.serif(11.5f))
            InkGlyph(InkGlyphKind.Sparkle, size = 9.dp, color = BiographyStyle.vermilion.copy(alpha = 0.45f))
        }
        Text(
            "对方同意后，邀请会立即消失，记录也立刻删除，不会误写进对方生活。",
            color = BiographyStyle.ink3,
            style = TodayType.serif(9.5f),
            modifier = Modifier.padding(horizontal = 48.dp),
        )
    }
}

@Composable
private fun PreviewSheet(onClose: () -> Unit) {
    // The padding before background is the outer margin. The padding after border is the inner
    // spacing.
    Column(
        modifier = Modifier
            .padding(horizontal = BiographyStyle.pageGutter, vertical = 8.dp)
            .background(BiographyStyle.paper, RoundedCornerShape(BiographyStyle.cardRadius))
            .border(0.6.dp, BiographyStyle.hair, RoundedCornerShape(BiographyStyle.cardRadius))
            .padding(18.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
            InkGlyph(InkGlyphKind.HeartOutline, size = 13.dp, color = BiographyStyle.vermilion)
            Text("这是什么工具", color = BiographyStyle.ink, style = TodayType.serif(14f, true))
            // Pushes the close button to the row's end.
            Spacer(Modifier.weight(1f))
            Box(
                modifier = Modifier.size(24.dp).clip(CircleShape).background(BiographyStyle.ink2.copy(alpha = 0.07f)).pressable { onClose() },
                contentAlignment = Alignment.Center,
            ) { Text("×", color = BiographyStyle.ink2, style = TodayType.serif(12f, true)) }
        }
        Text(
            "把两个人摆到同一考场，请热带颓废 / 灰调白描编辑安排。",
            color = BiographyStyle.ink2,
            style = TodayType.serif(13f),
            modifier = Modifier.padding(top = 12.dp, bottom = 12.dp),
        )
        PreviewRow(InkGlyphKind.Anchor, "七项钩子", "每个主题先各说情绪，再说自己怎么表达，最后排行为。")
        PreviewRow(InkGlyphKind.Music, "有共振也有拉扯", "看到“情绪一样，表达打架”比“百分比”更有信息。")
        PreviewRow(InkGlyphKind.Envelope, "回执不回写", "对方同意后，邀请和回执都删除，不会写进你的生活。")
    }
}

@Composable
private fun PreviewRow(icon: InkGlyphKind, title: String, text: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(9.dp)) {
        // The 3dp top padding moves the glyph down toward the title's first line, since the Row
        // aligns to the top.
        InkGlyph(icon, size = 11.dp, color = BiographyStyle.vermilion.copy(alpha = 0.7f), modifier = Modifier.padding(top = 3.dp))
        Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(title, color = BiographyStyle.ink, style = TodayType.serif(12.5f, true))
            Text(text, color = BiographyStyle.ink2, style = TodayType.serif(11.5f))
        }
    }
}
