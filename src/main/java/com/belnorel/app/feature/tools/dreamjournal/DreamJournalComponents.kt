/*
 * Shared Compose building blocks for the dream journal screens: paper backgrounds, seal-style
 * buttons, motif and note rows that fold long text, a built-in sample page, and small serif titles
 * and labels. Most pieces combine an iosShadow, a ContinuousRoundedRectShape and BiographyStyle
 * colours. Folding works as a loop between DreamFoldText and its parent row. DreamFoldText
 * measures whether the text overflows maxLines and reports that through a callback. The parent
 * keeps that flag in state, decides whether a tap may expand the row, and passes the expanded
 * state back down.
 */
package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.pressable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.nonEmpty
import com.belnorel.app.feature.season.support.BiographyBalanced
import com.belnorel.app.feature.season.support.BiographyGentle
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.feature.season.support.biographyNumeral
import com.belnorel.app.feature.today.model.TodayPalette
import com.belnorel.app.feature.tools.dreamjournal.art.DreamChevron
import com.belnorel.app.feature.tools.dreamjournal.art.InkMotifGlyph
import kotlin.math.min

/**
 * Scales the colour's existing alpha instead of replacing it, so a colour at alpha 0.8 with factor
 * 0.5 ends at 0.4 and an already transparent colour stays transparent.
 */
fun Color.dreamOpacity(factor: Float): Color = copy(alpha = alpha * factor)

/**
 * Exact string match on a single element character; any other string, including an empty one,
 * falls back to TodayPalette.ink3.
 */
fun dreamElementColor(element: String): Color =
    when (element) {
        "木" -> Color(0.36f, 0.52f, 0.33f)
        "火" -> Color(0.76f, 0.34f, 0.24f)
        "土" -> Color(0.62f, 0.49f, 0.30f)
        "金" -> Color(0.62f, 0.60f, 0.54f)
        "水" -> Color(0.29f, 0.44f, 0.58f)
        else -> TodayPalette.ink3
    }

/**
 * Draws an empty rounded page: a soft shadow, a vertical gradient fill, and a thin hairline drawn
 * inside the page edge. It has no content slot, so callers layer content over it or size it with
 * the modifier.
 */
@Composable
fun DreamPaperSurface(modifier: Modifier = Modifier) {
    val shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)
    Box(
        modifier
            .iosShadow(hex("2B2A52", 0.07f), 14.dp, 0.dp, 6.dp, shape = shape)
            .background(Brush.verticalGradient(listOf(hex("FBF8F1"), BiographyStyle.paper)), shape)
            .drawBehind {
                // Inset hairline following the page's rounded outline.
                val inset = 5.dp
                val stroke = 0.5.dp.toPx()
                // The inner line is 5dp inside the edge, so its corner radius shrinks by the same
                // 5dp, clamped at zero so a small page radius cannot produce a negative radius.
                val quieterRadius = (BiographyStyle.pageRadius.toPx() - inset.toPx()).coerceAtLeast(0f)
                val quietShape = ContinuousRoundedRectShape(quieterRadius.toDp())
                // The outline is shrunk by both insets plus one stroke width. With the translate
                // below, the stroke (centred on the path) then sits exactly inset from every edge.
                // At density 2 on a 600px-wide page, the outline is 600 − 20 − 1 = 579px wide and
                // shifted by 10.5px, so the stroke spans 10px to 590px.
                val quietOutline = quietShape.createOutline(
                    Size(size.width - 2 * inset.toPx() - stroke, size.height - 2 * inset.toPx() - stroke),
                    layoutDirection,
                    this,
                )
                // Shifts by half a stroke as well, so the outer half of the stroke is not clipped
                // at the inset line.
                translate(inset.toPx() + stroke / 2f, inset.toPx() + stroke / 2f) {
                    drawOutline(quietOutline, BiographyStyle.hair.dreamOpacity(0.55f), style = Stroke(stroke))
                }
            },
    )
}

