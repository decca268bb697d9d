package com.belnorel.app.feature.today.support

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import kotlin.math.max

/** Text that never wraps: shrinks its font (to ≥ [minScale]) until it fits this
 *  composable's width. Scales from the REAL constraint width via
 *  BoxWithConstraints + rememberTextMeasurer. If it still can't fit at
 *  [minScale], it is clipped rather than broken mid-letter.
 *  Letter spacing and line height scale with the font size so metrics stay correct. */
@Composable
fun MinScaleText(
    text: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
    minScale: Float = 0.8f,
) {
    val measurer = rememberTextMeasurer()
    val shown = ChineseScript.display(text)
    BoxWithConstraints(modifier) {
        val maxPx = constraints.maxWidth
        val fit = remember(shown, style, maxPx, minScale) {
            var s = 1f
            // An unbounded width (Int.MAX_VALUE) means any size fits, so the scale stays 1 and
            // nothing is measured.
            if (maxPx != Int.MAX_VALUE) {
                // This tries at most about 20 measurements for minScale 0.8. For example, a 230px
                // line in 200px stops near 0.87 if width grows linearly with size.
                while (s > minScale &&
                    measurer.measure(shown, scaled(style, s), softWrap = false, maxLines = 1).size.width > maxPx
                ) s -= 0.01f
            }
            // Repeated 0.01 float steps can end just below minScale (for example 0.79999), so the
            // result is clamped back up to it.
            max(s, minScale)
        }
        Text(
            text,
            overflow = TextOverflow.Clip,
            softWrap = false,
            maxLines = 1,
            style = scaled(style, fit),
        )
    }
}

/** Single-line shrink-to-fit for rich text.
 *  Like [MinScaleText] it measures the line against its REAL max width via
 *  BoxWithConstraints + rememberTextMeasurer, so the line stays on ONE line by
 *  dropping point-size (never wrapping). Stays within [minScale]. The line body
 *  is built per scale via [build], so its spans can follow the chosen scale. */
@Composable
fun MinScaleRichText(
    build: (Float) -> AnnotatedString,
    style: TextStyle,
    modifier: Modifier = Modifier,
    minScale: Float = 0.8f,
) {
    val measurer = rememberTextMeasurer()
    BoxWithConstraints(modifier) {
        val maxPx = constraints.maxWidth
        // The lambda is a key, so a new build instance on each recomposition re-runs the measuring
        // loop.
        val fit = remember(build, style, maxPx, minScale) {
            var s = 1f
            if (maxPx != Int.MAX_VALUE) {
                // The body is rebuilt at each trial scale, so scale-dependent spans are measured
                // as they will be drawn.
                while (s > minScale &&
                    measurer.measure(
                        ChineseScript.display(build(s)),
                        scaled(style, s),
                        softWrap = false,
                        maxLines = 1,
                    ).size.width > maxPx
                ) s -= 0.01f
            }
            max(s, minScale)
        }
        Text(
            build(fit),
            overflow = TextOverflow.Clip,
            softWrap = false,
            maxLines = 1,
            style = scaled(style, fit),
        )
    }
}

/**
 * Only sp values scale: an em value already follows the scaled font size, and Unspecified stays
 * Unspecified rather than becoming a concrete size.
 */
private fun scaleSp(v: TextUnit, s: Float): TextUnit =
    if (v.isSp) v * s else v

private fun scaled(style: TextStyle, s: Float): TextStyle =
    style.copy(
        fontSize = if (style.fontSize == TextUnit.Unspecified) style.fontSize else style.fontSize * s,
        letterSpacing = scaleSp(style.letterSpacing, s),
        lineHeight = scaleSp(style.lineHeight, s),
    )

/** Render content visibly DESATURATED. [s] ≥ 1f = full colour ⇒ a no-op;
 *  lower ⇒ more grey (0 = grey). Uses an offscreen compositing layer + a
 *  saturation ColorMatrix. */
fun Modifier.saturation(s: Float): Modifier {
    // At full colour, no offscreen layer is allocated.
    if (s >= 1f) return this
    // Offscreen layer, then the content is drawn through a saturation colour filter.
    return this
        .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .drawWithContent {
            val paint = Paint().apply {
                colorFilter = ColorFilter.colorMatrix(ColorMatrix().apply { setToSaturation(s) })
            }
            drawIntoCanvas { canvas ->
                canvas.saveLayer(Rect(0f, 0f, size.width, size.height), paint)
                drawContent()
                canvas.restore()
            }
        }
}
