/*
 * Draws a named symbol into a square Canvas using a painter looked up in SFSymbolRegistry. The
 * painter gets the canvas width, the colour and a stroke width scaled by the font weight. Names
 * the registry doesn't know get a rounded-square outline instead. The alias parameters override
 * the primary ones when non-null.
 */
package com.belnorel.app.shared

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp

/**
 * Callers also name the symbol [name] or [sfName], its colour [tint] and its weight [fontWeight].
 */
@Composable
fun SFSymbolIcon(
    systemName: String = "",
    size: Dp,
    color: Color = Color.Unspecified,
    modifier: Modifier = Modifier,
    weight: FontWeight = FontWeight.Medium,
    name: String? = null,
    sfName: String? = null,
    tint: Color? = null,
    fontWeight: FontWeight? = null,
) {
    // Precedence is name, then sfName, then systemName; e.g. name "a" with sfName "b" resolves to
    // "a".
    val systemName = name ?: sfName ?: systemName
    val color = tint ?: color
    val weight = fontWeight ?: weight
    val painter = SFSymbolRegistry.painter(systemName)
    val isFill = systemName.endsWith(".fill")
    // Offscreen compositing keeps any blend-mode drawing by a ".fill" painter confined to the
    // icon's own layer.
    val maskModifier =
        if (isFill) Modifier.graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen } else Modifier
    Canvas(
        modifier = modifier.size(size).then(maskModifier),
    ) {
        val px = this.size.width
        // The canvas width serves as the scale for both the drawing and the stroke.
        val stroke = px * SFSymbolRegistry.strokeFactor(weight)
        if (painter != null) {
            painter(this, px, color, stroke)
        } else {
            // Fallback outline for unknown symbol names.
            val inset = px * 0.12f
            // The inset and the side add to 0.12 + 0.76 + 0.12 = 1.0, which centres the box; at 24
            // px that is a 2.88 inset and an 18.24 side.
            drawRoundRect(
                color = color,
                topLeft = Offset(inset, inset),
                size = Size(px * 0.76f, px * 0.76f),
                cornerRadius = CornerRadius(px * 0.18f, px * 0.18f),
                style = Stroke(width = stroke * 0.8f),
            )
        }
    }
}