/**
 * Background card for a slip of paper. When selected, the border, border width and shadow all get
 * stronger. The slip also has a fixed vertical margin line near its leading edge.
 */
@Composable
fun DreamPaperSlip(selected: Boolean = false, modifier: Modifier = Modifier) {
    val shape = ContinuousRoundedRectShape(14.dp)
    // The border colour fades over 150ms when selection changes; width and shadow switch
    // instantly.
    val borderColor by animateColorAsState(
        if (selected) TodayPalette.seal.dreamOpacity(0.50f) else BiographyStyle.hair,
        animationSpec = tween(150, easing = easeOut),
        label = "dreamSlipBorder",
    )
    Box(
        modifier
            .iosShadow(
                hex("6B5B3E", if (selected) 0.13f else 0.07f),
                if (selected) 9.dp else 6.dp,
                0.dp,
                3.dp,
                shape = shape,
            )
            .background(
                Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.86f), hex("FCFAF4", 0.72f))),
                shape,
            )
            .border(if (selected) 1.dp else 0.8.dp, borderColor, shape),
    ) {
        Box(Modifier.matchParentSize().padding(start = 17.dp, top = 12.dp, bottom = 12.dp)) {
            Box(Modifier.width(0.8.dp).fillMaxHeight().background(BiographyStyle.hair))
        }
    }
}

/**
 * Draws a filled crescent in the largest centred square that fits the canvas, so a non-square
 * modifier still yields a round moon.
 */
@Composable
internal fun DreamCrescent(color: Color, modifier: Modifier = Modifier) {
    // The draw lambda is rebuilt only when the colour changes. The size-dependent geometry is
    // recomputed inside it on every draw.
    val draw = remember(color) {
        // The crescent is a centred disc minus a second disc shifted right and up.
        val draw: androidx.compose.ui.graphics.drawscope.DrawScope.() -> Unit = draw@ {
            val d = min(size.width, size.height)
            val left = (size.width - d) / 2f
            val top = (size.height - d) / 2f
            val outer = Path().apply { addOval(Rect(left, top, left + d, top + d)) }
            // For d = 100 in a square canvas, the cut-out oval spans left 34, top −8, right 126,
            // bottom 84. That is a 92-unit disc shifted right and up, so only the left and lower
            // rim of the outer disc remains.
            val inner = Path().apply {
                val offset = d * 0.30f
                val inset = d * 0.04f
                addOval(
                    Rect(
                        left + offset + inset,
                        top - d * 0.12f + inset,
                        left + offset + d - inset,
                        top - d * 0.12f + d - inset,
                    ),
                )
            }
            drawPath(path = Path.combine(PathOperation.Difference, outer, inner), color = color)
        }
        draw
    }
    Canvas(modifier = modifier, onDraw = draw)
}

/**
 * A 44dp full-width seal-coloured button with an optional leading symbol. When filled it uses a
 * vermilion fill with light text; otherwise it uses a soft tint with vermilion text. Disabled
 * buttons are drawn at half opacity, and pressable receives enabled so taps are blocked too.
 */
