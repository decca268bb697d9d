package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.season.support.ShrinkText
import kotlin.math.min

@Composable
internal fun DreamCrescent(color: Color, modifier: Modifier = Modifier) {
    // Keyed on color, so the draw lambda is rebuilt only when the color changes and Canvas keeps
    // the same instance across recompositions.
    val draw = remember(color) {
        // The crescent is a centred disc minus a second disc shifted right and up.
        val draw: androidx.compose.ui.graphics.drawscope.DrawScope.() -> Unit = draw@ {
            // d is the shorter side, so the crescent stays circular and centred in a non-square
            // box; 40×60 gives d = 40, left = 0, top = 10.
            val d = min(size.width, size.height)
            val left = (size.width - d) / 2f
            val top = (size.height - d) / 2f
            val outer = Path().apply { addOval(Rect(left, top, left + d, top + d)) }
            val inner = Path().apply {
                // On a 40×40 canvas the inner disc spans 13.6..50.4 across and -3.2..33.6 down, so
                // it may extend past the canvas; only the part overlapping the outer disc matters.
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
            // Difference keeps the outer disc minus the inner one, which leaves the crescent.
            drawPath(path = Path.combine(PathOperation.Difference, outer, inner), color = color)
        }
        draw
    }
    Canvas(modifier = modifier, onDraw = draw)
}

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
    // One color serves both the symbol and the title, so the two always match.
    val titleColor = if (filled) hex("FFF3E6") else BiographyStyle.vermilion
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
    val border = if (selectedBorder) BiographyStyle.vermilion.copy(alpha = 0.55f) else hex("D8C3A8").copy(alpha = 0.78f)
    Box(
        modifier = modifier
            .iosShadow(shadowColor.copy(alpha = shadowAlpha), shadowRadius, offsetY = shadowOffsetY, shape = shape)
            .clip(shape)
            .background(Color(0xFBF6EC))
            .border(0.9.dp, border, shape)
            .drawBehind {
                // Selected cards get no wash.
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
