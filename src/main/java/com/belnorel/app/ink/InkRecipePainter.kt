/*
 * Paints a seeded ink-wash food illustration for an InkRecipePlan onto an InkCtx, in a scene space
 * whose shorter side spans 100 units. Top-level helpers adapt Double maths to Compose's Float
 * paths, brushes and strokes. draw sets W, padTop, padBottom and propRight, which later layers
 * read, then paints background, paper grain, table, fallen leaf, vessel and seal in that order.
 * All random choices come from one generator in call order, so adding or reordering a draw changes
 * everything after it. Layers that transform or clip restore the canvas and ctx's blurSigma and
 * blend in finally.
 */
package com.belnorel.app.ink

import android.graphics.Matrix

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.asComposePath

import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.inkLinearStops
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.feature.today.scene.inkStops

import kotlin.math.max
import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.feature.today.scene.inkEllipsePath
import com.belnorel.app.feature.today.scene.inkLinear
import com.belnorel.app.feature.today.scene.inkRadial
import com.belnorel.app.ink.InkRecipeIngredient.Shape
import com.belnorel.app.ink.InkRecipePlan.Glaze
import com.belnorel.app.ink.InkRecipePlan.Vessel
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/** Path verb appends that take plain Doubles. */
fun Path.mv(x: Double, y: Double) { moveTo(x.toFloat(), y.toFloat()) }
fun Path.ln(x: Double, y: Double) { lineTo(x.toFloat(), y.toFloat()) }
/**
 * Takes the end point first and the control point last, the reverse of quadraticTo, so qd(W, y, W
 * * 0.5, y0) ends at (W, y) and bends toward (W / 2, y0).
 */
fun Path.qd(x: Double, y: Double, cx: Double, cy: Double) { quadraticTo(cx.toFloat(), cy.toFloat(), x.toFloat(), y.toFloat()) }
/**
 * Same order as qd: end point first, then the two cubic control points.
 */
fun Path.cv(x: Double, y: Double, c1x: Double, c1y: Double, c2x: Double, c2y: Double) { cubicTo(c1x.toFloat(), c1y.toFloat(), c2x.toFloat(), c2y.toFloat(), x.toFloat(), y.toFloat()) }

/**
 * Narrows Double coordinates to the Float Offset that Compose brushes take.
 */
fun InkPoint.o() = Offset(x.toFloat(), y.toFloat())

/** Double-typed gradient stops and brush builders. */
fun recipeStop(loc: Double, c: Color) = loc.toFloat() to c
/**
 * The radius is kept positive, so a zero or negative r, for example from a collapsed pool, still
 * builds a brush.
 */
fun recipeRadial(stops: List<Pair<Float, Color>>, center: InkPoint, r: Double): Brush =
    Brush.radialGradient(*inkStops(stops), center = center.o(), radius = max(r.toFloat(), 0.001f))
/**
 * The gradient runs along x only, at y = 0; a linear gradient is constant across its axis, so
 * every row is shaded alike, which is how bodyShade uses it.
 */
fun recipeLinearX(stops: List<Pair<Float, Color>>, x0: Double, x1: Double): Brush =
    inkLinearStops(stops, Offset(x0.toFloat(), 0f), Offset(x1.toFloat(), 0f))
fun recipeLinear(stops: List<Pair<Float, Color>>, a: InkPoint, b: InkPoint): Brush =
    inkLinearStops(stops, a.o(), b.o())

/** Stroke helpers with Double widths. */
fun InkCtx.stk(path: Path, color: Color, w: Double, cap: StrokeCap = StrokeCap.Butt, join: StrokeJoin = StrokeJoin.Miter) =
    stroke(path, color, w.toFloat(), cap, join)
fun InkCtx.stk(path: Path, brush: Brush, w: Double, cap: StrokeCap = StrokeCap.Butt, join: StrokeJoin = StrokeJoin.Miter) =
    stroke(path, brush, w.toFloat(), cap, join)

/** Double-arg path builders. */
fun recipeRect(x: Double, y: Double, w: Double, h: Double) = inkRectPath(x.toFloat(), y.toFloat(), w.toFloat(), h.toFloat())
/**
 * x and y are the top-left corner, unlike rrect, which centres the shape on its point.
 */
fun recipeRoundRect(x: Double, y: Double, w: Double, h: Double, r: Double): Path =
    Path().apply { addRoundRect(RoundRect(Rect(x.toFloat(), y.toFloat(), (x + w).toFloat(), (y + h).toFloat()), CornerRadius(r.toFloat()))) }
/**
 * Builds a transformed copy and leaves p untouched: scale about the origin, then rotate by rot
 * radians (converted to degrees for Matrix), then translate, in that order because each post call
 * applies after the last. A point at (1, 0) with scale 1, rot PI/2 and translation (10, 5) ends at
 * (10, 6).
 */
fun recipeTransform(p: Path, scale: Double, rot: Double, tx: Double, ty: Double): Path =
    android.graphics.Path(p.asAndroidPath()).also { path ->
        Matrix().apply { setScale(scale.toFloat(), scale.toFloat()); postRotate((rot * 180 / Math.PI).toFloat()); postTranslate(tx.toFloat(), ty.toFloat()) }
            .let { path.transform(it) }
    }.asComposePath()

/** Paints a recipe scene: paper, table, fallen leaf, vessel and seal. */
class InkRecipePainter(val plan: InkRecipePlan) {

    // Seeded from plan.seed and never reseeded, so a second draw call on the same painter
    // continues the sequence rather than repeating it.
    internal val rng = InkRecipeRNG(plan.seed)
    // Scene width in units, recomputed by draw; the defaults only hold until then. padTop and
    // padBottom bound the visible vertical span, which is centred on y = 50 and can reach above 0
    // or below 100 on tall cards.
    internal var W = 100.0
    internal var padTop = 0.0
    internal var padBottom = 100.0
    // Fixed palette used across layers: ink for lines and shadows, paper ground, white highlights,
    // vermilion seal.
    internal val ink = InkRGB("2B2723")
    internal val paperRGB = InkRGB("F4EEDF")
    internal val white = InkRGB("FFFFFF")
    internal val vermilion = InkRGB("B8402F")
    // Side the props go on; set in draw and read through sideSign and by the seal, fallen leaf and
    // table washes.
    internal var propRight = true

    // Top edge of the table in scene units; the table fills from here down to padBottom + 2.
    private val tableY = 68.0
    internal val cx: Double get() = W / 2
    // Recomputed on every read; a plan with only TintOnly ingredients, or none, falls back to a
    // single green leaf, so washes and piles have something to draw.
    internal val visibleIngredients: List<InkRecipeIngredient> get() {
        val v = plan.ingredients.filter { it.shape != Shape.TintOnly }
        return v.ifEmpty { listOf(InkRecipeIngredient("青", InkRGB("86AC6E"), Shape.Leaf, 0.0)) }
    }
    // Prefers the first ingredient that is neither TintOnly nor Speck, then any non-TintOnly one,
    // then the liquid colour.
    internal val accent: InkRGB get() {
        val a = plan.ingredients.firstOrNull { it.shape != Shape.TintOnly && it.shape != Shape.Speck }
        if (a != null) return a.color
        val b = plan.ingredients.firstOrNull { it.shape != Shape.TintOnly }
        return b?.color ?: plan.liquid
    }

