/*
 * Draws the Season feature's icons with Compose Canvas primitives, keyed by symbol name.
 * SeasonSymbol picks the canvas box, narrowing it for chevrons, then hands drawing to
 * drawSeasonSymbol. That function turns fractions of the canvas into pixel points and draws each
 * known name as stroked or filled paths, lines, circles and rounded rectangles. drawCalendar and
 * drawStar hold the shapes shared by more than one branch. Any name not matched falls through to
 * the shared SFSymbolRegistry, and nothing is drawn if the registry has no painter for it.
 */
package com.belnorel.app.feature.season.support

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import com.belnorel.app.shared.SFSymbolRegistry
import kotlin.math.min

/**
 * Renderer interno dos símbolos SF Symbols usados pela funcionalidade Season.
 *
 * Símbolos ainda não mapeados aqui caem no `SFSymbolRegistry` compartilhado
 * em vez de ficarem vazios.
 */
@Composable
fun SeasonSymbol(
    name: String,
    color: Color,
    size: Dp,
    weight: SeasonSymbolWeight = SeasonSymbolWeight.Medium,
    modifier: Modifier = Modifier,
) {
    // Horizontal chevrons get a box 0.62 of size wide, and vertical ones a box 0.62 of size tall;
    // every other name gets a square. For example, size 24.dp gives chevron.right a 14.88 × 24 dp
    // canvas. The chevron and chevron.up/chevron.down branches listed here give the same result as
    // else.
    val width = when (name) {
        "chevron.right", "chevron.left" -> size * 0.62f
        "chevron.up", "chevron.down" -> size
        else -> size
    }
    val height = when (name) {
        "chevron.right", "chevron.left" -> size
        "chevron.up", "chevron.down" -> size * 0.62f
        else -> size
    }
    // The caller's modifier comes first, so any size already set on it interacts with the size
    // applied here by the usual Modifier chaining rules.
    Canvas(modifier.size(width = width, height = height)) {
        drawSeasonSymbol(name, color, weight)
    }
}