@Composable
internal fun DreamSealButton(
    title: String,
    modifier: Modifier = Modifier,
    symbol: String? = null,
    filled: Boolean = true,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    val shape = ContinuousRoundedRectShape(13.dp)
    val titleColor = if (filled) hex("FFF3E6") else BiographyStyle.vermilion
    // The shadow comes before clip so it is drawn outside the clipped shape. An unfilled button
    // gets a zero-alpha shadow, and its white top-edge highlight border is fully transparent too.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .alpha(if (enabled) 1f else 0.5f)
            .height(44.dp)
            .iosShadow(BiographyStyle.vermilion.copy(alpha = if (filled) 0.16f else 0f), 5.dp, 0.dp, 2.dp, shape)
            .clip(shape)
            .background(if (filled) BiographyStyle.vermilion.copy(alpha = 0.94f) else BiographyStyle.vermilionSoft)
            .border(
                0.8.dp,
                Brush.verticalGradient(
                    0f to Color.White.copy(alpha = if (filled) 0.22f else 0f),
                    0.5f to Color.White.copy(alpha = 0f),
                    1f to Color.White.copy(alpha = 0f),
                ),
                shape,
            )
            .pressable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The symbol takes the title colour so it matches in both the filled and unfilled
            // styles.
            symbol?.let { DreamSymbol(it, 12.dp, titleColor, weight = DreamSymbolWeight.Bold) }
            ShrinkText(
                title,
                TodayType.serif(15f, bold = true).copy(letterSpacing = 1.5.sp),
                titleColor,
                minScale = 0.8f,
            )
        }
    }
}

/**
 * Clipped card container. It uses a configurable shadow and a beige border, or a vermilion border
 * when selectedBorder is set. When not selected, a gold-to-vermilion wash fades out down the card.
 */
@Composable
private fun DreamMetalCard(
    modifier: Modifier = Modifier,
    shape: Shape,
    shadowColor: Color = BiographyStyle.ink,
    shadowAlpha: Float = 0.12f,
    shadowRadius: Dp = 22.dp,
    shadowOffsetY: Dp = 16.dp,
    selectedBorder: Boolean = false,
    content: @Composable BoxScope.() -> Unit,
) {
    // The selected state replaces the beige hairline with a semi-transparent vermilion one; border
    // width stays at 0.9dp either way.
    val border = if (selectedBorder) BiographyStyle.vermilion.copy(alpha = 0.55f) else hex("D8C3A8").copy(alpha = 0.78f)
    Box(
        modifier = modifier
            .iosShadow(shadowColor.copy(alpha = shadowAlpha), shadowRadius, offsetY = shadowOffsetY, shape = shape)
            .clip(shape)
            .background(Color(0xFBF6EC))
            .border(0.9.dp, border, shape)
            .drawBehind {
                // The wash is drawn only for unselected cards. The rectangular clip path covers
                // the whole draw area; the rounded corners come from the earlier clip(shape).
                if (!selectedBorder) {
                    clipPath(Path().apply { addRoundRect(RoundRect(Rect(0f, 0f, size.width, size.height), CornerRadius.Zero)) }) {
                        drawRect(
                            Brush.verticalGradient(
                                0f to BiographyStyle.gold.copy(alpha = 0.18f),
                                0.38f to BiographyStyle.vermilion.copy(alpha = 0.10f),
                                1f to Color.Transparent,
                            ),
                        )
                    }
                }
            },
        content = content,
    )
}

/**
 * Placeholder button for starting a new dream entry: a dashed, muted outline with a crescent and
 * the title. Its accessibility text appends a tap-to-start hint to the title.
 */
@Composable
fun DreamIdleComposeButton(title: String, modifier: Modifier = Modifier, action: () -> Unit) {
    val shape = ContinuousRoundedRectShape(13.dp)
    val stroke = BiographyStyle.ink3.dreamOpacity(0.45f)
    Box(
        modifier
            .fillMaxWidth()
            .height(44.dp)
            .background(BiographyStyle.paperDeep.dreamOpacity(0.60f), shape)
            .drawBehind {
                // As in DreamPaperSurface, the outline is shrunk by one stroke width and shifted
                // by half of it so the dashed line is not cut off at the box edge.
                val width = 0.8.dp.toPx()
                val outline = ContinuousRoundedRectShape(13.dp)
                    .createOutline(Size(size.width - width, size.height - width), layoutDirection, this)
                translate(width / 2f, width / 2f) {
                    // Dashes are 4dp long with 3dp gaps, both converted to pixels at draw time so
                    // they follow screen density.
                    drawOutline(
                        outline = outline,
                        color = stroke,
                        style = Stroke(
                            width = width,
                            pathEffect = PathEffect.dashPathEffect(
                                floatArrayOf(4.dp.toPx(), 3.dp.toPx()),
                            ),
                        ),
                    )
                }
            }
            .pressable { action() }
            .semantics { contentDescription = ChineseScript.display("$title，点一下开始写") },
        contentAlignment = Alignment.Center,
    ) {
        Row(
            Modifier.padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DreamCrescent(BiographyStyle.ink3, Modifier.size(13.dp))
            ShrinkText(
                title,
                TodayType.serif(15f, true).copy(letterSpacing = 1.5.sp),
                BiographyStyle.ink3,
                minScale = 0.80f,
            )
        }
    }
}