    fun draw(ctx: InkCtx, size: Size) {
        // Cards 2 px or smaller in either dimension draw nothing, which also keeps scale away from
        // zero.
        if (size.width <= 2f || size.height <= 2f) return
        // Maps the shorter side to 100 units: for a 300 × 200 px card, scale = 2, W = 150, padTop
        // = 0 and padBottom = 100; for 200 × 300 px, scale = 2, W = 100, the height spans 150
        // units, padTop = −25 and padBottom = 125.
        val scale = min(size.width, size.height) / 100.0
        W = (size.width / scale).toDouble()
        padTop = (100.0 - size.height / scale) / 2.0
        padBottom = padTop + size.height / scale
        // The scale comes before the translate, so the −padTop shift is in scene units and brings
        // y = padTop to the top edge.
        ctx.scale(scale.toFloat(), scale.toFloat())
        ctx.translate(0f, -padTop.toFloat())
        // The coin is flipped even for Steamer, which then overrides it, so the generator is at
        // the same position for later draws whatever the vessel.
        propRight = rng.chance(0.5)
        if (plan.vessel == Vessel.Steamer) propRight = true
        // Order sets stacking: each call paints over the ones before, and the seal comes last so
        // it sits above the vessel.
        background(ctx); paperGrain(ctx); table(ctx); fallenLeaf(ctx)
        vessel(ctx)
        sealStamp(ctx)
    }

    // MARK: - background

    /** Paper field with soft colour washes. */
    private fun background(ctx: InkCtx) {
        // Overshoots every edge by 2 units so no unpainted border shows.
        val field = recipeRect(-2.0, padTop - 2, W + 4, padBottom - padTop + 4)
        ctx.fill(field, paperRGB.color)

        // Pale highlight.
        ctx.fill(field, inkRadial(listOf(InkRGB("FCF9F0").c(0.95), InkRGB("FCF9F0").c(0.0)), InkPoint(cx, 46.0).o(), 64f))

        // The largest wash takes the accent colour; the second and third visible ingredients add
        // smaller washes upper right and lower left only when they exist.
        wash(ctx, InkPoint(cx - 3, 50.0), 42.0, 34.0, accent.mix(paperRGB, 0.20), 0.30)
        if (visibleIngredients.size > 1)
            wash(ctx, InkPoint(cx + 24, 36.0), 22.0, 17.0, visibleIngredients[1].color.mix(paperRGB, 0.30), 0.18)
        if (visibleIngredients.size > 2)
            wash(ctx, InkPoint(cx - 26, 70.0), 20.0, 13.0, visibleIngredients[2].color.mix(paperRGB, 0.30), 0.15)

        // Clear at the centre and darkening to 0.22 alpha toward the edge, with a radius of 0.8 ×
        // max(W, 100) so it widens with wide cards.
        ctx.fill(field, inkRadial(
            listOf(InkRGB("C9B791").c(0.0), InkRGB("C9B791").c(0.22)),
            InkPoint(cx, 50.0).o(), (max(W, 100.0) * 0.8).toFloat(), 50f))
    }

    /** Radial ink wash, squashed vertically to the ry/rx ratio. */
    internal fun wash(ctx: InkCtx, c: InkPoint, rx: Double, ry: Double, color: InkRGB, alpha: Double) {
        // blurSigma and blend live on ctx, not in the canvas save stack, so canvas.restore alone
        // would not undo a change to them; they are captured here and put back in finally along
        // with the transform.
        val blurSigma = ctx.blurSigma
        val blend = ctx.blend
        ctx.canvas.save()
        try {
            ctx.translate(c.x.toFloat(), c.y.toFloat())
            // A circle of radius rx drawn under this y-scale becomes an rx × ry ellipse: rx = 42
            // and ry = 34 squash y to about 0.81.
            ctx.scale(1f, (ry / rx).toFloat())
            // Alpha falls from the full value at the centre to 55% halfway out and to zero at the
            // rim, so the wash has no hard edge.
            val stops = listOf(
                recipeStop(0.0, color.c(alpha)), recipeStop(0.5, color.c(0.55 * alpha)),
                recipeStop(1.0, color.c(0.0)))
            ctx.fill(inkEllipsePath(0f, 0f, rx.toFloat(), rx.toFloat()),
                recipeRadial(stops, InkPoint(0.0, 0.0), rx))
        } finally {
            ctx.canvas.restore()
            ctx.blurSigma = blurSigma
            ctx.blend = blend
        }
    }

    /** Paper specks, soft spots and fibres. */
    private fun paperGrain(ctx: InkCtx) {
        // Seventy tiny square specks anywhere in the visible area, each with its own faint alpha.
        repeat(70) {
            val x = rng.r(0.0, W); val y = rng.r(padTop, padBottom)
            val sz = rng.r(0.25, 0.60)
            ctx.fill(recipeRect(x, y, sz, sz), ink.c(rng.r(0.03, 0.08)))
        }
        repeat(3) {
            // Three soft spots kept within 6% of the sides and in the upper band, no lower than y
            // = 34.
            val c = InkPoint(rng.r(0.06 * W, 0.94 * W), rng.r(padTop + 4, 34.0))
            val s = rng.r(0.5, 1.4)
            ctx.fill(ell(c, s, 0.8 * s, rng.r(0.0, 3.0)),
                ink.c(rng.r(0.05, 0.12)))
        }
        repeat(7) {
            // Seven short, nearly level fibres 2 to 5 units long, starting no lower than 0.7 ×
            // padBottom.
            val x0 = rng.r(0.0, W); val y0 = rng.r(padTop, padBottom * 0.7)
            val p = Path().apply {
                mv(x0, y0)
                ln(x0 + rng.r(2.0, 5.0), y0 + rng.r(-1.0, 1.0))
            }
            ctx.stk(p, ink.c(0.05), 0.25)
        }
    }

    // MARK: - table

    private val tableStyle: Int get() = ((plan.seed shr 9) % 3u).toInt()

    // Style comes from bits of the seed, not from rng, so choosing it costs no random draws; 0 is
    // ruled wood grain, 1 a plain dark top, any other value a cream wash with one grain stroke.
    private fun table(ctx: InkCtx) {
        val field = recipeRect(-2.0, tableY, W + 4, padBottom - tableY + 2)
        when (tableStyle) {
            0 -> {
                val mottle = InkRGB("D5C196")
                ctx.fill(field, inkLinear(listOf(mottle.c(0.34), mottle.c(0.2)),
                    Offset(0f, tableY.toFloat()), Offset(0f, padBottom.toFloat())))
                // Rows every 3.2 units; each line sits 2.2 below its row start, and the loop stops
                // once a row start reaches padBottom, so taller cards get more rows.
                var gy = 0.0
                while (tableY + gy * 3.2 < padBottom) {
                    val y = 2.2 + tableY + gy * 3.2
                    val line = Path().apply {
                        mv(0.0, y)
                        ln(W, y + 0.25)
                    }
                    ctx.stk(line, InkRGB("8F7A50").c(0.12), 0.3)
                    // Each row's fibres start at a random whole offset below 9 and step 14 to 26
                    // units, running up 3.2 units from the row line.
                    var x = rng.r(0.0, 9.0).toInt().toDouble()
                    while (x < W) {
                        val fiber = Path().apply {
                            mv(x, y - 3.2)
                            ln(x, y)
                        }
                        ctx.stk(fiber, InkRGB("8F7A50").c(0.08), 0.25)
                        x += rng.r(14.0, 26.0)
                    }
                    gy += 1.0
                }
                edgeLine(ctx, tableY, 0.22)
            }
            1 -> {
                ctx.fill(field, inkLinear(listOf(ink.c(0.09), ink.c(0.02)),
                    Offset(0f, tableY.toFloat()), Offset(0f, padBottom.toFloat())))
                edgeLine(ctx, tableY, 0.30)
                // Darker patch offset away from the prop side.
                wash(ctx, InkPoint(cx + (if (propRight) -14 else 14), tableY + 14), 38.0, 8.0, ink, 0.07)
            }
            else -> {
                val cream = InkRGB("E2C9A0")
                // The wash is at least 62 units in rx, or 62% of W on wider cards; W = 150 gives
                // 93.
                wash(ctx, InkPoint(cx, 82.0), max(W * 0.62, 62.0), 18.0, cream, 0.34)
                val grain = Path().apply {
                    // An 80-unit stroke centred on cx whose gradient is visible only in the
                    // middle, so both ends fade out.
                    mv(cx - 40.0, 78.5)
                    qd(cx + 40.0, 79.0, cx, 81.0)
                }
                ctx.stk(grain, inkLinear(listOf(
                    ink.c(0.0), ink.c(0.14), ink.c(0.0)),
                    Offset((cx - 40.0).toFloat(), 0f), Offset((cx + 40.0).toFloat(), 0f)), 0.4)
            }
        }
    }