private fun DrawScope.drawSeasonSymbol(name: String, color: Color, weight: SeasonSymbolWeight) {
    val w = size.width
    val h = size.height
    // Not read by any branch below.
    val base = min(w, h).coerceAtLeast(size.maxDimension * 0.62f)
    // Stroke width scales with the longer side, and that side always equals size in SeasonSymbol.
    // A narrowed chevron therefore gets the same line weight as a square icon of the same size.
    val stroke = size.maxDimension * weight.factor
    // Round caps and joins give open polylines such as chevrons and arrowheads soft ends and
    // corners; the default width is the shared stroke value.
    fun stroke(width: Float = stroke) = Stroke(width = width, cap = StrokeCap.Round, join = StrokeJoin.Round)

    // Ponto em frações da largura/altura do canvas.
    fun offset(fx: Float, fy: Float) = Offset(w * fx, h * fy)

    // These are declared on Path so that, inside Path().apply blocks, w(0.5f) and h(0.2f) resolve
    // to fraction-to-pixel conversions. Outside such blocks, w and h are the plain Float sizes.
    fun Path.w(fraction: Float) = fraction * w
    fun Path.h(fraction: Float) = fraction * h

    // Fractions are of the canvas width and height, not of a square. For square canvases the icons
    // keep their proportions; chevrons stretch to their narrowed box.
    when (name) {
        "arrow.right" -> {
            // Shaft spans 10%–90% of the width at mid-height; its right end meets the tip of the
            // open arrowhead drawn next.
            drawLine(
                color,
                offset(0.1f, 0.5f),
                offset(0.9f, 0.5f),
                strokeWidth = stroke,
                cap = StrokeCap.Round,
            )
            val path = Path().apply {
                moveTo(w(0.58f), h(0.2f))
                lineTo(w(0.9f), h(0.5f))
                lineTo(w(0.58f), h(0.8f))
            }
            drawPath(path, color, style = stroke())
        }
        "arrow.uturn.backward" -> {
            // Top bar runs left to x 0.62, then a half-circle turns clockwise down and back to the
            // bottom-left. On a 100 px canvas the arc rect is 34–90 × 20–76, so its centre is (62,
            // 48) and its radius 28. Starting at −90° puts the arc's first point at (62, 20),
            // exactly where the line ended.
            val path = Path().apply {
                moveTo(w(0.14f), h(0.2f))
                lineTo(w(0.62f), h(0.2f))
                // forceMoveTo = false keeps the arc joined to the bar, so the outline is one
                // continuous stroke.
                arcTo(Rect(w(0.34f), h(0.2f), w(0.9f), h(0.76f)), -90f, 180f, false)
                lineTo(w(0.2f), h(0.76f))
            }
            drawPath(path, color, style = stroke())
            // Arrowhead whose tip is the bar's left end at (0.14, 0.2), opening to the right.
            val back = Path().apply {
                moveTo(w(0.38f), h(0.02f))
                lineTo(w(0.14f), h(0.2f))
                lineTo(w(0.38f), h(0.38f))
            }
            drawPath(back, color, style = stroke())
        }
        "bookmark", "bookmark.fill" -> {
            // A closed five-point outline with a notch at (0.5, 0.7) cut into the bottom edge.
            val path = Path().apply {
                moveTo(w(0.24f), h(0.08f))
                lineTo(w(0.76f), h(0.08f))
                lineTo(w(0.76f), h(0.92f))
                lineTo(w(0.5f), h(0.7f))
                lineTo(w(0.24f), h(0.92f))
                close()
            }
            // The same path serves both names: outlined for "bookmark" and filled for
            // "bookmark.fill".
            drawPath(
                path,
                color,
                style = if (name == "bookmark") stroke() else Fill,
            )
        }
        "book" -> {
            // Two pages drawn as one closed path through the spine at x 0.5. The top edges dip to
            // the spine at 0.22 and the bottom edges dip to it at 0.84.
            val path = Path().apply {
                moveTo(w(0.5f), h(0.22f))
                cubicTo(w(0.38f), h(0.14f), w(0.2f), h(0.14f), w(0.06f), h(0.2f))
                lineTo(w(0.06f), h(0.8f))
                cubicTo(w(0.2f), h(0.74f), w(0.38f), h(0.74f), w(0.5f), h(0.84f))
                cubicTo(w(0.62f), h(0.74f), w(0.8f), h(0.74f), w(0.94f), h(0.8f))
                lineTo(w(0.94f), h(0.2f))
                cubicTo(w(0.8f), h(0.14f), w(0.62f), h(0.14f), w(0.5f), h(0.22f))
                close()
            }
            drawPath(path, color, style = stroke())
            // Spine line joins the two points where the pages meet.
            drawLine(
                color,
                offset(0.5f, 0.22f),
                offset(0.5f, 0.84f),
                strokeWidth = stroke,
                cap = StrokeCap.Round,
            )
        }
        "calendar" -> {
            // The same stroke width reaches drawCalendar twice: as a Stroke style for the rounded
            // rect and as a raw width for drawLine.
            drawCalendar(color, stroke(), stroke)
        }
        "calendar.badge.plus" -> {
            drawCalendar(color, stroke(), stroke)
            // Plus sign centred at (0.72, 0.76) with arms 0.16 long each way, drawn over the
            // calendar body.
            drawLine(
                color,
                offset(0.72f, 0.6f),
                offset(0.72f, 0.92f),
                strokeWidth = stroke,
                cap = StrokeCap.Round,
            )
            drawLine(
                color,
                offset(0.56f, 0.76f),
                offset(0.88f, 0.76f),
                strokeWidth = stroke,
                cap = StrokeCap.Round,
            )
        }
        "pin" -> {
            // Closed outline of the pin head, tilted about 45°.
            val path = Path().apply {
                moveTo(w(0.56f), h(0.1f))
                lineTo(w(0.9f), h(0.44f))
                lineTo(w(0.78f), h(0.56f))
                lineTo(w(0.7f), h(0.48f))
                lineTo(w(0.52f), h(0.66f))
                lineTo(w(0.34f), h(0.48f))
                lineTo(w(0.52f), h(0.3f))
                lineTo(w(0.44f), h(0.22f))
                close()
            }
            drawPath(path, color, style = stroke())
            // Needle runs diagonally from just below the head towards the lower-left corner.
            drawLine(
                color,
                offset(0.43f, 0.57f),
                offset(0.12f, 0.88f),
                strokeWidth = stroke,
                cap = StrokeCap.Round,
            )
        }
        "person.2" -> {
            // Circle radii are scaled by width only, so they are true to the design only on square
            // canvases. The second figure sits behind and to the right and is smaller.
            drawCircle(color, radius = 0.14f * w, center = offset(0.36f, 0.3f), style = stroke())
            drawPath(
                Path().apply {
                    moveTo(w(0.08f), h(0.84f))
                    cubicTo(w(0.08f), h(0.56f), w(0.64f), h(0.56f), w(0.64f), h(0.84f))
                },
                color,
                style = stroke(),
            )
            drawCircle(color, radius = 0.12f * w, center = offset(0.72f, 0.34f), style = stroke())
            drawPath(
                Path().apply {
                    moveTo(w(0.72f), h(0.58f))
                    // The rear figure's shoulder is an open curve; it starts at x 0.72, inside the
                    // front figure, and draws only its right side.
                    cubicTo(w(0.92f), h(0.58f), w(0.96f), h(0.7f), w(0.96f), h(0.84f))
                },
                color,
                style = stroke(),
            )
        }
        "person.badge.plus" -> {
            drawCircle(color, radius = 0.17f * w, center = offset(0.38f, 0.3f), style = stroke())
            drawPath(
                Path().apply {
                    moveTo(w(0.06f), h(0.9f))
                    cubicTo(w(0.06f), h(0.55f), w(0.7f), h(0.55f), w(0.7f), h(0.9f))
                },
                color,
                style = stroke(),
            )
            // Plus badge centred at (0.82, 0.62) with 0.16 arms. The horizontal arm reaches 0.98
            // of the width.
            drawLine(
                color,
                offset(0.82f, 0.46f),
                offset(0.82f, 0.78f),
                strokeWidth = stroke,
                cap = StrokeCap.Round,
            )
            drawLine(
                color,
                offset(0.66f, 0.62f),
                offset(0.98f, 0.62f),
                strokeWidth = stroke,
                cap = StrokeCap.Round,
            )
        }
        "sparkles" -> {
            // One large and one small four-point star, both filled, with radii taken from width.
            drawStar(color, Offset(w * 0.42f, h * 0.58f), w * 0.34f)
            drawStar(color, Offset(w * 0.78f, h * 0.24f), w * 0.15f)
        }
        "bell" -> {
            // Bell body runs from the left rim up over the dome to the right rim. close() draws
            // the straight rim line between (0.84, 0.76) and (0.16, 0.76).
            val path = Path().apply {
                moveTo(w(0.16f), h(0.76f))
                cubicTo(w(0.3f), h(0.68f), w(0.28f), h(0.5f), w(0.28f), h(0.4f))
                cubicTo(w(0.28f), h(0.2f), w(0.72f), h(0.2f), w(0.72f), h(0.4f))
                cubicTo(w(0.72f), h(0.5f), w(0.7f), h(0.68f), w(0.84f), h(0.76f))
                close()
            }
            drawPath(path, color, style = stroke())
            // Short stem above the dome's top at y 0.2.
            drawLine(
                color,
                offset(0.5f, 0.1f),
                offset(0.5f, 0.2f),
                strokeWidth = stroke,
                cap = StrokeCap.Round,
            )
            // Clapper: a shallow arc below the rim.
            drawPath(
                Path().apply {
                    moveTo(w(0.4f), h(0.84f))
                    cubicTo(w(0.44f), h(0.94f), w(0.56f), h(0.94f), w(0.6f), h(0.84f))
                },
                color,
                style = stroke(),
            )
        }
        "gift" -> {
            // Box body spans y 0.4–0.9. The lid drawn next spans 0.26–0.42, so it overlaps the
            // body's top edge.
            drawRoundRect(
                color,
                topLeft = Offset(0.1f * w, 0.4f * h),
                size = Size(0.8f * w, 0.5f * h),
                cornerRadius = CornerRadius(0.06f * w),
                style = stroke(),
            )
            drawRoundRect(
                color,
                topLeft = Offset(0.06f * w, 0.26f * h),
                size = Size(0.88f * w, 0.16f * h),
                cornerRadius = CornerRadius(0.05f * w, 0.05f * w),
                style = stroke(),
            )
            // The vertical ribbon runs from the lid top to the box bottom through the centre.
            drawLine(
                color,
                offset(0.5f, 0.26f),
                offset(0.5f, 0.9f),
                strokeWidth = stroke,
                cap = StrokeCap.Round,
            )
            // The two bow loops mirror each other about x 0.5; each starts at the knot (0.5, 0.26)
            // and curls back down to the lid.
            drawPath(
                Path().apply {
                    moveTo(w(0.5f), h(0.26f))
                    cubicTo(w(0.3f), h(0.02f), w(0.14f), h(0.2f), w(0.34f), h(0.26f))
                },
                color,
                style = stroke(),
            )
            drawPath(
                Path().apply {
                    moveTo(w(0.5f), h(0.26f))
                    cubicTo(w(0.7f), h(0.02f), w(0.86f), h(0.2f), w(0.66f), h(0.26f))
                },
                color,
                style = stroke(),
            )
        }
        "leaf" -> {
            // Two cubic curves go from the stem at (0.14, 0.86) to the tip at (0.88, 0.12) and
            // back, forming a closed leaf.
            val path = Path().apply {
                moveTo(w(0.14f), h(0.86f))
                cubicTo(w(0.06f), h(0.46f), w(0.34f), h(0.14f), w(0.88f), h(0.12f))
                cubicTo(w(0.92f), h(0.62f), w(0.6f), h(0.9f), w(0.14f), h(0.86f))
                close()
            }
            drawPath(path, color, style = stroke())
            // Central vein runs from the stem partway toward the tip, ending at (0.58, 0.42).
            drawLine(
                color,
                offset(0.14f, 0.86f),
                offset(0.58f, 0.42f),
                strokeWidth = stroke,
                cap = StrokeCap.Round,
            )
        }
        "location.north.circle" -> {
            // Circle radius 0.44 of width leaves room for half the stroke inside the canvas edge.
            drawCircle(color, radius = 0.44f * w, center = Offset(w * 0.5f, h * 0.5f), style = stroke())
            // Filled arrowhead pointing up, with its back notched in to (0.5, 0.6).
            drawPath(
                Path().apply {
                    moveTo(w(0.5f), h(0.2f))
                    lineTo(w(0.68f), h(0.72f))
                    lineTo(w(0.5f), h(0.6f))
                    lineTo(w(0.32f), h(0.72f))
                    close()
                },
                color,
                style = Fill,
            )
        }
        "hourglass" -> {
            drawLine(
                color,
                offset(0.2f, 0.08f),
                offset(0.8f, 0.08f),
                strokeWidth = stroke,
                cap = StrokeCap.Round,
            )
            drawLine(
                color,
                offset(0.2f, 0.92f),
                offset(0.8f, 0.92f),
                strokeWidth = stroke,
                cap = StrokeCap.Round,
            )
            // The second moveTo starts a separate subpath, so both glass sides are one Path while
            // staying unconnected at their ends. They touch only at the waist (0.5, 0.5).
            drawPath(
                Path().apply {
                    moveTo(w(0.28f), h(0.08f))
                    lineTo(w(0.28f), h(0.24f))
                    lineTo(w(0.5f), h(0.5f))
                    lineTo(w(0.28f), h(0.76f))
                    lineTo(w(0.28f), h(0.92f))
                    moveTo(w(0.72f), h(0.08f))
                    lineTo(w(0.72f), h(0.24f))
                    lineTo(w(0.5f), h(0.5f))
                    lineTo(w(0.72f), h(0.76f))
                    lineTo(w(0.72f), h(0.92f))
                },
                color,
                style = stroke(),
            )
        }
        "chevron.up" -> {
            // Every chevron is an open three-point polyline. Fractions are of the narrowed canvas,
            // so the 0.12–0.88 spread is measured along the long side.
            drawPath(
                Path().apply {
                    moveTo(w(0.12f), h(0.82f))
                    lineTo(w(0.5f), h(0.18f))
                    lineTo(w(0.88f), h(0.82f))
                },
                color,
                style = stroke(),
            )
        }
        "chevron.down" -> {
            drawPath(
                Path().apply {
                    moveTo(w(0.12f), h(0.18f))
                    lineTo(w(0.5f), h(0.82f))
                    lineTo(w(0.88f), h(0.18f))
                },
                color,
                style = stroke(),
            )
        }
        "chevron.left" -> {
            drawPath(
                Path().apply {
                    moveTo(w(0.82f), h(0.12f))
                    lineTo(w(0.18f), h(0.5f))
                    lineTo(w(0.82f), h(0.88f))
                },
                color,
                style = stroke(),
            )
        }
        "chevron.right" -> {
            drawPath(
                Path().apply {
                    moveTo(w(0.18f), h(0.12f))
                    lineTo(w(0.82f), h(0.5f))
                    lineTo(w(0.18f), h(0.88f))
                },
                color,
                style = stroke(),
            )
        }
        else -> {
            // Símbolos não mapeados acima: renderização via registry compartilhado.
            SFSymbolRegistry.painter(name)?.invoke(this, min(w, h), color, stroke)
        }
    }
}