// DreamPill: a tappable labelled pill that wraps its content in a bordered, rounded row.
@Composable
fun DreamPill(onClick: () -> Unit, label: String, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // pressable and the minimum 32dp height sit on the outer box. The whole touch area is at least
    // 32dp tall even when the visible pill inside is shorter. The label is read as the pill's
    // description, whatever the content shows.
    Box(modifier.heightIn(min = 32.dp).pressable(onClick = onClick).semantics { contentDescription = ChineseScript.display(label) }, contentAlignment = Alignment.Center) {
        Row(
            Modifier.background(BiographyStyle.paper, CircleShape).border(0.6.dp, BiographyStyle.hair, CircleShape).padding(horizontal = 10.dp, vertical = 5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) { content() }
    }
}

// A titled row with a divider and a sample tag, laid out above the sample body.
@Composable
internal fun DreamSampleLeaf(
    title: String,
    hasProfile: Boolean,
    modifier: Modifier = Modifier,
) {
    // The empty merging semantics block makes screen readers treat the title row and sample body
    // as one node.
    Column(
        modifier = modifier.semantics(mergeDescendants = true) {},
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = title,
                color = BiographyStyle.ink,
                softWrap = false,
                maxLines = 1,
                style = TodayType.serifFixed(13f, medium = true),
            )
            // The weighted hairline takes all width left over after the title and the sample tag,
            // pushing the tag to the end.
            Box(Modifier.weight(1f).height(0.6.dp).background(BiographyStyle.hair))
            Text(
                text = "示例",
                modifier = Modifier
                    .border(0.7.dp, BiographyStyle.hair, CircleShape)
                    .padding(horizontal = 7.dp, vertical = 2.dp),
                color = BiographyStyle.ink3,
                style = TodayType.serifFixed(10f, medium = true),
            )
        }
        Box(
            modifier = Modifier.padding(horizontal = 4.dp).padding(bottom = 6.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // hasProfile becomes SampleLeafBody's showNote, which adds the extra note line at the
            // bottom.
            SampleLeafBody(hasProfile)
        }
    }
}

/** 梦日记示例页：一段示例梦境和几行解读，showNote 时再加一行补充说明。 */
@Composable
private fun SampleLeafBody(showNote: Boolean) {
    // The Column decides the height. The paper layers and the faded glyph only fill or decorate
    // the area it measures.
    Box(Modifier.fillMaxWidth()) {
        // matchParentSize keeps the stacked paper out of measurement, so it always matches the
        // text block it sits behind.
        StackedPaper(Modifier.matchParentSize())
        // 右下角一枚极淡、微斜的瓢虫印章，透过纸面隐约可见
        InkMotifGlyph(
            "ladybug", 92.dp,
            Modifier.align(Alignment.BottomEnd).offset(x = 6.dp, y = 10.dp).alpha(0.12f).rotate(-8f)
        )
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            ShrinkText(
                text = "写下：梦见在花田上空飞，风很轻，还有蝴蝶",
                style = TodayType.serif(12f),
                color = BiographyStyle.ink3,
                minScale = 0.8f
            )
            Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                ShrinkText(
                    text = "身子一轻，飞起来了",
                    style = TodayType.serif(22f, true),
                    color = BiographyStyle.ink,
                    minScale = 0.85f
                )
                Text("像风筝终于离了手。", color = BiographyStyle.ink3, style = TodayType.serif(13f))
            }
            // 细分隔
            Box(Modifier.fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair))
            Column(verticalArrangement = Arrangement.spacedBy(13.dp)) {
                SampleMotifRow()
                SampleRow(1, "批", "古书里怎么说，只作参照")
                SampleRow(2, "心理学怎么看", "常见的看法，加两条小建议")
                SampleRow(3, "醒来之后", "出门走一段路，看看天")
            }
            // Only this line depends on the parameter; all other sample text is fixed.
            if (showNote) {
                Text("还有一条「和你的盘对着看」。", color = BiographyStyle.ink3, style = TodayType.serif(11.5f))
            }
        }
    }
}