    // Slightly bowed table edge: qd ends at (W, y + 0.6) with its control at (W / 2, y − 0.7); the
    // gradient holds alpha a from 22% to 78% across and fades to nothing at both ends.
    private fun edgeLine(ctx: InkCtx, y: Double, a: Double) {
        val horizonLine = Path().apply {
            mv(0.0, y)
            qd(W, y + 0.6, W * 0.5, y - 0.7)
        }
        ctx.stk(horizonLine, recipeLinear(listOf(
            recipeStop(0.0, ink.c(0.0)), recipeStop(0.22, ink.c(a)),
            recipeStop(0.78, ink.c(a)), recipeStop(1.0, ink.c(0.0))),
            InkPoint(0.0, y), InkPoint(W, y)), 0.55)
    }

    // MARK: - fallen leaf

    private fun fallenLeaf(ctx: InkCtx) {
        // Leaf kind comes from seed bits, like tableStyle, so it costs no random draws.
        val kind = ((plan.seed shr 13) % 3u).toInt()
        // Placed on the prop side, 15 units from centre plus up to 3 units of jitter, then turned
        // up to 0.7 radians either way.
        val x = cx + sideSign * 15.0 + rng.r(-3.0, 3.0)
        val y = 90.0
        val ang = rng.r(-0.7, 0.7)
        val blurSigma = ctx.blurSigma
        val blend = ctx.blend
        ctx.canvas.save()
        try {
            ctx.translate(x.toFloat(), y.toFloat()); ctx.rotateRadians(ang)
            // The shadow is drawn in the rotated leaf frame, so it turns with the leaf.
            val shadow = ell(InkPoint(0.0, 0.0), 6.0, 1.5)
            ctx.fill(shadow, ink.c(0.06))
            when (kind) {
                0 -> {
                    val leaf = Path().apply {
                        mv(0.0, 2.0); ln(0.0, 0.0)
                        // Fan-shaped blade notched at (0, −6.2), with a short stalk from (0, 2) to
                        // the origin.
                        qd(-6.4, -8.6, -3.4, -3.2); qd(0.0, -6.2, -3.6, -8.8)
                        qd(6.4, -8.6, 3.6, -8.8); qd(0.0, 0.0, 3.4, -3.2)
                    }
                    ctx.fill(leaf, InkRGB("E6C85A").c(0.92))
                    ctx.stk(leaf, InkRGB("8A6A2A").c(0.5), 0.3)
                    // Five veins 0.32 rad apart, centred on straight up (−PI/2 in y-down space),
                    // each 7 units long.
                    repeat(5) { i ->
                        val a2 = -PI / 2 + (i - 2) * 0.32
                        ctx.stk(Path().apply {
                            mv(0.0, 0.0); ln(cos(a2) * 7.0, sin(a2) * 7.0)
                        }, InkRGB("8A6A2A").c(0.28), 0.22)
                    }
                }
                1 -> {
                    val chestnut = Path().apply {
                        mv(0.0, 1.5)
                        // Pointed blade whose tip is at (0, −12.5); the midrib drawn below runs
                        // from 1.8 up to −11.
                        cv(0.0, -12.5, -9.5, -2.0, -7.5, -11.0)
                        cv(0.0, 1.5, 7.5, -11.0, 9.5, -2.0)
                    }
                    // This coin is drawn only for this kind, so later random values depend on
                    // which kind the seed picked.
                    ctx.fill(chestnut, (if (rng.chance(0.5)) InkRGB("D6A24C") else InkRGB("C98B5A")).c(0.9))
                    ctx.stk(chestnut, InkRGB("6E4A25").c(0.45), 0.3, join = StrokeJoin.Round)
                    ctx.stk(Path().apply { mv(0.0, 1.8); ln(0.0, -11.0) }, InkRGB("6E4A25").c(0.4), 0.3)
                    // Three vein pairs 3.2 units apart up the midrib, each pair reaching less far
                    // sideways than the one below.
                    repeat(3) { i ->
                        val vy = -3.0 - i * 3.2
                        ctx.stk(Path().apply {
                            mv(0.0, vy); ln(-4.2 + i * 0.9, vy - 2.2)
                            mv(0.0, vy); ln(4.2 - i * 0.9, vy - 2.2)
                        }, InkRGB("6E4A25").c(0.28), 0.22)
                    }
                }
                else -> {
                    val pine = Path().apply {
                        // Narrow blade: qd ends at (0, −13) and returns to the origin, bulging to
                        // ±2.2 since a quadratic reaches half its control offset of 4.4.
                        mv(0.0, 0.0); qd(0.0, -13.0, 4.4, -6.0); qd(0.0, 0.0, -4.4, -6.0)
                    }
                    ctx.fill(pine, InkRGB("8EB06C").c(0.9))
                    ctx.stk(pine, InkRGB("3D5A33").c(0.4), 0.3)
                    ctx.stk(Path().apply { mv(0.0, 0.0); ln(0.0, -12.0) }, InkRGB("3D5A33").c(0.35), 0.25)
                }
            }
        } finally {
            ctx.canvas.restore()
            ctx.blurSigma = blurSigma
            ctx.blend = blend
        }
    }

    // MARK: - seal

