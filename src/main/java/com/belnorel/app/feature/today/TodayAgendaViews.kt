/*
 * Draws the Today screen's grid of entry tiles and the paper-like card backgrounds behind it.
 * TodayEntryGrid lays entries out in rows of six on todayGlassCardBackground. Each TodayEntryCell
 * fades and slides in after a delay taken from its list index, and it shrinks and dims while
 * pressed. On tap it logs a click, plays a light haptic and passes the entry's tool to onOpen.
 * Painting fades the icon's colour for pending or under-acceptance entries, and Badge shows at
 * most one corner label on top of it. todayPaperBackground is a separate card background with
 * optional fog glows and an inner frame.
 */
package com.belnorel.app.feature.today

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.ContinuousCapsuleShape
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.Haptics
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.feature.today.model.TodayPalette
import com.belnorel.app.feature.today.model.TodayPlaceTool
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.feature.today.support.MinScaleText
import com.belnorel.app.feature.today.support.saturation
import com.belnorel.app.ink.InkIconKind
import com.belnorel.app.ink.InkIconTile

import kotlinx.coroutines.delay

/**
 * The shadow is applied before the clip so it can fall outside the clipped card. drawBehind then
 * paints behind the content in this order: the warm vertical gradient, the optional glows, the
 * optional inner frame, and finally the hairline outer border, which ends up on top.
 */
fun Modifier.todayPaperBackground(radius: Dp = 16.dp, fog: Boolean = true, frame: Boolean = true): Modifier {
    val shape = ContinuousRoundedRectShape(radius)
    // Subtracting the 5dp inset from the outer radius keeps the frame's corners parallel to the
    // card's corners; the default 16dp gives an 11dp inner radius.
    val innerShape = ContinuousRoundedRectShape(radius - 5.dp)
    return this
        .iosShadow(hex("2B2723", 0.1f), 12.dp, y = 4.dp, shape = shape)
        .clip(shape)
        .drawBehind {
            val width = size.width
            val height = size.height
            drawRect(
                brush = Brush.verticalGradient(
                    colors = listOf(hex("FFFEFC"), hex("F6F2EA")),
                    startY = 0f,
                    endY = height,
                ),
            )
            // The two glows sit on opposite corners and each fades to fully transparent at its
            // radius: mint at the top-right out to 200dp, peach at the bottom-left out to 150dp.
            if (fog) {
                val mint = hex("DCE6D6")
                drawRect(
                    Brush.radialGradient(
                        colors = listOf(mint.copy(alpha = 0.5f), mint.copy(alpha = 0f)),
                        center = Offset(width, 0f),
                        radius = 200.dp.toPx(),
                    ),
                )
                val peach = hex("F6D9B4")
                drawRect(
                    Brush.radialGradient(
                        colors = listOf(peach.copy(alpha = 0.28f), peach.copy(alpha = 0f)),
                        center = Offset(0f, height),
                        radius = 150.dp.toPx(),
                    ),
                )
            }
            if (frame) {
                // Thin inner frame inset from the card edge
                val inset = 5.dp.toPx()
                // Moving the origin by the inset and shrinking both sides by twice the inset puts
                // the frame the same distance from every edge. For example, a 300×200 px card with
                // a 10 px inset gets a 280×180 outline starting at (10, 10).
                translate(inset, inset) {
                    drawOutline(
                        outline = innerShape.createOutline(
                            Size(width - 2 * inset, height - 2 * inset),
                            layoutDirection,
                            this,
                        ),
                        color = hex("8E8984", 0.12f),
                        style = Stroke(width = 0.5.dp.toPx()),
                    )
                }
            }
            // A stroke is centred on its path, so half of it would fall outside the clip. Shifting
            // by half the stroke and shrinking the size by a full stroke keeps the whole line
            // visible. The gradient runs from near-white at the top to faint grey at the bottom.
            val stroke = 0.9.dp.toPx()
            translate(stroke / 2, stroke / 2) {
                drawOutline(
                    outline = shape.createOutline(
                        Size(width - stroke, height - stroke),
                        layoutDirection,
                        this,
                    ),
                    brush = Brush.verticalGradient(
                        colors = listOf(Color.White.copy(alpha = 0.95f), hex("8E8984", 0.2f)),
                        startY = 0f,
                        endY = height,
                    ),
                    style = Stroke(width = stroke),
                )
            }
        }
}

/**
 * Shows every entry as a tappable cell and forwards the tapped entry's tool to onOpen. An empty
 * list still draws the padded card, just with no rows.
 */