/**
 * Leads the sample list with seal number 0, followed by a row of three fixed motif chips and a
 * caption line.
 */
@Composable
private fun SampleMotifRow() = Row(
    verticalAlignment = Alignment.Top,
    horizontalArrangement = Arrangement.spacedBy(10.dp),
) {
    DreamOrdinalSeal(number = 0, size = 20.dp)
    Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("梦里有的", color = BiographyStyle.ink, style = TodayType.serif(13f, bold = true))
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            SampleMotifChip("camera.macro", "花")
            SampleMotifChip("wind", "风")
            SampleMotifChip("ladybug", "蝴蝶")
        }
        Text("各附一句民俗里的说法", color = BiographyStyle.ink2, style = TodayType.serif(12.5f))
    }
}

/**
 * A rounded chip with a 22dp ink glyph and a single-line label that never wraps; the uneven
 * padding leaves more room after the label than before the glyph.
 */
@Composable
private fun SampleMotifChip(symbol: String, label: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        modifier = Modifier.background(Color.White.copy(alpha = 0.7f), CircleShape)
            .border(0.7.dp, BiographyStyle.hair, CircleShape)
            .padding(start = 6.dp, end = 12.dp, top = 3.dp, bottom = 3.dp),
    ) {
        InkMotifGlyph(symbol, size = 22.dp)
        Text(
            label,
            color = BiographyStyle.ink,
            style = TodayType.serifFixed(12.5f),
            softWrap = false,
            maxLines = 1,
        )
    }
}

/**
 * One numbered sample line: seal, bold title, and an italic summary set through DreamGentleText
 * with 3-unit line spacing.
 */
@Composable
/** 示例行：印章 + 標題 + 摘要。 */
private fun SampleRow(ordinal: Int, title: String, body: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        DreamOrdinalSeal(number = ordinal, size = 20.dp)
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(title, style = TodayType.serif(13f, true), color = BiographyStyle.ink)
            DreamGentleText(body, size = 12.5f, color = BiographyStyle.ink2, spacing = 3.0f, italic = true)
        }
    }
}

/**
 * All three sheets use matchParentSize, so the stack takes its size entirely from the parent.
 */
@Composable
/** 「層疊書頁」：背後兩張微傾的底頁，上面一張帶陰影的紙。 */
private fun StackedPaper(modifier: Modifier) {
    val shape = ContinuousRoundedRectShape(14.dp)
    // The rotations and translations are applied in graphicsLayer, so they change only drawing,
    // not layout. The tilted sheets can stick out past the box edges without moving neighbours.
    Box(modifier) {
        // 背後兩張微傾的底紙
        Box(Modifier.matchParentSize().graphicsLayer { rotationZ = 2.4f; translationX = 5.dp.toPx(); translationY = 6.dp.toPx(); alpha = 0.75f }
            .background(hex("EDE6D6"), shape).border(0.6.dp, BiographyStyle.hair, shape))
        Box(Modifier.matchParentSize().graphicsLayer { rotationZ = -1.8f; translationX = (-3).dp.toPx(); translationY = 3.dp.toPx() }
            .background(hex("F2ECDF"), shape).border(0.6.dp, BiographyStyle.hair, shape))
        // 最上一張
        Box(Modifier.matchParentSize()
            .iosShadow(hex("6B5B3E", 0.10f), 8.dp, 0.dp, 4.dp, shape)
            .background(Brush.verticalGradient(listOf(Color.White.copy(0.9f), hex("FBF8F1"))), shape)
            .border(0.7.dp, BiographyStyle.hair, shape))
    }
}

