/*
 * Provides Compose pieces for the wish oracle screen. There is a gloss card that shows a term and
 * its plain reading, with a close control. There is a recessed groove background that changes its
 * look when focused, and text with a dotted line under each laid-out row. Two modifiers let
 * content bleed past the parent's padding or tilt it slightly. The pieces share no state: only the
 * dotted text keeps its own last layout result, and its drawing waits until Text reports one.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.BiographyGentle
import com.belnorel.app.feature.today.model.TodayPalette
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkGlyphWeight

@Composable
internal fun WishOracleGlossCard(
    gloss: WishOracleGloss,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // One shape serves the shadow, background and border, so all three follow the same rounded
    // outline.
    val shape = ContinuousRoundedRectShape(corner = 16.dp)
    Column(
        modifier = modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .iosShadow(hex("2B2A52", 0.18f), 18.dp, offsetY = 8.dp, shape = shape)
            .background(BiographyStyle.paper, shape)
            .border(0.6.dp, BiographyStyle.hair, shape)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(
                modifier = Modifier
                    .size(16.dp)
                    .background(BiographyStyle.vermilion, RoundedCornerShape(2.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Text("注", color = hex("FFF3E6"), style = TodayType.serifFixed(10f, bold = true))
            }
            Text(gloss.term, color = BiographyStyle.ink, style = TodayType.serif(16f, bold = true))
            // An empty weighted box soaks up the leftover row width, which pushes the close button
            // to the far right.
            Box(Modifier.weight(1f))
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .plainClickable { Analytics.click("biography_gloss_card_close"); onClose() },
                contentAlignment = Alignment.Center,
            ) {
                InkGlyph(InkGlyphKind.Close, size = 10.dp, weight = InkGlyphWeight.Bold, color = BiographyStyle.ink3)
            }
        }
        BiographyGentle(Modifier.fillMaxWidth()) {
            Text(
                gloss.plain,
                color = BiographyStyle.ink,
                style = TodayType.serif(14f).withLineSpacing(4f),
            )
        }
    }
}

@Composable
internal fun WishOracleGroove(
    radius: Dp,
    focused: Boolean,
    modifier: Modifier = Modifier,
) {
    val shape = ContinuousRoundedRectShape(corner = radius)
    // The glow alpha animates between 0 and 0.12 over 150 ms, so focus changes fade in and out
    // instead of jumping. The shadow below is drawn with this color.
    val focusGlow by animateColorAsState(
        targetValue = TodayPalette.seal.copy(alpha = if (focused) 0.12f else 0f),
        animationSpec = tween(150),
        label = "grooveFocus",
    )
    val grooveTint = hex("8E8984")
    Box(
        modifier = modifier
            .iosShadow(focusGlow, radius = 5.dp, shape = shape)
            .background(grooveTint.copy(alpha = 0.085f), shape)
            .then(
                if (focused) {
                    Modifier.border(1.dp, TodayPalette.seal.copy(alpha = 0.55f), shape)
                } else {
                    // When unfocused, the border runs from a darker grey at the top to near-white
                    // at the bottom. Focus swaps it for a solid seal-colored border.
                    Modifier.border(
                        0.8.dp,
                        Brush.verticalGradient(
                            listOf(
                                grooveTint.copy(alpha = 0.3f),
                                Color.White.copy(alpha = 0.85f),
                            ),
                        ),
                        shape,
                    )
                },
            ),
    )
}

@Composable
internal fun WishOracleDottedText(
    text: String,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
    lineColor: Color = BiographyStyle.ink3.copy(alpha = 0.5f),
) {
    // The layout result lives in remembered state and stays null until the first onTextLayout.
    // Until then drawBehind draws nothing.
    val layout = remember { mutableStateOf<TextLayoutResult?>(null) }
    Text(
        text = text,
        color = color,
        style = style,
        onTextLayout = { layout.value = it },
        modifier = modifier.drawBehind {
            val result = layout.value ?: return@drawBehind
            val width = 1.dp.toPx()
            // The dash pattern is 0.01px on and 2.6 stroke widths off. Round caps turn each tiny
            // dash into a dot one stroke wide. For example, if 1dp is 2px, the dots are 2px wide
            // with a 5.2px gap.
            val gap = 2.6f * width
            // The dotted line sits 12% of the font size below each baseline. For example, a 20px
            // font puts it 2.4px lower.
            val yOffset = style.fontSize.toPx() * 0.12f
            // Each laid-out line gets its own dotted stroke from that line's left edge to its
            // right edge, so wrapped text is underlined row by row.
            repeat(result.lineCount) { index ->
                val y = result.getLineBaseline(index) + yOffset
                drawLine(
                    color = lineColor,
                    start = Offset(result.getLineLeft(index), y),
                    end = Offset(result.getLineRight(index), y),
                    strokeWidth = width,
                    cap = StrokeCap.Round,
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(0.01f, gap)),
                )
            }
        },
    )
}

// Measures the content wider by [inset] on each side and shifts it left, so it bleeds past the parent's padding.
fun Modifier.wishOracleBleed(inset: Dp): Modifier = layout { measurable, constraints ->
    val insetPx = inset.roundToPx()
    // The child may be up to twice the inset wider than the parent allows. For example, a 300px
    // maximum with a 16px inset allows up to 332px. An unbounded width stays unbounded.
    val maxWidth = if (constraints.hasBoundedWidth) {
        constraints.maxWidth + insetPx * 2
    } else {
        Constraints.Infinity
    }
    // minWidth is reset to 0 so the child is never forced wider than it wants.
    val placeable = measurable.measure(constraints.copy(minWidth = 0, maxWidth = maxWidth))
    // The reported width stays at the parent's maximum, so surrounding layout does not grow. In
    // the example, 300px is reported while a 332px child placed at -16 spans -16 to 316.
    val width = if (constraints.hasBoundedWidth) constraints.maxWidth else placeable.width
    layout(width, placeable.height) {
        placeable.place(-insetPx, 0)
    }
}

/**
 * A negative angle rotates the content 2 degrees counterclockwise. The rotation only affects
 * drawing and leaves the layout bounds unchanged.
 */
fun Modifier.wishOracleTilt(): Modifier = this.rotate(-2f)