    private fun sealStamp(ctx: InkCtx) {
        // The seal goes on the side opposite the props, 14.5 units in from the edge: left when
        // propRight, right otherwise.
        val x = if (!propRight) W - 14.5 else 14.5
        val y = 91.0
        val blurSigma = ctx.blurSigma
        val blend = ctx.blend
        ctx.canvas.save()
        try {
            ctx.translate(x.toFloat(), y.toFloat()); ctx.rotateRadians(-0.05)
            // An 8.6-unit square centred on the origin; the inner border is inset 0.8 on each
            // side, hence 8.6 − 1.6 = 7.
            val s = 8.6
            val corner = -s / 2
            ctx.fill(recipeRoundRect(corner, corner, s, s, 1.5), vermilion.c(0.9))
            val inset = corner + 0.8
            ctx.stk(recipeRoundRect(inset, inset, 7.0, 7.0, 1.0), InkRGB("F7EBDD").c(0.5), 0.35)
            // Drawn with an Android Paint on the native canvas, which carries the same scaling, so
            // textSize 5.8 is in scene units.
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = Color(0.98f, 0.93f, 0.86f, 0.96f).toArgb()
            paint.textSize = 5.8f
            paint.typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD)
            paint.textAlign = Paint.Align.CENTER
            val bounds = android.graphics.Rect()
            val text = ChineseScript.display(plan.seal)
            // Bounds are measured from the baseline, so exactCenterY is negative for a glyph above
            // it; subtracting it puts the glyph's centre at about y = 0.1.
            paint.getTextBounds(text, 0, text.length, bounds)
            // Centre the glyph vertically on the stamp.
            ctx.canvas.nativeCanvas.drawText(text, 0f, (0.1 - bounds.exactCenterY()).toFloat(), paint)
        } finally {
            ctx.canvas.restore()
            ctx.blurSigma = blurSigma
            ctx.blend = blend
        }
    }

    // MARK: - geometry helpers

    internal fun ell(c: InkPoint, rx: Double, ry: Double, rot: Double = 0.0): Path =
        inkEllipsePath(c.x.toFloat(), c.y.toFloat(), rx.toFloat(), ry.toFloat(), rot.toFloat())

    // Built around the origin so the rotation turns it about its own centre, then moved to c; rot
    // is in radians.
    internal fun rrect(c: InkPoint, w: Double, h: Double, r: Double, rot: Double): Path =
        recipeTransform(recipeRoundRect(-w / 2, -h / 2, w, h, r), 1.0, rot, c.x, c.y)

    /** Closed smooth curve through points (Catmull-Rom converted). */
    internal fun closedSpline(pts: List<InkPoint>): Path {
        val p = Path()
        val n = pts.size
        // Two or fewer points return an empty path, since a closed curve needs at least three.
        if (n <= 2) return p
        p.mv(pts[0].x, pts[0].y)
        for (i in 0 until n) {
            // Indices wrap modulo n; adding n first keeps i − 1 non-negative at i = 0.
            val p0 = pts[(i - 1 + n) % n]
            val p1 = pts[i]
            val p2 = pts[(i + 1) % n]
            val p3 = pts[(i + 2) % n]
            // The Catmull-Rom tangent at each point is (next − previous) / 2; a third of that,
            // hence the division by 6, is the Bezier control offset that makes the segments meet
            // smoothly.
            p.cv(
                p2.x, p2.y,
                p1.x + (p2.x - p0.x) / 6, p1.y + (p2.y - p0.y) / 6,
                p2.x - (p3.x - p1.x) / 6, p2.y - (p3.y - p1.y) / 6)
        }
        p.close()
        return p
    }

    /** Jittered closed blob around a centre. */
    internal fun blob(c: InkPoint, rx: Double, ry: Double, jit: Double, n: Int = 11, rot: Double = 0.0): Path {
        val pts = ArrayList<InkPoint>()
        // Points sit evenly around the ellipse, starting at angle rot.
        for (i in 0 until n) {
            val a = rot + i.toDouble() / n * 2 * PI
            // Each point's radius factor is 1 + (f − 0.5) × 2 × jit; with jit = 0.3 and f = 0.75
            // that is 1.15.
            val rr = 1 + (rng.f() - 0.5) * jit * 2
            pts.add(InkPoint(c.x + cos(a) * rx * rr, c.y + sin(a) * ry * rr))
        }
        return closedSpline(pts)
    }

    /** Tapered leaf/petal around an origin pointing at angle. */
    internal fun leafShape(p: InkPoint, angle: Double, len: Double, wid: Double): Path {
        // The local leaf runs along +x from the origin to a tip at (len, 0); controls at (0.45
        // len, ∓wid) give a half-width of wid / 2, since a quadratic reaches half its control
        // offset. recipeTransform then turns it by angle and moves its base to p.
        val path = Path().apply {
            mv(0.0, 0.0)
            qd(len, 0.0, len * 0.45, -wid)
            qd(0.0, 0.0, len * 0.45, wid)
        }
        return recipeTransform(path, 1.0, angle, p.x, p.y)
    }

    /** Line-drawn detail over a wide, faint underlay stroke. */
    internal fun outline(ctx: InkCtx, p: Path, w: Double = 0.8, a: Double = 0.78) {
        // A faint underlay at 2.4 times the width and 7% of a goes down first, then the line
        // itself.
        ctx.stk(p, ink.c(0.07 * a), 2.4 * w,
            StrokeCap.Round, StrokeJoin.Round)
        val banding = p.getBounds()
        // The gradient runs across the path's bounds from top-left to bottom-right; with the
        // default a = 0.78 the alpha runs 0.45, 0.70, 0.84, and min keeps it at or below 1 for
        // larger a.
        ctx.stk(p, inkLinearStops(listOf(
            recipeStop(0.0, ink.c(0.58 * a)),
            recipeStop(0.55, ink.c(0.90 * a)),
            recipeStop(1.0, ink.c(min(1.08 * a, 1.0))),
        ), Offset(banding.left, banding.top), Offset(banding.right, banding.bottom)),
            w, StrokeCap.Round, StrokeJoin.Round)
    }

    /** Ingredient fill with a thin darker outline. */
    internal fun fillStroke(ctx: InkCtx, p: Path, fill: InkRGB, alpha: Double = 1.0,
                            edge: InkRGB? = null, edgeAlpha: Double = 0.5, w: Double = 0.3) {
        ctx.fill(p, fill.c(alpha))
        // Without an explicit edge colour, the outline is the fill mixed with ink at 0.55.
        ctx.stk(p, (edge ?: fill.mix(ink, 0.55)).c(edgeAlpha), w,
            StrokeCap.Round, StrokeJoin.Round)
    }

    /** A small contact shadow under an object. */
    internal fun groundShadow(ctx: InkCtx, x: Double, y: Double, rx: Double, ry: Double? = null, a: Double = 0.30) =
        wash(ctx, InkPoint(x, y), rx, ry ?: rx * 0.16, ink, a)

    // MARK: - plate family

    internal fun glazeColors(g: Glaze): Triple<InkRGB, InkRGB, InkRGB> = when (g) {
        // Each triple is light, mid and dark body tone, as bodyShade uses them; White and BlueBand
        // share one set.
        Glaze.White, Glaze.BlueBand -> Triple(InkRGB("FBF8EF"), InkRGB("EEE9DA"), InkRGB("CEC7B3"))
        Glaze.Celadon -> Triple(InkRGB("E4EEE2"), InkRGB("C9DCCB"), InkRGB("9DB8A6"))
        Glaze.Stoneware -> Triple(InkRGB("ECDFC6"), InkRGB("D8C5A1"), InkRGB("A99070"))
        Glaze.Black -> Triple(InkRGB("5B544C"), InkRGB("38332F"), InkRGB("1E1B18"))
        Glaze.Clay -> Triple(InkRGB("B08B66"), InkRGB("8E6A4A"), InkRGB("5F4630"))
    }

    // Horizontal cylinder shading from x0 to x1: dark at both edges, mid at 20% and 72%, lightest
    // at 40%, so the highlight sits left of centre.
    internal fun bodyShade(g: Glaze, x0: Double, x1: Double): Brush =
        recipeLinearX(listOf(
            recipeStop(0.0, glazeColors(g).third.color), recipeStop(0.2, glazeColors(g).second.color),
            recipeStop(0.4, glazeColors(g).first.color), recipeStop(0.72, glazeColors(g).second.color),
            recipeStop(1.0, glazeColors(g).third.color)), x0, x1)

    internal val bandColor: InkRGB get() = InkRGB("5E82A4")

    internal fun steam(ctx: InkCtx, x: Double, y: Double, h: Double, count: Int = 3, spread: Double = 7.0) {
        // Draws nothing and uses no random draws when plan.steam is false.
        if (!plan.steam) return
        for (i in 0 until count) {
            // Wisps are centred on x: count 3 with spread 7 gives offsets −7, 0 and 7, each
            // jittered by up to 1.
            val sx = x + (i - (count - 1) / 2.0) * spread + rng.r(-1.0, 1.0)
            // Sway alternates side by index, so neighbouring wisps curl opposite ways.
            val sway = (if (i % 2 == 0) 1.0 else -1.0) * rng.r(4.0, 7.0)
            val rise = h * rng.r(0.78, 1.0)
            val s = Path().apply {
                mv(sx, y)
                cv(sx + sway * 0.3, y - rise, sx - sway, y - rise * 0.35,
                    sx + sway, y - rise * 0.7)
            }
            // A soft 3-unit stroke under a 0.55-unit core, both transparent at the top of the
            // rise, faint at the base and densest 55% of the way down.
            ctx.stk(s, recipeLinear(listOf(
                recipeStop(0.0, ink.c(0.0)), recipeStop(0.55, ink.c(0.13)),
                recipeStop(1.0, ink.c(0.03))), InkPoint(sx, y - rise), InkPoint(sx, y)), 3.0,
                StrokeCap.Round)
            ctx.stk(s, recipeLinear(listOf(
                recipeStop(0.0, ink.c(0.0)), recipeStop(0.55, ink.c(0.22)),
                recipeStop(1.0, ink.c(0.05))), InkPoint(sx, y - rise), InkPoint(sx, y)), 0.55,
                StrokeCap.Round)
        }
    }

    // MARK: - ingredient piece catalog

    internal fun baseSize(s: Shape): Double = when (s) {
        // Nominal sizes in scene units before any scale factor; scatter varies them by ±15% and
        // sidePile multiplies them by 1.25 or 1.45.
        Shape.Dot -> 2.5
        Shape.Bean -> 3.0
        Shape.Grain -> 2.1
        Shape.Dice -> 3.6
        Shape.Slice -> 4.2
        Shape.Flower -> 5.8
        Shape.Lily -> 5.2
        Shape.Sprout -> 4.4
        Shape.Leaf -> 5.2
        Shape.Shred -> 4.4
        Shape.Chunk -> 5.4
        Shape.Wedge -> 4.8
        Shape.Pod -> 5.2
        Shape.Flake -> 5.4
        Shape.Almond -> 3.2
        Shape.Root -> 4.8
        Shape.Fungus -> 4.6
        Shape.Herb -> 4.6
        Shape.Egg -> 5.0
        Shape.Speck -> 1.0
        Shape.Bone -> 6.2
        // TintOnly gets 0 since it is never drawn as a piece.
        Shape.TintOnly -> 0.0
    }

    // Draws one piece of size s at p, turned by ang radians, from the ingredient colour plus a
    // lighter and a darker tone; only Speck, Flake, Fungus, Egg, Chunk and Bone use random draws.
    internal fun piece(ctx: InkCtx, g: InkRecipeIngredient, p: InkPoint, s: Double, ang: Double) {
        val a = g.color
        // hl and sh are the colour mixed halfway with white and with ink, for highlights and
        // outlines.
        val hl = a.mix(white, 0.5)
        val sh = a.mix(ink, 0.5)
        when (g.shape) {
            Shape.Dot -> {
                // Round body with a small highlight up and to the left, and a darker rim drawn
                // last.
                val b = ell(p, s * 0.5, s * 0.44, ang)
                ctx.fill(b, a.c(0.96))
                ctx.fill(ell(InkPoint(p.x - s * 0.12, p.y - s * 0.14), s * 0.20, s * 0.13, -0.4),
                    hl.c(0.60))
                ctx.stk(b, sh.c(0.6), 0.28)
            }
            Shape.Bean -> {
                val b = ell(p, s * 0.58, s * 0.34, ang)
                ctx.fill(b, a.c(0.96))
                // The highlight shifts back along the bean's axis and upward, so it follows the
                // rotation.
                ctx.fill(ell(InkPoint(p.x - cos(ang) * s * 0.12, p.y - sin(ang) * s * 0.12 - s * 0.08),
                    s * 0.26, s * 0.10, ang), hl.c(0.5))
                ctx.stk(b, sh.c(0.6), 0.28)
            }
            Shape.Grain -> {
                val b = ell(p, s * 0.5, s * 0.22, ang)
                ctx.fill(b, a.c(0.92))
                ctx.stk(b, sh.c(0.28), 0.2)
            }
            Shape.Dice -> {
                // Rounded cube 0.82 s tall with a lighter top band, outlined with round joins.
                val b = rrect(p, s, s * 0.82, s * 0.16, ang)
                ctx.fill(b, a.c(0.96))
                ctx.fill(rrect(InkPoint(p.x - s * 0.08, p.y - s * 0.10), s * 0.7, s * 0.40, s * 0.12, ang),
                    hl.c(0.5))
                ctx.stk(b, sh.c(0.55), 0.3, join = StrokeJoin.Round)
            }
            Shape.Slice -> {
                // Outer disc, lighter inner disc, rim, then a faint inner ring at about a third of
                // the radius.
                val b = ell(p, s * 0.62, s * 0.50, ang)
                ctx.fill(b, a.c(0.95))
                ctx.fill(ell(p, s * 0.42, s * 0.32, ang), hl.c(0.5))
                ctx.stk(b, sh.c(0.6), 0.3)
                ctx.stk(ell(p, s * 0.22, s * 0.16, ang), sh.c(0.22), 0.2)
            }
            Shape.Flower -> {
                // Six petals at 60° steps on an ellipse of 0.34 s by 0.28 s, each pointing outward
                // along its angle.
                repeat(6) { i ->
                    val ar = ang + i.toDouble() / 6 * 2 * PI
                    val pet = ell(InkPoint(p.x + cos(ar) * s * 0.34, p.y + sin(ar) * s * 0.28),
                        s * 0.26, s * 0.17, ar)
                    ctx.fill(pet, a.c(0.95))
                    ctx.stk(pet, sh.c(0.4), 0.22)
                }
                // The centre is drawn last, over the petals' inner ends.
                ctx.fill(ell(p, s * 0.16, s * 0.14, 0.0), a.mix(InkRGB("C97A1E"), 0.65).c(0.95))
            }
            Shape.Lily -> {
                // Four petals at right angles from leafShape, each 0.7 s long, with a small centre
                // on top.
                repeat(4) { i ->
                    val petal = leafShape(p, ang + i.toDouble() / 4 * 2 * PI, s * 0.7, s * 0.20)
                    ctx.fill(petal, a.c(0.97))
                    ctx.stk(petal, sh.c(0.4), 0.25)
                }
                ctx.fill(ell(p, s * 0.10, s * 0.09, 0.0), InkRGB("E4C26A").c(0.9))
            }
            Shape.Leaf -> {
                // The blade is 1.05 s long with a midrib to 0.95 s, drawn before the outline so
                // the outline stays on top.
                val leaf = leafShape(p, ang, s * 1.05, s * 0.30)
                ctx.fill(leaf, a.c(0.95))
                ctx.stk(Path().apply {
                    mv(p.x, p.y); ln(p.x + cos(ang) * s * 0.95, p.y + sin(ang) * s * 0.95)
                }, sh.c(0.35), 0.2)
                ctx.stk(leaf, sh.c(0.5), 0.26)
            }
            Shape.Sprout -> {
                // The stem runs 0.5 s along ang; two leaves fan from its tip at ±0.6 rad.
                ctx.stk(Path().apply {
                    mv(p.x, p.y); ln(p.x + cos(ang) * s * 0.5, p.y + sin(ang) * s * 0.5)
                }, a.mix(white, 0.3).c(0.9), 0.5)
                val tip = InkPoint(p.x + cos(ang) * s * 0.5, p.y + sin(ang) * s * 0.5)
                val l1 = leafShape(tip, ang - 0.6, s * 0.55, s * 0.20)
                val l2 = leafShape(tip, ang + 0.6, s * 0.55, s * 0.20)
                ctx.fill(l1, a.c(0.95))
                ctx.fill(l2, a.c(0.95))
                ctx.stk(l1, sh.c(0.4), 0.2)
                ctx.stk(l2, sh.c(0.4), 0.2)
            }
            Shape.Flake -> {
                // Three overlapping blobs spaced 2.1 rad apart, about a third of a turn, each with
                // 8 points.
                repeat(3) { i ->
                    val ar = ang + i * 2.1
                    val f = blob(InkPoint(p.x + cos(ar) * s * 0.16, p.y + sin(ar) * s * 0.12),
                        s * 0.42, s * 0.30, 0.22, n = 8, rot = ar)
                    ctx.fill(f, a.c(0.88))
                    ctx.stk(f, sh.c(0.4), 0.22)
                }
            }
            Shape.Fungus -> {
                // Irregular cap of 9 jittered points with a lighter streak up-left, outlined in
                // plain ink rather than sh.
                val capPath = blob(p, s * 0.50, s * 0.36, 0.30, n = 9, rot = ang)
                ctx.fill(capPath, a.c(0.92))
                ctx.fill(ell(InkPoint(p.x - s * 0.10, p.y - s * 0.10), s * 0.22, s * 0.10, ang),
                    a.mix(white, 0.4).c(0.55))
                ctx.stk(capPath, ink.c(0.4), 0.22)
            }
            Shape.Herb -> {
                // Long rounded bar 1.25 s by 0.48 s with a centre line along its axis.
                val b = rrect(p, s * 1.25, s * 0.48, s * 0.22, ang)
                ctx.fill(b, a.c(0.96))
                ctx.stk(Path().apply {
                    mv(p.x - cos(ang) * s * 0.4, p.y - sin(ang) * s * 0.4)
                    ln(p.x + cos(ang) * s * 0.4, p.y + sin(ang) * s * 0.4)
                }, sh.c(0.3), 0.2)
                ctx.stk(b, sh.c(0.55), 0.28)
            }
            Shape.Egg -> {
                // An 8-point jittered blob, so its outline differs from call to call.
                val egg = blob(p, s * 0.52, s * 0.34, 0.30, n = 8, rot = ang)
                ctx.fill(egg, a.c(0.9))
                ctx.fill(ell(InkPoint(p.x - s * 0.10, p.y - s * 0.08), s * 0.25, s * 0.12, 0.0),
                    hl.c(0.5))
                ctx.stk(egg, sh.c(0.35), 0.25)
            }
            Shape.Speck -> {
                // Four tiny random ellipses within ±1.4 by ±1.0 of p; s is not used, so Speck
                // keeps the same size at any scale.
                repeat(4) {
                    ctx.fill(ell(InkPoint(p.x + rng.r(-1.4, 1.4), p.y + rng.r(-1.0, 1.0)),
                        rng.r(0.3, 0.52), rng.r(0.25, 0.4), rng.r(0.0, 3.0)),
                        a.c(0.9))
                }
            }
            Shape.Shred -> {
                // The control point sits perpendicular to the strand at half its half-length, so
                // each strand bows to one side.
                val dx = cos(ang) * s * 0.5
                val dy = sin(ang) * s * 0.5
                val strand = Path().apply {
                    mv(p.x - dx, p.y - dy)
                    qd(p.x + dx, p.y + dy, p.x - dy * 0.5, p.y + dx * 0.5)
                }
                // A wider dark stroke goes first and a narrower colour stroke over it, leaving a
                // thin dark edge on each side.
                ctx.stk(strand, sh.c(0.3), 1.25, StrokeCap.Round)
                ctx.stk(strand, a.c(0.96), 0.85, StrokeCap.Round)
            }
            Shape.Chunk, Shape.Bone -> {
                // Six points on an ellipse with radii jittered between 0.78 and 1.12, joined by
                // closedSpline into a lumpy piece.
                val pts = ArrayList<InkPoint>()
                for (i in 0 until 6) {
                    val ar = ang + i.toDouble() / 6 * 2 * PI
                    val rr = rng.r(0.78, 1.12)
                    pts.add(InkPoint(p.x + cos(ar) * s * 0.50 * rr, p.y + sin(ar) * s * 0.40 * rr))
                }
                val chunk = closedSpline(pts)
                ctx.fill(chunk, a.c(0.96))
                ctx.fill(ell(InkPoint(p.x - s * 0.10, p.y - s * 0.12), s * 0.26, s * 0.14, ang),
                    hl.c(0.45))
                ctx.stk(chunk, sh.c(0.65), 0.32, join = StrokeJoin.Round)
                // Bone adds a pale marrow spot 0.38 s along its angle.
                if (g.shape == Shape.Bone) {
                    val marrow = InkPoint(p.x + cos(ang) * s * 0.38, p.y + sin(ang) * s * 0.30)
                    ctx.fill(ell(marrow, s * 0.15, s * 0.12, 0.0), InkRGB("F6F0E2").c(0.95))
                    ctx.stk(ell(marrow, s * 0.15, s * 0.12, 0.0), sh.c(0.5), 0.22)
                }
            }
            Shape.Wedge -> {
                val wedge = Path().apply {
                    // Built in local coordinates and placed with recipeTransform, unlike the
                    // ellipse shapes, which take the angle directly.
                    mv(-s * 0.5, 0.0); qd(s * 0.5, 0.0, 0.0, s * 0.78)
                    qd(-s * 0.5, 0.0, 0.0, s * 0.12)
                }
                val w = recipeTransform(wedge, 1.0, ang, p.x, p.y)
                ctx.fill(w, a.c(0.95))
                ctx.stk(w, sh.c(0.6), 0.3, join = StrokeJoin.Round)
            }
            Shape.Pod -> {
                val w = s * 1.15
                val pod = Path().apply {
                    // An open arc drawn only as three stacked strokes: dark at 1.9, colour at
                    // 1.35, highlight at 0.4.
                    mv(-w / 2, 0.3); qd(w / 2, -0.3, 0.0, -s * 0.32)
                }
                val pp = recipeTransform(pod, 1.0, ang, p.x, p.y)
                ctx.stk(pp, sh.c(0.55), 1.9, StrokeCap.Round)
                ctx.stk(pp, a.c(0.97), 1.35, StrokeCap.Round)
                ctx.stk(pp, hl.c(0.5), 0.4, StrokeCap.Round)
            }
            Shape.Almond -> {
                val almond = Path().apply {
                    // Lens shape: both arcs share the end points ±s / 2 on the axis and bulge to
                    // ±s / 4.
                    mv(-s * 0.5, 0.0); qd(s * 0.5, 0.0, 0.0, -s * 0.5)
                    qd(-s * 0.5, 0.0, 0.0, s * 0.5)
                }
                val aa = recipeTransform(almond, 1.0, ang, p.x, p.y)
                ctx.fill(aa, a.c(0.96))
                ctx.stk(aa, sh.c(0.55), 0.26)
            }
            Shape.Root -> {
                val ginseng = ell(p, s * 0.55, s * 0.46, ang)
                ctx.fill(ginseng, a.c(0.96))
                ctx.stk(ginseng, sh.c(0.6), 0.3)
                // Five paper-coloured dots on a small ring, plus one at the centre.
                repeat(5) { i ->
                    val ar = ang + i.toDouble() / 5 * 2 * PI
                    ctx.fill(ell(InkPoint(p.x + cos(ar) * s * 0.22, p.y + sin(ar) * s * 0.18),
                        s * 0.08, s * 0.07, 0.0), paperRGB.c(0.92))
                }
                ctx.fill(ell(p, s * 0.05, s * 0.045, 0.0), paperRGB.c(0.9))
            }
            // TintOnly draws nothing; visibleIngredients already filters it out.
            Shape.TintOnly -> return
        }
    }

    // MARK: - pools, scatter, liquid surface

    /** Scatters spaced pieces inside the pool ellipse, drawn back to front. */
    internal fun scatter(ctx: InkCtx, pool: InkRecipePool, n: Int, scale: Double = 1.0,
                         region: Double = 0.84, lift: Double = 0.0, center: InkPoint? = null,
                         only: List<InkRecipeIngredient>? = null) {
        // only overrides the ingredient list; the default is visibleIngredients.
        val src = only ?: visibleIngredients
        // Zero requested pieces or an empty list draw nothing and use no random draws.
        if (src.isEmpty() || n <= 0) return
        val centerPoint = center ?: pool.c
        val placed = ArrayList<InkRecipePlaced>()
        // Earlier ingredients are picked more often.
        val bias = listOf(5, 3, 2, 2)
        // Each index appears by its weight: 5, 3, 2, then 2 for every later one. With three
        // ingredients the list holds 10 entries, so they are picked about 50%, 30% and 20% of the
        // time.
        val biased = ArrayList<Int>()
        for (i in src.indices) {
            val times = bias[min(i, 3)]
            repeat(times) { biased.add(i) }
        }

        var attempts = 0
        // At most 14 tries per requested piece, so a crowded pool can end with fewer than n
        // pieces.
        while (placed.size < n && attempts < n * 14) {
            attempts++
            val ang = rng.r(0.0, 2 * PI)
            // The square root of a uniform value spreads points evenly over the disc's area
            // instead of bunching them at the centre.
            val radius = sqrt(rng.f()) * region
            val gIdx = biased[rng.i(biased.size)]
            val g = src[gIdx]
            var s = baseSize(g.shape) * scale * rng.r(0.85, 1.15)
            var x = centerPoint.x + cos(ang) * radius * pool.rx
            var y = centerPoint.y + sin(ang) * radius * pool.ry
            // lift raises pieces near the centre into a mound: full lift at radius 0, three
            // quarters of it at 0.5, none at the rim.
            if (lift > 0) y -= (1 - radius * radius) * lift
            // Minimum spacing scales with the new piece's size but never drops below 1.2 units.
            val floor = max(s * 0.42, 1.2)
            var crowded = false
            for (q in placed) {
                // y differences count 1.5 times, matching the flattened ellipse so the spacing
                // looks even on screen.
                if (hypot(q.p.x - x, (q.p.y - y) * 1.5) < floor) {
                    // Spacing holds only for the first 8n attempts; later attempts place pieces
                    // even when they overlap, to fill the pool.
                    if (attempts < n * 8) { crowded = true; break }
                }
            }
            if (crowded) continue
            placed.add(InkRecipePlaced(InkPoint(x, y), g, rng.r(0.0, PI), s))
        }
        placed.sortBy { it.p.y } // back to front
        for (q in placed) piece(ctx, q.g, q.p, q.size, q.ang)
    }

    /** Blurred shadow shape around the pool; callers clip it to the surface. */
    internal fun poolShadow(l: InkCtx, pool: InkRecipePool, dy: Double, a: Double) {
        // Covers the pool's bounding box with 2 units to spare, plus an ellipse moved down by dy ×
        // ry, for example 3.4 units for ry = 10 and dy = 0.34.
        val shadow = recipeRect(pool.c.x - pool.rx - 2, pool.c.y - pool.ry - 2,
            pool.rx * 2 + 4, pool.ry * 2 + 4)
        shadow.addPath(ell(InkPoint(pool.c.x, pool.c.y + pool.ry * dy),
            pool.rx * 1.02, pool.ry, 0.0))
        l.fill(shadow, ink.c(a), true)
    }

    /** Flat liquid surface with rim shadow, optional rings, scattered pieces and a highlight. */
    internal fun liquidSurface(ctx: InkCtx, pool: InkRecipePool, color: InkRGB, n: Int,
                               scale: Double, rings: Boolean, toppingOnly: Boolean = false) {
        // The surface is filled first, and everything after it is drawn inside a clip to it, so
        // rim shadow, rings, pieces and highlight stay within the pool edge.
        val surface = ell(pool.c, pool.rx, pool.ry, 0.0)
        // The gradient centre is moved up and left, so the surface is lightest there and darker
        // toward the far rim.
        ctx.fill(surface, recipeRadial(listOf(
            recipeStop(0.0, color.mix(white, 0.30).color),
            recipeStop(0.55, color.color),
            recipeStop(1.0, color.mix(ink, 0.14).color)
        ), InkPoint(pool.c.x - pool.rx * 0.2, pool.c.y - pool.ry * 0.15),
            pool.rx * 1.05))

        val blurSigma = ctx.blurSigma
        val blend = ctx.blend
        ctx.canvas.save()
        try {
            ctx.clip(surface)
            poolShadow(ctx, pool, dy = 0.34, a = 0.14)
            // Edge ring.
            ctx.stk(surface, color.mix(ink, 0.45).c(0.38), 0.5)
            // Three small light rings with a sheen; drawn only when requested, so this flag shifts
            // all later random draws.
            if (rings) {
                repeat(3) {
                    val rc = InkPoint(pool.c.x + rng.r(-0.55, 0.55) * pool.rx,
                        pool.c.y + rng.r(-0.3, 0.45) * pool.ry)
                    val rrx = rng.r(0.05, 0.10) * pool.rx
                    ctx.stk(ell(rc, rrx, rrx * 0.55, 0.0), InkRGB("FFF6D8").c(0.55), 0.35)
                    ctx.fill(ell(InkPoint(rc.x - rrx * 0.2, rc.y - rrx * 0.12), rrx * 0.35, rrx * 0.2, 0.0),
                        white.c(0.28))
                }
            }
            // Pieces stay within 80% of the pool radius, clear of the rim.
            scatter(ctx, pool, n, scale = scale, region = 0.80)
            // The final highlight goes over the pieces.
            ctx.fill(ell(
                InkPoint(pool.c.x - pool.rx * 0.38, pool.c.y - pool.ry * 0.28),
                pool.rx * 0.26, pool.ry * 0.12, -0.1),
                white.c(0.34))
        } finally {
            ctx.canvas.restore()
            ctx.blurSigma = blurSigma
            ctx.blend = blend
        }
    }

    /** Porridge surface: banded when thick, flecked otherwise, with a garnish pile. */
    internal fun porridgeSurface(ctx: InkCtx, pool: InkRecipePool, color: InkRGB, thick: Boolean) {
        // Same clipping as liquidSurface, but the texture depends on thick, and the rim stroke is
        // drawn at the end.
        val surface = ell(pool.c, pool.rx, pool.ry, 0.0)
        ctx.fill(surface, recipeRadial(listOf(
            recipeStop(0.0, color.mix(white, 0.28).color),
            recipeStop(0.6, color.color),
            recipeStop(1.0, color.mix(ink, 0.10).color)
        ), InkPoint(pool.c.x - pool.rx * 0.15, pool.c.y - pool.ry * 0.1),
            pool.rx))

        val blurSigma = ctx.blurSigma
        val blend = ctx.blend
        ctx.canvas.save()
        try {
            ctx.clip(surface)
            poolShadow(ctx, pool, dy = 0.30, a = 0.13)
            // Thick porridge gets three shallow bands at −0.42, 0 and +0.42 of ry from the centre.
            if (thick) {
                repeat(3) { i ->
                    val band = Path().apply {
                        val y = pool.c.y + (i - 1.0) * pool.ry * 0.42
                        mv(pool.c.x - pool.rx * 0.60, y)
                        qd(pool.c.x + pool.rx * 0.60, y + 0.3,
                            pool.c.x, y - pool.ry * 0.25)
                    }
                    ctx.stk(band, color.mix(ink, 0.30).c(0.18), 0.4)
                }
            } else {
                // Otherwise 26 flecks spread evenly within 88% of the radius: about 40% darker and
                // faint, the rest pale.
                repeat(26) {
                    val ar = rng.r(0.0, 2 * PI)
                    val rr = sqrt(rng.f()) * 0.88
                    val sc = InkPoint(pool.c.x + cos(ar) * rr * pool.rx,
                        pool.c.y + sin(ar) * rr * pool.ry)
                    val petal = rng.chance(0.4)
                    ctx.fill(ell(sc, rng.r(0.5, 0.9), rng.r(0.22, 0.4), rng.r(0.0, 3.0)),
                        (if (petal) color.mix(ink, 0.25) else color.mix(white, 0.65))
                            .c(if (petal) 0.22 else 0.55))
                }
            }
            // Garnish zone.
            val garnish = InkRecipePool(InkPoint(pool.c.x + pool.rx * 0.14,
                pool.c.y - pool.ry * 0.05), pool.rx * 0.50, pool.ry * 0.62)
            // The garnish zone is smaller and right of centre, and lift mounds its pieces up.
            scatter(ctx, garnish, 11, scale = 0.92, region = 0.9, lift = 0.9, center = garnish.c)
            ctx.fill(ell(InkPoint(pool.c.x - pool.rx * 0.5, pool.c.y - pool.ry * 0.3),
                pool.rx * 0.20, pool.ry * 0.10, -0.1), white.c(0.30))
            // The rim is stroked last, over any garnish that reaches the edge.
            ctx.stk(surface, color.mix(ink, 0.45).c(0.30), 0.45)
        } finally {
            ctx.canvas.restore()
            ctx.blurSigma = blurSigma
            ctx.blend = blend
        }
    }

    // MARK: - vessels

    /** Slightly larger props on wide cards. */
    internal val wideBoost: Double get() = if (W > 130) 1.14 else 1.0

    // Flat and cake-style vessels are largest, bowls next, all others 1.04, each times wideBoost;
    // a Plate on a card with W > 130 gets 1.16 × 1.14 ≈ 1.32.
    internal val groupScale: Double get() {
        val base = when (plan.vessel) {
            Vessel.Plate, Vessel.Dish, Vessel.CakeDisc, Vessel.CakeBlock, Vessel.Dumpling -> 1.16 * wideBoost
            Vessel.Bowl, Vessel.RiceBowl, Vessel.Basin, Vessel.Casserole -> 1.10 * wideBoost
            else -> 1.04 * wideBoost
        }
        return base
    }

    // +1 for the right, −1 for the left, used to mirror prop positions.
    internal val sideSign: Double get() = if (propRight) 1.0 else -1.0

    // Scales the whole vessel group about (cx, 78): translate there, scale, translate back, so
    // that point stays fixed; with s = 1.16, a point 10 units right of cx lands 11.6 units right.
    private fun vessel(ctx: InkCtx) {
        val s = groupScale
        val anchorX = cx; val anchorY = 78.0
        val blurSigma = ctx.blurSigma
        val blend = ctx.blend
        ctx.canvas.save()
        try {
            ctx.translate(anchorX.toFloat(), anchorY.toFloat())
            ctx.scale(s.toFloat(), s.toFloat())
            ctx.translate((-anchorX).toFloat(), (-anchorY).toFloat())
            drawVessel(ctx)
        } finally {
            ctx.canvas.restore()
            ctx.blurSigma = blurSigma
            ctx.blend = blend
        }
    }

    // Picks the scene for plan.vessel; Plate and Dish share plateScene, told apart by its flag.
    private fun drawVessel(ctx: InkCtx) {
        when (plan.vessel) {
            Vessel.Plate -> plateScene(ctx, false)
            Vessel.Dish -> plateScene(ctx, true)
            Vessel.CakeDisc -> cakeDiscScene(ctx)
            Vessel.CakeBlock -> cakeBlockScene(ctx)
            Vessel.Dumpling -> dumplingScene(ctx)
            Vessel.Bowl -> bowlScene(ctx)
            Vessel.RiceBowl -> riceScene(ctx)
            Vessel.Basin -> basinScene(ctx)
            Vessel.Casserole -> casseroleScene(ctx)
            Vessel.Zhong -> zhongScene(ctx)
            Vessel.Teacup -> teacupScene(ctx)
            Vessel.Glass -> glassScene(ctx)
            Vessel.Jar -> jarScene(ctx)
            Vessel.Steamer -> steamerScene(ctx)
        }
    }

    /** Ingredients piled beside the vessel. */
    internal fun sidePile(ctx: InkCtx, y: Double = 80.0) {
        // Pile centre offset from cx: W / 2 − 13, divided by groupScale so that when drawn inside
        // vessel's scaling it lands about 13 units from the card edge, capped at 35 before
        // scaling; W = 100 with groupScale 1.1 gives 33.6.
        val inner = cx + sideSign * min((W * 0.5 - 13) / groupScale, 35.0)
        data class Spec(val g: InkRecipeIngredient, val n: Int, val scale: Double)
        val pile = ArrayList<InkRecipePlaced>()
        // Up to three ingredients: the first gets 5 pieces at 1.45 times base size, the next two 3
        // pieces at 1.25 times.
        val items = visibleIngredients.take(3).mapIndexed { index, item ->
            Spec(item, if (index == 0) 5 else 3, if (index == 0) 1.45 else 1.25)
        }
        for ((index, item) in items.withIndex()) {
            for (i in 0 until item.n) {
                // Pieces spread ±7 units across and ±2.6 down; each later ingredient shifts 1.5
                // units outward and 1.2 lower.
                val point = InkPoint(
                    rng.r(-7.0, 7.0) + inner + 1.5 * index * sideSign,
                    y + rng.r(-2.6, 2.6) + index * 1.2,
                )
                pile.add(InkRecipePlaced(point, item.g, rng.r(0.0, PI), baseSize(item.g.shape) * item.scale))
            }
        }
        // Sorted by y, so nearer pieces and their shadows paint over farther ones.
        pile.sortBy { it.p.y }
        for (item in pile) {
            // Contact shadow.
            ctx.fill(ell(InkPoint(item.p.x + 0.6, item.p.y + item.size * 0.32), item.size * 0.5, item.size * 0.13, 0.0),
                ink.c(0.12))
            piece(ctx, item.g, item.p, item.size, item.ang)
        }
    }
}