/**
 * Shows text either clipped to maxLines or in full, and reports through onFoldedChange whether the
 * text is too long for maxLines. folded is the caller's stored copy of that report; expanded is
 * the caller's open state.
 */
@Composable
internal fun DreamFoldText(
    text: String,
    expanded: Boolean,
    folded: Boolean,
    onFoldedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    size: Float = 13f,
    color: Color = BiographyStyle.ink2,
    maxLines: Int = 2,
) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Text is clipped only when it is known to overflow and the row is not expanded. Otherwise
        // it is shown in full with DreamGentleText, including on the first frame, before any
        // measurement has reported back.
        if (folded && !expanded) {
            Text(
                text,
                style = TodayType.serif(size).withLineSpacing(3f),
                color = color,
                maxLines = maxLines,
                overflow = TextOverflow.Clip,
            )
        } else {
            DreamGentleText(text = text, size = size, color = color, spacing = 3f)
        }
        // Invisible, zero-sized copy that only measures whether the text overflows maxLines.
        Text(
            text,
            modifier = Modifier.layout { measurable, constraints ->
                measurable.measure(constraints)
                // The measuring Text reports zero size, so it takes no space and is not visible.
                // It is still laid out with the same style and maxLines as the clipped Text, which
                // keeps the overflow check consistent with what the folded view would show.
                layout(0, 0) {}
            },
            style = TodayType.serif(size).withLineSpacing(3f),
            maxLines = maxLines,
            overflow = TextOverflow.Clip,
            color = Color.Transparent,
            onTextLayout = { layout ->
                if (!expanded && layout.hasVisualOverflow != folded) {
                    // A report is sent only while collapsed and only when the result differs from
                    // the stored flag. Calling the callback on every layout would update state
                    // each frame. For a four-line text with maxLines 2, the first layout reports
                    // true once, the parent stores it, and later layouts stay silent.
                    onFoldedChange(layout.hasVisualOverflow)
                }
            },
        )
    }
}

/**
 * A 20dp box that centres a 14dp chevron, flipped when expanded, giving a larger area than the
 * icon itself.
 */
@Composable
internal fun DreamFoldMark(expanded: Boolean, modifier: Modifier = Modifier) {
    Box(modifier.size(20.dp), contentAlignment = Alignment.Center) {
        DreamChevron(inverted = expanded, size = 14.dp)
    }
}