/**
 * The body spans y 0.16–0.90 with a header line at 0.38. The two binder rings run from 0.06 to
 * 0.24, crossing the body's top edge at 0.16.
 */
private fun DrawScope.drawCalendar(color: Color, stroke: Stroke, strokeWidth: Float) {
    val w = size.width
    val h = size.height
    drawRoundRect(
        color,
        topLeft = Offset(0.08f * w, 0.16f * h),
        size = Size(0.84f * w, 0.74f * h),
        cornerRadius = CornerRadius(0.12f * w),
        style = stroke,
    )
    drawLine(
        color,
        Offset(0.08f * w, 0.38f * h),
        Offset(0.92f * w, 0.38f * h),
        strokeWidth = strokeWidth,
        cap = StrokeCap.Round,
    )
    drawLine(
        color,
        Offset(0.3f * w, 0.06f * h),
        Offset(0.3f * w, 0.24f * h),
        strokeWidth = strokeWidth,
        cap = StrokeCap.Round,
    )
    drawLine(
        color,
        Offset(0.7f * w, 0.06f * h),
        Offset(0.7f * w, 0.24f * h),
        strokeWidth = strokeWidth,
        cap = StrokeCap.Round,
    )
}

/**
 * Builds a four-point star from four quadratic curves between the tips at top, right, bottom and
 * left. Each control point lies 0.12 of the radius from the centre along a diagonal, pinching the
 * sides inward. With radius 10 at (0, 0), the tips are (0, −10) and (10, 0) and the first control
 * is (1.2, −1.2). No style is passed, so drawPath fills the shape.
 */
private fun DrawScope.drawStar(color: Color, center: Offset, radius: Float) {
    val path = Path().apply {
        moveTo(center.x, center.y - radius)
        quadraticTo(center.x + radius * 0.12f, center.y - radius * 0.12f, center.x + radius, center.y)
        quadraticTo(center.x + radius * 0.12f, center.y + radius * 0.12f, center.x, center.y + radius)
        quadraticTo(center.x - radius * 0.12f, center.y + radius * 0.12f, center.x - radius, center.y)
        quadraticTo(center.x - radius * 0.12f, center.y - radius * 0.12f, center.x, center.y - radius)
        close()
    }
    drawPath(path, color)
}