@Composable
fun TodayEntryGrid(
    entries: List<TodayEntry>,
    tone: TodayTone,
    onOpen: (TodayPlaceTool) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .todayGlassCardBackground()
            .padding(horizontal = 8.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // withIndex is applied before chunking, so each cell keeps its position in the whole list,
        // and that position sets its reveal delay. For example, 14 entries become rows of 6, 6 and
        // 2 cells that carry indices 0 to 13.
        entries.withIndex().chunked(6).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each cell's Box takes an equal weight, so each of the six slots in a row gets
                // one sixth of the space left after the 4dp gaps.
                row.forEach { (index, entry) ->
                    Box(modifier = Modifier.weight(1f)) {
                        TodayEntryCell(
                            entry = entry,
                            index = index,
                            tone = tone,
                            onOpen = onOpen,
                        )
                    }
                }
                // Pad the last row so cells keep their width
                repeat(6 - row.size) {
                    // With 14 entries the last row adds four empty weighted boxes, so its two
                    // cells keep the same width as the cells in the full rows above.
                    Box(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Works like todayPaperBackground, but it always draws both glows, has no inner frame, makes the
 * peach glow stronger than the mint one, and uses larger glow radii.
 */
fun Modifier.todayGlassCardBackground(radius: Dp = 18.dp): Modifier {
    val shape = ContinuousRoundedRectShape(radius)
    return this
        .iosShadow(hex("2B2723", 0.09f), 14.dp, 0.dp, 6.dp, shape)
        .clip(shape)
        .drawBehind {
            drawRect(
                brush = Brush.verticalGradient(
                    colors = listOf(hex("FFFEFC"), hex("F6F2EA")),
                    startY = 0f,
                    endY = size.height,
                ),
            )
            val mint = hex("DCE6D6")
            drawRect(
                Brush.radialGradient(
                    colors = listOf(mint.copy(alpha = 0.34f), mint.copy(alpha = 0f)),
                    center = Offset(size.width, 0f),
                    radius = 230.dp.toPx(),
                ),
            )
            val peach = hex("F6D9B4")
            drawRect(
                Brush.radialGradient(
                    colors = listOf(peach.copy(alpha = 0.42f), peach.copy(alpha = 0f)),
                    center = Offset(0f, size.height),
                    radius = 190.dp.toPx(),
                ),
            )
            val stroke = 0.9.dp.toPx()
            translate(stroke / 2, stroke / 2) {
                drawOutline(
                    outline = shape.createOutline(
                        Size(size.width - stroke, size.height - stroke),
                        layoutDirection,
                        this,
                    ),
                    brush = Brush.verticalGradient(
                        colors = listOf(Color.White.copy(alpha = 0.95f), hex("8E8984", 0.16f)),
                        startY = 0f,
                        endY = size.height,
                    ),
                    style = Stroke(width = stroke),
                )
            }
        }
}

/**
 * Keeps its own reveal and press state. forceShown sets the reveal target to fully shown without
 * waiting for the delay.
 */
@Composable
private fun TodayEntryCell(
    entry: TodayEntry,
    index: Int,
    tone: TodayTone,
    onOpen: (TodayPlaceTool) -> Unit,
    forceShown: Boolean = false,
) {
    // shown starts false and is kept across recompositions, so the reveal runs only once per entry
    // into composition.
    var shown by remember { mutableStateOf(false) }
    val source = remember { MutableInteractionSource() }
    val pressed by source.collectIsPressedAsState()
    // The Unit key starts this effect only once per entry into composition.
    LaunchedEffect(Unit) {
        if (shown) return@LaunchedEffect
        // Stagger the reveal by row and column
        delay(((index / 6 * 0.08) + (index % 6 * 0.035)).times(1000).toLong())
        shown = true
    }
    // The spring can overshoot past 1, which is why the value is clamped where it is used for
    // alpha.
    val reveal by animateFloatAsState(
        if (shown || forceShown) 1f else 0f,
        SwiftUIAnimation.spring(response = 0.55f, dampingFraction = 0.86f),
        label = "entryReveal",
    )
    // Scale and alpha follow the same interaction source that is given to clickable. Its
    // indication is null, so these two animations are the only press feedback.
    val pressScale by animateFloatAsState(
        if (pressed) 0.94f else 1f,
        SwiftUIAnimation.spring(response = 0.26f, dampingFraction = 0.7f),
        label = "entryPress",
    )
    val pressAlpha by animateFloatAsState(
        if (pressed) 0.88f else 1f,
        SwiftUIAnimation.spring(response = 0.26f, dampingFraction = 0.7f),
        label = "entryPressAlpha",
    )
    // The reveal modifiers come first. The offset is (1 − reveal) × 10dp, so the cell starts 10dp
    // lower, is 5dp lower halfway through, and ends in place.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(reveal.coerceIn(0f, 1f))
            .offset(y = ((1f - reveal) * 10f).dp)
            .scale(pressScale)
            .alpha(pressAlpha)
            .clickable(interactionSource = source, indication = null) {
                // The click is logged and the haptic plays before control passes to the caller's
                // onOpen.
                Analytics.click("today_entry_cell_open")
                Haptics.impact(Haptics.Impact.Light)
                onOpen(entry.tool)
            },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The title is drawn in a lighter ink for pending or under-acceptance entries, and
        // under-acceptance titles are dimmed further to 0.7 alpha.
        Painting(entry)
        MinScaleText(
            text = entry.title,
            style = TodayType.serif(10f).copy(
                color = if (entry.isPending || entry.isUnderAcceptance) tone.ink3 else tone.ink2,
                letterSpacing = 0.3.sp,
            ),
            modifier = Modifier.alpha(if (entry.isUnderAcceptance) 0.7f else 1f),
            minScale = 0.80f,
        )
    }
}

@Composable
private fun Painting(entry: TodayEntry) {
    // Under acceptance is checked first, so an entry that is both under acceptance and pending
    // gets 0.12 saturation and 0.5 alpha.
    val saturation = when {
        entry.isUnderAcceptance -> 0.12f
        entry.isPending -> 0.45f
        else -> 1f
    }
    val alpha = when {
        entry.isUnderAcceptance -> 0.5f
        entry.isPending -> 0.82f
        else -> 1f
    }
    // When fromAsset returns null, no tile is drawn, but the 40dp box still holds its space and
    // still shows the badge.
    val icon = InkIconKind.fromAsset(entry.asset)
    Box(modifier = Modifier.size(40.dp)) {
        icon?.let {
            Box(
                modifier = Modifier
                    .iosShadow(
                        hex("2B2723", 0.05f),
                        2.dp,
                        y = 1.dp,
                        shape = ContinuousRoundedRectShape(12.dp),
                    )
                    .saturation(saturation)
                    .alpha(alpha),
            ) {
                InkIconTile(kind = it, tileSize = 40.dp)
            }
        }
        // The badge is added after the icon, so it draws on top of it in the top-right corner.
        Badge(entry, Modifier.align(Alignment.TopEnd))
    }
}

@Composable
private fun Badge(entry: TodayEntry, modifier: Modifier) {
    // The when has no else branch, so an entry with no matching condition gets no badge. The order
    // sets the priority: acceptance stamp, then the pending chip, then the entry's own badge text.
    when {
        entry.isUnderAcceptance -> AcceptanceStamp(modifier)
        entry.isPending -> BadgeChip("筹备", TodayPalette.ink2, modifier)
        entry.badge != null -> BadgeChip(entry.badge, TodayPalette.seal, modifier)
    }
}

/**
 * A small rectangular stamp nudged 2dp right and 1dp up from the icon's top-right corner.
 */
@Composable
private fun AcceptanceStamp(modifier: Modifier) {
    val shape = ContinuousRoundedRectShape(2.5.dp)
    // The clip, fill and border come before the padding, so the background and border surround the
    // text padding. softWrap false with maxLines 1 keeps the label on a single line.
    Text(
        text = "验收中",
        modifier = modifier
            .offset(x = 2.dp, y = (-1).dp)
            .clip(shape)
            .drawBehind { drawRect(hex("FFFBF3", 0.94f)) }
            .border(0.6.dp, TodayPalette.ink2.copy(alpha = 0.45f), shape)
            .padding(horizontal = 3.dp, vertical = 1.5.dp),
        softWrap = false,
        maxLines = 1,
        style = TodayType.serif(8f, bold = true).copy(color = TodayPalette.ink2, letterSpacing = 0.2.sp),
    )
}

/**
 * The first 3dp padding comes before the clip, so the chip sits 3dp in from the corner and its
 * background leaves that margin clear. The border reuses the text colour at 22% alpha.
 */
@Composable
private fun BadgeChip(text: String, color: Color, modifier: Modifier) {
    val shape = ContinuousCapsuleShape(14.dp)
    Text(
        text = text,
        modifier = modifier
            .padding(3.dp)
            .clip(shape)
            .drawBehind { drawRect(hex("FFFBF3", 0.94f)) }
            .border(0.5.dp, color.copy(alpha = 0.22f), shape)
            .padding(horizontal = 4.dp, vertical = 1.5.dp),
        softWrap = false,
        maxLines = 1,
        style = TodayType.sans(8f, FontWeight.SemiBold)
            .copy(color = color, letterSpacing = 0.2.sp),
    )
}