// The composable for one dream motif row: a tappable header with a glyph, word, category and
// element chip, followed by an optional foldable culture text and, when open, a gentle note.
@Composable
fun DreamMotifRow(motif: DreamComposeBook.Motif, modifier: Modifier = Modifier) {
    // open is the row's expanded state and is passed to DreamFoldText as expanded.
    var open by remember { mutableStateOf(false) }
    // Despite its name, textOpen holds DreamFoldText's overflow flag: it becomes true when the
    // culture text does not fit in two lines.
    var textOpen by remember { mutableStateOf(false) }
    val lookAt = motif.lookAt?.nonEmpty
    // The row only toggles when there is a note to show or the culture text is unfolded.
    val canExpand = textOpen || lookAt != null
    // The click lambda is remembered per canExpand value, so it captures the current value. The
    // analytics event fires on every tap, even when the row cannot expand.
    val toggled =
        modifier.fillMaxWidth().animateContentSize(tween(250, easing = easeInOut)).plainClickable(onClick = remember(canExpand) { ({
            Analytics.click("dream_motif_row_is_open_toggle")
            if (canExpand) open = !open
        }) }).semantics(mergeDescendants = true) {}
    Row(toggled, horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        // Missing glyph names fall back to "sparkles", and a missing word is shown as empty text.
        InkMotifGlyph(motif.glyph ?: "sparkles", 40.dp)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(motif.word ?: "", color = BiographyStyle.ink, style = TodayType.serif(16f, true))
                val category = motif.categoryName?.nonEmpty
                if (category != null) Text(category, color = BiographyStyle.ink3, style = TodayType.serifFixed(11f))
                val elem = motif.element?.nonEmpty
                if (elem != null) {
                    val color = dreamElementColor(elem)
                    Text(elem, color = color,
                        modifier = Modifier.border(0.8.dp, color.dreamOpacity(0.5f), RoundedCornerShape(3.dp)).padding(horizontal = 5.dp, vertical = 1.dp),
                        style = TodayType.serifFixed(11f, true))
                }
                // The weighted empty box pushes the fold mark to the end of the header row.
                Box(Modifier.weight(1f))
                if (canExpand) DreamFoldMark(open)
            }
            val cultureText = motif.cultureText
            if (cultureText != null) {
                // The setter lambda is remembered once, so DreamFoldText gets the same callback
                // instance across recompositions.
                DreamFoldText(cultureText, open, textOpen, remember { { textOpen = it } })
            }
            // The note appears only while open, below the culture text, which is then shown in
            // full.
            if (open && lookAt != null) {
                DreamGentleText(lookAt, size = 13f, color = BiographyStyle.ink, spacing = 3f)
            }
        }
    }
}

/**
 * Note row: a bordered term tag, a one-line title and optional foldable text. A tap expands the
 * row only after the text has been reported as overflowing.
 */
@Composable
fun DreamNoteRow(note: DreamComposeBook.Note, modifier: Modifier = Modifier) {
    var det by remember { mutableStateOf(false) }
    // 由 DreamFoldText 回调置位; 置位后右侧显示折叠标记, 点击整行可展开/收起.
    var touched by remember { mutableStateOf(false) }
    // Terms containing either phrase get vermilion tag text and border; all others use muted ink
    // tones.
    val dm = note.term.contains("对着看") || note.term.contains("睡前")
    val dcol = if (dm) BiographyStyle.vermilion else BiographyStyle.ink2
    val h6Col = if (dm) BiographyStyle.vermilion.dreamOpacity(0.6f)
                        else BiographyStyle.ink3.dreamOpacity(0.55f)
    // The tap toggles det only when touched is set. Rows whose text fits in its lines ignore taps
    // apart from logging the analytics event.
    Column(
        modifier.fillMaxWidth().animateContentSize(tween(250, easing = easeInOut)).plainClickable { Analytics.click("dream_note_row_is_open_toggle"); if (touched) det = !det }.semantics(mergeDescendants = true) { },
        verticalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                note.term,
                style = TodayType.serifFixed(11f, true),
                color = dcol,
                modifier = Modifier.border(0.8.dp, h6Col, RoundedCornerShape(3.dp))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                softWrap = false,
                maxLines = 1,
            )
            // Title and spacer both have weight 1, so they share the width left after the tag and
            // mark. With fill = false the title can stay narrower than its share, and it is
            // limited to one line.
            Text(note.title ?: "", style = TodayType.serif(14f, true), color = BiographyStyle.ink, modifier = Modifier.weight(1f, false), maxLines = 1)
            Box(Modifier.weight(1f))                                               // flex spacer pushes ▾ right
            // det is also checked here, so the mark stays visible while expanded even if touched
            // is cleared.
            if (touched || det) { DreamFoldMark(det) }
        }
        note.text?.nonEmpty?.let {
            // Blank or missing text renders nothing, so touched stays false and the row never
            // becomes tappable.
            DreamFoldText(it, det, touched, { touched = it })
        }
    }
}

