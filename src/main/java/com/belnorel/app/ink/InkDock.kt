/*
 * Draws ink-style icons on a Compose Canvas. Each draw wraps the native canvas and a colour in an
 * InkContext, maps a 24-unit grid onto the canvas, and then lets InkGlyphArt or InkDockTabArt
 * supply shapes that InkDockPen paints. InkSymbol resolves a system name to a glyph kind for
 * InkGlyph. InkDockTabIcon turns selection into a progress value that drawDockTab uses to deepen
 * the wash and thicken the strokes.
 */
package com.belnorel.app.ink

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.min

import com.belnorel.app.core.i18n.ChineseScript

@Composable
fun InkGlyph(
    kind: InkGlyphKind,
    modifier: Modifier = Modifier,
    iconSize: Dp = 17.dp,
    weight: InkGlyphWeight = InkGlyphWeight.Semibold,
    label: String? = null,
    color: Color = LocalContentColor.current,
    size: Dp? = null,
    sizeDp: Dp? = null,
    tint: Color? = null,
) {
    // Callers also pass the icon size as size or sizeDp and the colour as tint.
    val height = size ?: sizeDp ?: iconSize
    // A non-null tint takes precedence over color.
    val ink = tint ?: color
    val strokeWidth = weight.width
    // The width follows the kind's aspect, so 17dp with a widthFactor of 1.5 gives a canvas 25.5dp
    // wide.
    Canvas(
        modifier =
            modifier
                .size(
                    width = height * kind.widthFactor.toFloat(),
                    height = height,
                ).semantics {
                    // Without a label, the kind's default label is used, and either one passes
                    // through ChineseScript.display before becoming the content description.
                    contentDescription = ChineseScript.display(label ?: kind.defaultLabel)
                    role = Role.Image
                },
    ) {
        drawInk(ink) { context ->
            // Glyph art is laid out on a 24-unit grid centred horizontally.
            val scale = this.size.height.toDouble() / 24
            // These three steps must stay in this order so that grid x=12 lands on the canvas
            // centre: a 34px-wide canvas translates by 17, scales, then shifts back 12 grid units.
            context.translateBy(this.size.width.toDouble() / 2, 0.0)
            context.scaleBy(scale, scale)
            context.translateBy(-12.0, 0.0)
            // More is painted as dots, while every other kind is painted as a list of strokes.
            if (kind == InkGlyphKind.More) {
                InkGlyphArt.dots(context, strokeWidth)
            } else {
                InkGlyphArt.strokes(kind, strokeWidth).forEach {
                    InkDockPen.ink(context, it)
                }
            }
        }
    }
}

@Composable
fun InkSymbol(
    systemName: String,
    modifier: Modifier = Modifier,
    iconSize: Dp = 17.dp,
    weight: FontWeight = FontWeight.SemiBold,
    color: Color = LocalContentColor.current,
    size: Dp? = null,
    content: (@Composable () -> Unit)? = null,
) {
    // An unrecognised name yields null, so the caller's content is shown instead, or nothing when
    // content is null.
    val kind = InkGlyphKind.fromSystemName(systemName)
    if (kind != null) {
        InkGlyph(
            kind = kind,
            modifier = modifier,
            iconSize = size ?: iconSize,
            weight = InkGlyphWeight.from(weight),
            color = color,
        )
    } else {
        content?.invoke()
    }
}

inline fun DrawScope.drawInk(
    color: Color,
    block: DrawScope.(InkContext) -> Unit,
) {
    // The block draws through the scope's native canvas, so any transforms it applies to the
    // context act on the live canvas for the current draw.
    block(InkContext(drawContext.canvas.nativeCanvas, color))
}

private fun DrawScope.drawDockTab(
    kind: InkDockTabKind,
    p: Double,
    color: Color,
) {
    val context = InkContext(drawContext.canvas.nativeCanvas, color)
    // The grid is fitted to the shorter side with an 8% overshoot. A 22x20px canvas gives a scale
    // of 20/24*1.08=0.9, and the next line offsets by (0.2, -0.8), so the art overhangs slightly
    // above and below.
    val scale = min(size.width, size.height).toDouble() / 24 * 1.08
    context.translateBy((size.width - 24 * scale) / 2, (size.height - 24 * scale) / 2)
    context.scaleBy(scale, scale)
    // The wash opacity input grows with progress and reaches 0.46 when p is 1.
    InkDockPen.wash(
        context,
        InkDockTabArt.washPath(kind),
        kind.washColor,
        p * 0.46,
        0.55,
        0.7,
        0.55,
    )
    // Stroke width rises linearly with progress, from 1.55 at p=0 to 2.1 at p=1.
    InkDockTabArt.strokes(kind, 1.55 + 0.55 * p).forEach {
        InkDockPen.ink(context, it)
    }
}

@Composable
fun InkDockTabIcon(
    tab: HomeTab,
    selected: Boolean,
    modifier: Modifier = Modifier,
    color: Color = LocalContentColor.current,
    scale: Float = 1f,
    inactiveProgress: Float = 0f,
    animationSpec: AnimationSpec<Float>? = null,
) {
    val kind = InkDockTabKind.of(tab)
    val target = if (selected) 1f else inactiveProgress
    // Without an animationSpec, progress jumps straight to the target; with one, it animates
    // towards the target.
    val progress =
        animationSpec
            ?.let {
                animateFloatAsState(
                    targetValue = target,
                    animationSpec = it,
                    label = "inkDockProgress",
                ).value
            }
            ?: target
    Canvas(
        modifier =
            modifier
                .requiredSize(width = 22.dp * scale, height = 20.dp * scale)
                .clearAndSetSemantics {},
    ) {
        drawDockTab(kind, progress.toDouble(), color)
    }
}
