/*
 * Draws the fixed-height biography card on the Today screen by stacking layers in one Box, bottom
 * to top: a faint watermark glyph, the caller's art slot, a paper-coloured veil, and a column with
 * the chip row above the text block. The card's own background and border are drawn through
 * modifiers, before and after that content. TextBlock picks what to show from the phase, and
 * ThesisText sizes the Ready thesis by its longest line. The private helpers take plain values and
 * hold no state, so the only inputs are the parameters passed in.
 */
package com.belnorel.app.feature.today.biography

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.ContinuousCapsuleShape
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.today.model.TodayPalette
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.feature.today.support.MinScaleRichText
import com.belnorel.app.feature.today.model.swiftCount
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkGlyphWeight

/**
 * Used for the card's clip shape and for the border's corner radius, so the two curves stay
 * matched when this changes.
 */
private val cardRadius = 18.dp
private val vermilion = hex("B8402F")
private val paperVeil = hex("FCFAF5")

/**
 * 小传单卡：卡片恒为屏宽 × 高 136。插图为**插槽**（`art`），其上盖一层纸色纱；
 * 顶部并排 chip（`chip`）与打开提示（`openHint`），底部为正文块，`opened` 只改变正文块的左右留白。
 */
@Composable
fun TodayBiographyCardView(
    chip: String,
    phase: TodayBiographyPhase,
    tone: TodayTone,
    modifier: Modifier = Modifier,
    openHint: String = "翻开小传",
    opened: Boolean = false,
    art: @Composable () -> Unit,
) {
    // One shape instance serves the shadow, the outer clip and the art slot's clip, so every layer
    // shares the same corners.
    val shape = ContinuousRoundedRectShape(cardRadius)
    Box(
        modifier
            .fillMaxWidth()
            .height(136.dp)
            .iosShadow(hex("2B2723", 0.13f), 16.dp, 0.dp, 8.dp, shape)
            .clip(shape)
            .drawBehind {
                // 纸底 #FFFEFC→#F6F2EA + 左下暖调晕染 #F6D9B4 → 透明（0.34 起、190 半径、左下角心）。画在内容之下。
                drawRect(
                    brush =
                        Brush.verticalGradient(
                            listOf(hex("FFFEFC"), hex("F6F2EA")),
                            startY = 0f,
                            endY = size.height,
                        ),
                )
                // Drawn after the vertical paper gradient, so the warm glow tints over it; centred
                // on the bottom-left corner, it fades to nothing 190dp away.
                drawRect(
                    brush =
                        Brush.radialGradient(
                            listOf(hex("F6D9B4").copy(alpha = 0.34f), hex("F6D9B4").copy(alpha = 0f)),
                            center = Offset(0f, size.height),
                            radius = 190.dp.toPx(),
                        ),
                )
            }
            // 内容之上描一圈自上而下渐变的细边。
            .drawWithContent {
                // Content is drawn first, so the border that follows sits above the art and the
                // veil instead of being hidden by them.
                drawContent()
                // The stroke is centred on its path, so the rect is moved in by half a stroke and
                // shrunk by a whole one to keep it inside the clip. At a density of 2, the stroke
                // is 1.8px, the offset 0.9px and the corner radius 36 − 0.9 = 35.1px.
                val stroke = 0.9.dp.toPx()
                drawRoundRect(
                    brush =
                        Brush.verticalGradient(
                            listOf(Color.White.copy(alpha = 0.95f), hex("8E8984", 0.2f)),
                            startY = 0f,
                            endY = size.height,
                        ),
                    topLeft = Offset(stroke / 2, stroke / 2),
                    size = Size(size.width - stroke, size.height - stroke),
                    cornerRadius = CornerRadius((cardRadius.toPx()) - stroke / 2),
                    style = Stroke(width = stroke),
                )
            },
    ) {
        // 右下角极淡的“传”字水印。
        Text(
            "传",
            modifier = Modifier.align(Alignment.BottomEnd).offset(x = 14.dp, y = 26.dp),
            color = TodayPalette.seal.copy(alpha = 0.03f),
            softWrap = false,
            maxLines = 1,
            style = TodayType.serif(96f),
        )
        // 插图槽，裁成卡片圆角。
        Box(Modifier.fillMaxSize().clip(shape), content = { art() })
        // Box children paint in order, so the veil covers the art and the text column is drawn on
        // top of both; the watermark, drawn first, shows only where the art leaves gaps.
        Veil()
        Column(Modifier.fillMaxSize()) {
            // chip 与打开提示顶部并排
            Row(
                Modifier.fillMaxWidth().padding(start = 12.dp, end = 12.dp, top = 9.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The dark translucent capsule keeps the white chip text readable over any art.
                Glass {
                    Text(
                        chip,
                        color = Color.White.copy(alpha = 0.96f),
                        softWrap = false,
                        maxLines = 1,
                        style = TodayType.serif(12.5f, bold = true).copy(letterSpacing = 0.4.sp),
                    )
                }
                // The weighted spacer takes the Row's spare width, which pushes OpenHint to the
                // right edge.
                Spacer(Modifier.weight(1f).width(8.dp))
                OpenHint(openHint)
            }
            // Takes all remaining height, so TextBlock always sits at the bottom of the 136dp
            // card.
            Spacer(Modifier.weight(1f))
            TextBlock(phase, tone, opened)
        }
    }
}

/** 纸色纱：横向 #FCFAF5 .62→.46→透明，加上自 30% 高度起纵向 透明→.5。 */
@Composable
private fun Veil() {
    // Two passes: the horizontal gradient fades the left side into the art, then the vertical one
    // adds more paper toward the bottom behind the text block.
    Box(
        Modifier.fillMaxSize().drawBehind {
            drawRect(
                brush = Brush.horizontalGradient(listOf(paperVeil.copy(alpha = 0.62f), paperVeil.copy(alpha = 0.46f), paperVeil.copy(alpha = 0f)), startX = 0f, endX = size.width),
            )
            // The gradient only starts at 30% of the height, so on a 136dp card the top 40.8dp
            // gets no vertical veil.
            drawRect(
                brush = Brush.verticalGradient(listOf(paperVeil.copy(alpha = 0f), paperVeil.copy(alpha = 0.5f)), startY = size.height * 0.3f, endY = size.height),
            )
        },
    )
}

/** 右上打开提示：纸色胶囊 + 细 seal 边 + seal 字与前进箭头；pad 10/8/3.5、icon 9。 */
@Composable
private fun OpenHint(hint: String) {
    // Clipping and the border use the same capsule, so the background and edge follow one outline.
    val cap = ContinuousCapsuleShape(30.dp)
    val seal = TodayPalette.seal
    Row(
        Modifier
            .clip(cap)
            .background(hex("FFFEFC", 0.78f))
            .border(0.7.dp, seal.copy(alpha = 0.38f), cap)
            .padding(start = 10.dp, end = 8.dp, top = 3.5.dp, bottom = 3.5.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Text and arrow share the same seal colour and alpha, so they read as one control.
        Text(
            hint,
            color = seal.copy(alpha = 0.92f),
            softWrap = false,
            maxLines = 1,
            style = TodayType.sans(11f, FontWeight.Medium).copy(letterSpacing = 0.6.sp),
        )
        InkGlyph(InkGlyphKind.Forward, iconSize = 9.dp, weight = InkGlyphWeight.Bold, color = seal.copy(alpha = 0.92f))
    }
}

/**
 * Dark capsule behind the chip: clip, background, border and then inner padding, so the padding
 * sits inside the tinted area.
 */
@Composable
private fun Glass(content: @Composable () -> Unit) {
    val cap = ContinuousCapsuleShape(30.dp)
    Box(
        Modifier
            .clip(cap)
            .background(Color.Black.copy(alpha = 0.26f))
            .border(0.6.dp, Color.White.copy(alpha = 0.26f), cap)
            .padding(horizontal = 11.dp, vertical = 4.dp),
    ) { content() }
}

/**
 * Bottom text area. It chooses its content from the phase and draws a vermilion bar that runs the
 * full height of whatever it contains.
 */
@Composable
private fun TextBlock(
    phase: TodayBiographyPhase,
    tone: TodayTone,
    opened: Boolean,
) {
    // Only the horizontal inset depends on opened; the bottom margin stays 13dp in both states.
    val inset = if (opened) 30.dp else 18.dp // 展开时左右留白 30，收起时 18；底部 13
    // 左侧朱色竖条（宽 2.5dp、圆角），正文竖排其右
    Column(
        Modifier
            .fillMaxWidth()
            .padding(start = inset, end = inset, bottom = 13.dp)
            .drawBehind {
                // Drawn before the extra 14dp start padding takes effect, so the bar sits at the
                // column's left edge and the text starts 14dp to its right. Its height follows the
                // column's measured height.
                drawRoundRect(
                    color = vermilion.copy(alpha = 0.7f),
                    topLeft = Offset.Zero,
                    size = Size(2.5.dp.toPx(), size.height),
                    cornerRadius = CornerRadius(1.25.dp.toPx()),
                )
            }
            .padding(start = 14.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp),
    ) {
        // Writing and Unavailable show fixed strings; only Ready shows thesis data, and its second
        // line appears only when phase.line is non-null.
        when (phase) {
            TodayBiographyPhase.Writing ->
                Text("元气正在把你写成一句话……", color = tone.ink3, style = TodayType.serif(16f, bold = true), modifier = Modifier.padding(vertical = 4.dp))
            TodayBiographyPhase.Unavailable ->
                Text("元气把你的底稿写成了一本小传：一句话的你，几句可以核对的话。", color = tone.ink2, style = TodayType.serif(14.5f).withLineSpacing(5f))
            is TodayBiographyPhase.Ready -> {
                ThesisText(phase.thesis, tone)
                // 加粗 label（带全角冒号）+ text，字号 12.5/13.5 随缩放，最小缩到 0.9。
                phase.line?.let { line ->
                    MinScaleRichText(
                        { scale ->
                            buildAnnotatedString {
                                // The same scale shrinks both spans. At the 0.9 minimum, the label
                                // is 11.25sp and the text 12.15sp.
                                withStyle(SpanStyle(color = tone.ink, fontSize = (12.5f * scale).sp, fontWeight = FontWeight.Bold)) { append(line.label + "：") }
                                withStyle(SpanStyle(color = tone.ink2, fontSize = (13.5f * scale).sp)) { append(line.text) }
                            }
                        },
                        style = TodayType.serif(13.5f),
                        minScale = 0.9f,
                    )
                }
            }
        }
    }
}

/**
 * 小传正文主句：head 在第一个“，”后换行；head/tail 用墨色，lesson 用朱色；
 * 按最长一行的字数选字号（越长越小）。
 */
@Composable
private fun ThesisText(
    thesis: TodayBiographyThesis,
    tone: TodayTone,
) {
    // Only the first "，" is found, so any later commas in head stay on the same line.
    val comma = thesis.head.indexOf("，")
    val head =
        if (comma < 0) {
            thesis.head
        } else {
            // The comma is kept and a newline is added after it; "甲，乙，丙" becomes "甲，\n乙，丙".
            thesis.head.substring(0, comma) + "，\n" + thesis.head.substring(comma + 1)
        }
    val full = head + thesis.lesson + thesis.tail
    // Line lengths are measured with swiftCount after empty pieces are dropped; if nothing is
    // left, longest is 0 and the largest size is used.
    val longest = full.split("\n").filter { it.isNotEmpty() }.maxOfOrNull { it.swiftCount() } ?: 0
    val size =
        when {
            // Longest 15 gives 17f, 16–17 gives 16f, 18 gives 15f, and anything over 18 drops to
            // 14f.
            longest <= 15 -> 17.0f
            longest <= 17 -> 16.0f
            longest <= 18 -> 15.0f
            else -> 14.0f
        }
    val annotated =
        buildAnnotatedString {
            withStyle(SpanStyle(color = tone.ink)) { append(head) }
            // Only lesson is drawn in vermilion, so the split between head, lesson and tail
            // decides which words are highlighted.
            withStyle(SpanStyle(color = vermilion)) { append(thesis.lesson) }
            withStyle(SpanStyle(color = tone.ink)) { append(thesis.tail) }
        }
    // Line spacing scales with the chosen size: 17f gets 4.42 and 14f gets 3.64.
    Text(annotated, style = TodayType.serif(size, bold = true).withLineSpacing(size * 0.26f))
}
