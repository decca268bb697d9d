package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.feature.today.model.TodayPalette

/**
 * This scales the existing alpha rather than replacing it, so 0.4 alpha with factor 0.55 gives
 * 0.22.
 */
fun Color.dreamOpacity(factor: Float): Color = copy(alpha = alpha * factor)

/**
 * Any other string falls back to ink3.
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
                // Shrinking the radius by the inset keeps the inner outline parallel to the page
                // edge. It is clamped at zero for pages whose radius is under 5dp.
                val quieterRadius = (BiographyStyle.pageRadius.toPx() - inset.toPx()).coerceAtLeast(0f)
                val quietShape = ContinuousRoundedRectShape(quieterRadius.toDp())
                // The stroke is centred on the path, so the outline shrinks by 2×inset plus one
                // stroke width and is shifted by inset plus half a stroke. At 2x density, a
                // 300px-wide page gets a 279px outline offset by 10.5px, keeping the hairline
                // fully inside.
                val quietOutline = quietShape.createOutline(
                    Size(size.width - 2 * inset.toPx() - stroke, size.height - 2 * inset.toPx() - stroke),
                    layoutDirection,
                    this,
                )
                translate(inset.toPx() + stroke / 2f, inset.toPx() + stroke / 2f) {
                    drawOutline(quietOutline, BiographyStyle.hair.dreamOpacity(0.55f), style = Stroke(stroke))
                }
            },
    )
}

@Composable
fun DreamPaperSlip(selected: Boolean = false, modifier: Modifier = Modifier) {
    val shape = ContinuousRoundedRectShape(14.dp)
    // Only the border colour animates. Border width and shadow switch instantly with selected.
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
        // matchParentSize keeps the margin rule from affecting the slip's measured size.
        Box(Modifier.matchParentSize().padding(start = 17.dp, top = 12.dp, bottom = 12.dp)) {
            Box(Modifier.width(0.8.dp).fillMaxHeight().background(BiographyStyle.hair))
        }
    }
}