/// A serif card title, optionally led by an ordinal seal, followed by a
/// hairline rule filling the rest of the row and the trailing content.
@Composable
internal fun DreamCardTitle(
    title: String,
    number: Int? = null,
    modifier: Modifier = Modifier,
    trailing: @Composable () -> Unit = {},
) {
    // Lays out seal, title, rule and trailing content in one row. Only the rule has a weight, so
    // the title and trailing content keep their natural widths.
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // With no number the row starts directly with the title; DreamOrdinalSeal uses its default
        // 22dp size here.
        if (number != null) DreamOrdinalSeal(number)
        Text(
            text = title,
            color = BiographyStyle.ink,
            style = TodayType.serif(size = 15f, italic = true),
            maxLines = 1,
            softWrap = false,
        )
        Box(
            modifier = Modifier
                .weight(1f)
                .height(0.6.dp)
                .background(BiographyStyle.hair),
        )
        trailing()
    }
}

/// A small, slightly tilted seal with an ink border carrying a card's ordinal.
@Composable
internal fun DreamOrdinalSeal(number: Int, size: Dp = 22.dp, modifier: Modifier = Modifier) {
    // The -2° rotation affects drawing only, so the seal still takes its full size square in
    // layout.
    Box(
        modifier = modifier
            .size(size)
            .rotate(-2f)
            .border(
                width = 0.9.dp,
                color = BiographyStyle.ink3.dreamOpacity(0.6f),
                shape = ContinuousRoundedRectShape(4.dp),
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The numeral's font size follows the seal size: 22dp gives 12.1sp and 20dp gives 11sp.
        // The text stays on one line.
        Text(
            text = biographyNumeral(number),
            color = BiographyStyle.ink2,
            style = TodayType.serifFixed(size = size.value * 0.55f, italic = true),
            maxLines = 1,
            softWrap = false,
        )
    }
}

/// A small italic serif prompt followed by a hairline rule.
@Composable
internal fun DreamAskLabel(title: String, modifier: Modifier = Modifier) {
    // The prompt keeps its natural width and the weighted hairline fills the rest of the row.
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = title,
            color = BiographyStyle.ink2,
            style = TodayType.serifFixed(size = 12f, italic = true),
        )
        Box(
            modifier = Modifier
                .weight(1f)
                .height(0.6.dp)
                .background(BiographyStyle.hair),
        )
    }
}

// Lays out a label in a full-width box and wraps it in a balanced or gentle biography wrapper.
@Composable
fun DreamGentleText(
    text: String,
    modifier: Modifier = Modifier,
    size: Float = 14f,
    italic: Boolean = false,
    color: Color = BiographyStyle.ink,
    spacing: Float = 4f,
    centered: Boolean = false,
    balanced: Boolean = false,
) {
    // Built once as a composable lambda so both wrappers render the same Text. Spacing is added
    // between lines, as in the folded serif layout.
    val label = @Composable {
        // fontSize is passed again with the same value as the style size; an explicit argument
        // overrides the style's size if the two ever differ.
        Text(
            text = text,
            style = TodayType.serif(size).withLineSpacing(spacing),
            fontSize = size.sp,
            fontStyle = if (italic) FontStyle.Italic else FontStyle.Normal,
            color = color,
            textAlign = if (centered) TextAlign.Center else TextAlign.Start,
        )
    }

    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = if (centered) Alignment.TopCenter else Alignment.TopStart,
    ) {
        // The same label is handed to either BiographyBalanced or BiographyGentle depending on
        // balanced. The outer box sets full width and aligns the content to the top centre or top
        // start.
        if (balanced) BiographyBalanced { label() } else BiographyGentle { label() }
    }
}
