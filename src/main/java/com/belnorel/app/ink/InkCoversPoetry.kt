/*
 * Renders a painted-ink artwork for a poetry kind into a bitmap canvas and supplies the drawing
 * helpers that painters compose scenes from: paper ground and grain, ridges, water, moons and
 * suns, birds and boats, plants, rocks, roofs, timber and walls. InkPoetryArtView scales the
 * context so the kind's design width fills the canvas, then hands control to
 * InkPoetryPainter.draw, which works in design units. Every helper paints straight onto the
 * InkContext it receives, so call order is paint order: a later call covers an earlier one. The
 * helpers share the file-level pen `p` and colour `ink`. Jitter comes from `rd`, keyed by a loop
 * index and a seed offset. `soft` routes drawing through a blurred layer for glows, mist and
 * shadows.
 */
package com.belnorel.app.ink

import android.graphics.Paint
import android.graphics.Path
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** Draws the artwork of a poetry kind, scaled from its design width to the canvas width. */
@Composable
fun InkPoetryArtView(kind: InkPoetryKind, modifier: Modifier = Modifier) {
    // The lambda is rebuilt only when `kind` changes; width and height arrive on every call, so a
    // resize needs no new lambda.
    val draw =
        remember(kind) {
            // The label lets the size guard below leave the lambda without drawing when either
            // side is one pixel or less.
            draw@{ ctx: InkContext, w: Double, h: Double ->
                if (w <= 1.0 || h <= 1.0) return@draw
                // All painter coordinates are authored against this width, not against the canvas.
                val designWidth = kind.designWidth
                // Scale is canvas width over design width, e.g. 1080 / 360 = 3.
                val s = w / designWidth
                // Scaling must happen before the painter runs, so every later coordinate and
                // stroke width is in design units.
                ctx.scaleBy(s, s)
                // Height is divided by the same scale, so the painter sees the visible height in
                // design units: a 1920-pixel canvas at scale 3 becomes 640.
                InkPoetryPainter.draw(kind, ctx, designWidth, h / s)
            }
        }
    // `kind` is passed alongside the lambda as well as captured inside it.
    InkBitmapCanvas(kind, modifier, draw)
}

/**
 * Shared pen alias; every brush, circle, ellipse and leaf shape in this file goes through it.
 */
internal val p = InkPen
/**
 * Default stroke colour for lines, outlines and hatches throughout the helpers.
 */
internal val ink = InkRGB("2B2723")
/**
 * Used only by `seal`.
 */
private val vermilion = InkRGB("C2452F")

// Maple leaf outline: (angle in degrees, radius factor) for each point.
private val mapleSpec =
    listOf(
        -100.0 to 0.62,
        -75.0 to 0.34,
        -50.0 to 0.88,
        -25.0 to 0.4,
        0.0 to 1.0,
        25.0 to 0.4,
        50.0 to 0.88,
        75.0 to 0.34,
        100.0 to 0.62,
        180.0 to 0.16,
    )

/**
 * Taking Number lets callers mix Int and Double literals, such as pt(0, y0).
 */
internal fun pt(x: Number, y: Number): InkPoint = InkPoint(x.toDouble(), y.toDouble())
/**
 * Number-typed wrapper over InkPath.rect, converting each value to Double.
 */
internal fun rect(x: Number, y: Number, w: Number, h: Number): Path = InkPath.rect(x.toDouble(), y.toDouble(), w.toDouble(), h.toDouble())

/** Deterministic jitter */
internal fun rd(
    i: Int,
    s: Int,
): Double = InkPen.fixed(i, s)

/**
 * Linear interpolation: t = 0 gives a and t = 1 gives b. With a = (0, 0), b = (10, 20) and t =
 * 0.25, the result is (2.5, 5). Values outside 0..1 extrapolate.
 */
internal fun lerp(
    a: InkPoint,
    b: InkPoint,
    t: Double,
): InkPoint = InkPoint(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t)

/**
 * Argument order differs from Path.cubicTo: the end point comes first, then both control points,
 * and everything is narrowed to Float.
 */
internal fun Path.cv(
    to: InkPoint,
    c1: InkPoint,
    c2: InkPoint,
) = cubicTo(c1.x.toFloat(), c1.y.toFloat(), c2.x.toFloat(), c2.y.toFloat(), to.x.toFloat(), to.y.toFloat())

/** Draw into an offscreen buffer that is blurred: how moon light, fog and water glow are made. */
internal fun soft(
    ctx: InkContext,
    r: Double,
    body: (InkContext) -> Unit,
) {
    // Blur is set on the layer before `body` runs, so everything the body fills into `l` is
    // blurred together.
    ctx.drawLayer { l ->
        l.addBlur(r)
        // The body must draw into `l`, not the outer context, or its shapes escape the blur.
        body(l)
    }
}

/**
 * Builds a closed polygon. An empty list returns an empty Path, and one point gives a bare move.
 * The local `p` shadows the file-level pen inside this function.
 */
internal fun poly(pts: List<InkPoint>): Path {
    val p = Path()
    // Leaves early on an empty list, before any move is added.
    val first = pts.firstOrNull() ?: return p
    // Starts at the first point; the loop then draws lines to the rest, and `close` joins the last
    // point back to it.
    p.mv(first)
    for (i in 1 until pts.size) p.ln(pts[i])
    p.close()
    return p
}

/**
 * Vertical gradient between y0 and y1 whose colour stops are spaced evenly; each stop pairs a
 * colour with its alpha.
 */
internal fun fillV(
    ctx: InkContext,
    path: Path,
    stops: List<Pair<InkRGB, Double>>,
    y0: Double,
    y1: Double,
) = ctx.fillLinearGradient(
    path,
    stops.map { (rgb, a) -> rgb.c(a) },
    pt(0, y0),
    pt(0, y1),
    if (stops.size > 1) {
        // Even positions: with 3 stops, i / 2 gives 0, 0.5 and 1; with 4 stops it gives 0, 1/3,
        // 2/3 and 1.
        List(stops.size) {
            it.toFloat() / (stops.size - 1)
        }
    } else {
        // A single stop gets the one position 0.
        listOf(0f)
    },
)

/**
 * Two-stop horizontal gradient from x0 to x1; no positions are passed, so fillLinearGradient uses
 * its own default spacing.
 */
internal fun fillH(
    ctx: InkContext,
    path: Path,
    a: InkRGB,
    aa: Double,
    b: InkRGB,
    ba: Double,
    x0: Double,
    x1: Double,
) = ctx.fillLinearGradient(
    path,
    listOf(a.c(aa), b.c(ba)),
    pt(x0, 0),
    pt(x1, 0),
)

/**
 * A straight two-point brush stroke; w0 and w1 are handed to the pen as its two width arguments,
 * and alpha is folded into the colour.
 */
internal fun line(
    ctx: InkContext,
    a: InkPoint,
    b: InkPoint,
    w0: Double = 0.8,
    w1: Double = 0.5,
    color: InkRGB = ink,
    alpha: Double = 0.5,
) = p.brush(ctx, listOf(a, b), w0, w1, color.c(alpha))

// ──────────────────────────────────────────────────────────────────────────────
// Atmosphere: paper ground, wash splotches, grain, mist.
internal fun paper(
    ctx: InkContext,
    w: Double,
    h: Double,
    top: InkRGB,
    bottom: InkRGB,
    seed: Int,
) {
    // The rectangle runs to h + 1, so the ground overruns the bottom edge by one unit when h is
    // fractional.
    val full = rect(0, 0, w, h + 1)
    // Plain two-colour top-to-bottom ground, both stops fully opaque.
    fillV(ctx, full, listOf(top to 1.0, bottom to 1.0), 0.0, h)
    // Faint ivory paste splotches give the ground depth.
    val splotch = top.mix(bottom, 0.5).mix(InkRGB("CDBB98"), 0.25)
    // All four splotches share one blurred layer of radius 16. Seed offsets +1 to +5 give x, y,
    // both radii and rotation separate jitter sequences.
    soft(ctx, 16.0) { l ->
        for (i in 0 until 4) {
            // Centres are the jitter times the canvas size, so the splotches follow the canvas
            // dimensions.
            val cx = rd(i, seed + 1) * w
            val cy = rd(i, seed + 2) * h
            // Radius as a fraction of width: for w = 360 and a jitter of 0.5, rx = 360 × (0.14 +
            // 0.08) = 79.2.
            val rx = w * (0.14 + rd(i, seed + 3) * 0.16)
            val ry = h * (0.1 + rd(i, seed + 4) * 0.12)
            // Rotation is the jitter minus 0.5, centred on zero, so splotches tilt both ways.
            l.fill(p.ellipse(pt(cx, cy), rx, ry, rd(i, seed + 5) - 0.5), splotch.c(0.2))
        }
    }
}

/**
 * Grain and flecks use fixed seed offsets 26 to 33 rather than a scene seed, so their placement
 * depends only on index and size.
 */
internal fun grain(
    ctx: InkContext,
    w: Double,
    h: Double,
    c: InkRGB = ink,
    strength: Double = 1.0,
) {
    // Mark counts scale with area. For 360 × 640 = 230400, there are 1536 grains and 64 flecks; a
    // zero width or height gives none.
    val area = w * h
    // Fine paper grain.
    repeat((area / 150).toInt()) { i ->
        val x = rd(i, 26) * w
        val y = rd(i, 27) * h
        val s = 0.45 + rd(i, 28) * 0.8
        // Each grain is a tiny square whose alpha is multiplied by `strength`, so 0 hides the
        // grain and 2 doubles it.
        ctx.fill(rect(x, y, s, s), c.c((0.03 + rd(i, 29) * 0.04) * strength))
    }
    // A few longer silk-fibre flecks.
    repeat((area / 3600).toInt()) { i ->
        val x = rd(i, 30) * w
        val y = rd(i, 31) * h
        val len = 5 + rd(i, 32) * 9
        // Fleck length is 5 plus up to 9 times the jitter. The end point drifts vertically by the
        // jitter minus 0.5, times 4.
        line(ctx, pt(x, y), pt(x + len, y + (rd(i, 33) - 0.5) * 4), 0.4, 0.3, c, 0.05 * strength)
    }
}

/** Horizontal mist band, densest in the middle, fading out at top and bottom. */
internal fun mistBand(
    ctx: InkContext,
    w: Double,
    y: Double,
    height: Double,
    color: InkRGB,
    alpha: Double,
) {
    // Three stops with default positions put `alpha` in the middle and zero at both edges. The
    // rectangle spans x from −2 to w + 2, so the band reaches past both sides.
    ctx.fillLinearGradient(
        rect(-2, y, w + 4, height),
        listOf(color.c(0.0), color.c(alpha), color.c(0.0)),
        pt(0, y),
        pt(0, y + height),
    )
}

// ──────────────────────────────────────────────────────────────────────────────
// Landforms.
private fun ridgePath(
    r: PoemRidge,
    w: Double,
): Path {
    // Builds a filled ridge silhouette by sampling the ridge height every 3 units from x = −6 to w
    // + 6, then dropping to base + 1 at both ends and closing. For w = 360 that is 125 samples.
    val p = Path()
    p.mv(pt(-6, r.base + 1))
    var x = -6.0
    while (x <= w + 6) {
        p.ln(pt(x, r.y(x)))
        x += 3.0
    }
    // Closing along base + 1 keeps the fill's lower edge one unit below the base line.
    p.ln(pt(w + 6, r.base + 1))
    p.close()
    return p
}

/** A mountain range: wash body, ink contour line, rock-fracture texture, mist at the base. */
internal fun mountain(
    ctx: InkContext,
    r: PoemRidge,
    w: Double,
    color: InkRGB,
    alpha: Double,
    mist: InkRGB,
    mistAlpha: Double = 0.6,
    texture: Int = 10,
    snow: Double = 0.0,
) {
    // Layer order: wash body, optional snow, crest line, hatches, then mist, so the mist softens
    // everything above it.
    val path = ridgePath(r, w)
    // The wash runs from base − peak down to base: full `alpha`, then 42% of it, then transparent
    // at the base.
    fillV(ctx, path, listOf(color to alpha, color to alpha * 0.42, color to 0.0), r.base - r.peak, r.base)
    // Snow is drawn only for a positive amount and fades to transparent 55% of the peak height
    // below base − peak.
    if (snow > 0) {
        // Snow cap on the peaks, fading as it goes down.
        fillV(ctx, path, listOf(InkRGB("FFFFFF") to snow, InkRGB("FFFFFF") to 0.0), r.base - r.peak, r.peak * 0.55 + (r.base - r.peak))
    }
    // One contour line along the crest.
    val crest =
        Path().apply {
            // The crest starts at x = −4 and advances before each sample, so the final sample can
            // land up to 3 units past w + 4.
            var x = -4.0
            mv(pt(x, r.y(x)))
            while (x <= w + 4) {
                x += 3.0
                ln(pt(x, r.y(x)))
            }
        }
    // Crest alpha is (alpha + 0.4) × 0.1, e.g. alpha 0.34 gives 0.074.
    ctx.stroke(crest, ink.c((alpha + 0.4) * 0.1), lineWidth = 0.6, round = true)
    // Rock-fracture hatches.
    repeat(texture) { i ->
        val x = rd(i, r.seed * 7 + 40) * w
        // Hatches start 2 units under the crest at their x and reach up to 45% of the peak height
        // deeper.
        val y = r.y(x) + 2 + rd(i, r.seed * 7 + 41) * r.peak * 0.45
        val len = 3 + rd(i, r.seed * 7 + 42) * 5
        line(
            ctx,
            pt(x, y),
            pt(x + len * 0.4, y + len * 1.3),
            0.7,
            0.2,
            color.mix(ink, 0.5),
            0.08 * alpha + 0.1,
        )
    }
    // The mist band starts 55% of the peak height above the base and is one unit taller than that,
    // so it ends at base + 1, where the silhouette closes.
    mistBand(ctx, w, r.base - r.peak * 0.55, r.peak * 0.55 + 1, mist, mistAlpha)
}

/** A water band: vertical wash and broken horizontal ripple strokes. */
internal fun water(
    ctx: InkContext,
    w: Double,
    y0: Double,
    y1: Double,
    color: InkRGB,
    alpha: Double,
    seed: Int,
    ripples: Int,
    rippleColor: InkRGB = InkRGB("7C8A94"),
) {
    // Band height. The rectangle below adds one unit, and its gradient goes from transparent at y0
    // to `alpha`, then 70% of `alpha` at y1.
    val h = y1 - y0
    fillV(
        ctx,
        rect(-2, y0, w + 4, h + 1),
        listOf(color to 0.0, color to alpha, color to alpha * 0.7),
        y0,
        y1,
    )
    // One `depth` jitter drives both placement and length. Depth 0 sits 8% down the band with half
    // length; depth 0.5 sits 31% down at full length; depth 1 reaches the bottom at 1.5 times
    // length.
    repeat(ripples) { i ->
        val depth = rd(i, seed + 50)
        // Strokes may start up to 12 units left of zero, so ripples can run in from the left edge.
        val x = rd(i, seed + 51) * w - 12
        val len = (10 + rd(i, seed + 52) * 34) * (0.5 + depth)
        val a = 0.1 + rd(i, seed + 53) * 0.12
        // Ripples crowd towards the top and grow longer further down.
        val yy = y0 + h * (0.08 + 0.92 * depth * depth)
        // Each ripple is a three-point stroke whose middle point is nudged vertically by up to
        // ±0.4 units.
        p.brush(
            ctx,
            listOf(pt(x, yy), pt(x + len * 0.5, yy + (rd(i, seed + 54) - 0.5) * 0.8), pt(x + len, yy)),
            0.2,
            0.2,
            rippleColor.c(a),
            5.0,
        )
    }
}

/** Full moon: stacked glows, core disc, outline, craters. */
internal fun moon(
    ctx: InkContext,
    c: InkPoint,
    r: Double,
    color: InkRGB,
    halo: InkRGB,
    haloAlpha: Double,
) {
    // Both halos go down first, so the core disc, outline and craters paint over them. The outer
    // glow spans 2.3 r and the inner glow 1.45 r.
    soft(ctx, r * 0.55) { l -> l.fill(p.circle(c, r * 2.3), halo.c(haloAlpha)) }
    soft(ctx, r * 0.25) { l -> l.fill(p.circle(c, r * 1.45), halo.c(haloAlpha * 0.9)) }
    // Core disc at alpha 0.97.
    ctx.fill(p.circle(c, r), color.c(0.97))
    ctx.stroke(p.circle(c, r), ink.c(0.1), lineWidth = 0.6)
    // Crater offsets and sizes are multiples of r, so the markings scale with the moon. Each
    // crater mixes the disc colour halfway with a fixed tone, at alpha 0.12 to 0.16.
    ctx.fill(p.circle(pt(c.x - 0.28 * r, c.y - 0.18 * r), r * 0.22), color.mix(InkRGB("8E94A4"), 0.5).c(0.16))
    ctx.fill(p.circle(pt(c.x + 0.3 * r, c.y + 0.26 * r), r * 0.15), color.mix(InkRGB("8E94A4"), 0.5).c(0.14))
    ctx.fill(p.circle(pt(c.x + 0.05 * r, c.y - 0.42 * r), r * 0.1), color.mix(InkRGB("8E94A4"), 0.5).c(0.12))
}

/** A red sun: two soft glows, core disc and a faint upper-left highlight. */
internal fun sun(
    ctx: InkContext,
    c: InkPoint,
    r: Double,
    alpha: Double = 0.9,
) {
    // The same core colour fills the inner glow at alpha 0.22 and the disc at `alpha`.
    val core = InkRGB("E4573A")
    // Wide outer glow.
    soft(ctx, r * 0.6) { l -> l.fill(p.circle(c, r * 2.2), InkRGB("F0A060").c(0.3)) }
    // Inner red glow.
    soft(ctx, r * 0.3) { l -> l.fill(p.circle(c, r * 1.5), core.c(0.22)) }
    // Core disc.
    ctx.fill(p.circle(c, r), core.c(alpha))
    // Faint upper-left highlight.
    ctx.fill(p.circle(pt(c.x - r * 0.2, c.y - r * 0.25), r * 0.62), InkRGB("FFD9B5").c(0.18))
}

/** Crescent moon: a lit disc with the terminator wiped away. */
internal fun crescent(
    ctx: InkContext,
    c: InkPoint,
    r: Double,
    color: InkRGB,
    haloAlpha: Double,
) {
    // The halo is drawn on the main context before the layer, so the erasing fill below cannot
    // remove it.
    soft(ctx, r * 0.6) { l -> l.fill(p.circle(c, r * 2.2), color.c(haloAlpha)) }
    // DestinationOut clears the shadow circle out of the moon layer.
    ctx.drawLayer(true) { l ->
        l.fill(p.circle(c, r), color.c(0.97))
        // The blend mode switches only after the disc is filled, so the disc is drawn normally and
        // only the next fill erases. Under DestinationOut only the source alpha matters, which is
        // why plain black works.
        l.blendMode = InkBlendMode.DestinationOut
        // The cutting circle sits 0.5 r right and 0.22 r up with radius 0.86 r, leaving a lit
        // sliver on the left and lower side.
        l.fill(p.circle(pt(c.x + r * 0.5, c.y - r * 0.22), r * 0.86), Color.Black)
    }
}

// ──────────────────────────────────────────────────────────────────────────────
// Creatures and boats.
/** A distant bird: two strokes meeting in a V. */
internal fun bird(
    ctx: InkContext,
    c: InkPoint,
    s: Double,
    color: InkRGB = ink,
    alpha: Double = 0.6,
) {
    // Wingtips sit 0.15 s lower than the centre point where the strokes meet.
    val dip = s * 0.15
    // The width arguments mirror each other between the two strokes, so both carry 0.9 at the
    // shared centre point and 0.2 at the tips.
    p.brush(ctx, listOf(pt(c.x - s, c.y + dip), pt(c.x - s * 0.5, c.y - s * 0.38), pt(c.x, c.y)), 0.2, 0.9, color.c(alpha))
    p.brush(ctx, listOf(pt(c.x, c.y), pt(c.x + s * 0.5, c.y - s * 0.38), pt(c.x + s, c.y + dip)), 0.9, 0.2, color.c(alpha))
}

/** A wedge of birds. */
internal fun flock(
    ctx: InkContext,
    apex: InkPoint,
    count: Int,
    s: Double,
    color: InkRGB = ink,
    alpha: Double = 0.6,
) {
    // Index 0 sits at the apex. Odd indices go to one side and even ones to the other, row (i + 1)
    // / 2: i = 1 and 2 form row 1, i = 3 and 4 form row 2.
    repeat(count) { i ->
        val side = if (i % 2 == 0) 1.0 else -1.0
        // Each row moves down by 1.2 s and outward by 2.2 s. Both sides also shift left by 0.4 s
        // per row, and size drops 6% per row, so row 3 draws at 0.82 s.
        val row = ((i + 1) / 2).toDouble()
        bird(ctx, pt(apex.x - side * row * s * 2.2 - row * s * 0.4, apex.y + row * s * 1.2 + rd(i, 61) * s * 0.4), s * (1 - row * 0.06), color, alpha)
    }
}

/** A small boat: hull, boatman with hat, optional fishing line and lantern. */
internal fun boat(
    ctx: InkContext,
    at: InkPoint,
    s: Double,
    facing: Double = 1.0,
    color: InkRGB = ink,
    alpha: Double = 0.85,
    lantern: Boolean = false,
    hasLine: Boolean = true,
) {
    // `facing` multiplies every x offset, so −1 mirrors the whole boat about `at`. The blurred
    // shadow goes first, under the hull.
    soft(ctx, s * 0.12) { l ->
        l.fill(
            p.ellipse(pt(at.x, at.y + s * 0.12), s * 1.0, s * 0.1),
            color.c(0.2),
        )
    }
    // Hull outline
    val hull =
        Path().apply {
            // The hull starts at the stern tip, 1.0 s behind `at` and 0.16 s above it.
            mv(pt(at.x - facing * s * 1.0, at.y - s * 0.16))
            qd(pt(at.x + facing * s * 1.05, at.y - s * 0.22), pt(at.x, at.y + s * 0.44))
            qd(pt(at.x - facing * s * 1.0, at.y - s * 0.16), pt(at.x, at.y - s * 0.02))
        }
    // Hull fill comes before the boatman, so his body overlaps the hull.
    ctx.fill(hull, color.c(alpha))
    // Boatman: body, head and hat.
    ctx.fill(
        p.ellipse(pt(at.x + facing * s * 0.08, at.y - s * 0.42), s * 0.13, s * 0.27, facing * 0.08),
        color.mix(InkRGB("6C5F4A"), 0.35).c(0.92 * alpha),
    )
    // The head sits above the body ellipse at the same x, 0.74 s above `at`.
    ctx.fill(p.circle(pt(at.x + facing * s * 0.08, at.y - s * 0.74), s * 0.075), color.c(0.9 * alpha))
    // The hat is a closed quadratic cap from 0.24 s either side of the head, with its peak point
    // 1.08 s above `at`.
    ctx.fill(
        Path().apply {
            mv(pt(at.x + facing * s * 0.08 - s * 0.24, at.y - s * 0.72))
            qd(pt(at.x + facing * s * 0.08 + s * 0.24, at.y - s * 0.72), pt(at.x + facing * s * 0.08, at.y - s * 1.08))
            close()
        },
        color.mix(InkRGB("8A7A58"), 0.3).c(alpha),
    )
    // Fishing rod and line.
    if (hasLine) {
        // The rod starts at the boatman's x. Its tip is 0.95 s ahead and 1.12 s above `at`.
        val rodX = at.x + facing * s * 0.08
        val tipXY = pt(rodX + facing * s * 0.95, at.y - s * 1.12)
        p.brush(ctx, listOf(pt(rodX + facing * s * 0.05, at.y - s * 0.52), pt(rodX + facing * s * 0.5, at.y - s * 0.86), tipXY), 0.8, 0.2, color.c(alpha * 0.8))
        // The line hangs almost straight down from the tip to 0.04 s below `at`.
        line(ctx, tipXY, pt(tipXY.x + facing * s * 0.02, at.y + s * 0.04), 0.25, 0.2, color, 0.35)
    }
    // The lantern sits behind the boatman, 0.72 s toward the stern. Glow, then post, then lamp are
    // drawn in that order, so the lamp ends on top.
    if (lantern) {
        val lx = at.x - facing * s * 0.72
        val ly = at.y - s * 0.46
        soft(ctx, s * 0.25) { l -> l.fill(p.circle(pt(lx, ly), s * 0.65), InkRGB("F2B35E").c(0.45)) }
        line(ctx, pt(lx, at.y - s * 0.2), pt(lx, ly - s * 0.06), 0.5, 0.4, color, 0.7)
        ctx.fill(p.ellipse(pt(lx, ly), s * 0.07, s * 0.1), InkRGB("F6C97A").c(0.98))
    }
}

// ──────────────────────────────────────────────────────────────────────────────
// Vegetation.
private fun needleCluster(
    ctx: InkContext,
    c: InkPoint,
    r: Double,
    color: InkRGB,
    seed: Int,
) {
    // Shade under the bough reads as a soft green wash, not a hard disc.
    soft(ctx, 2.2) { l -> l.fill(p.ellipse(c, r * 1.05, r * 0.52), color.mix(InkRGB("9DB08B"), 0.35).c(0.38)) }
    // Radiating droplet needles, not a wheel of spokes.
    repeat(28) { i ->
        val ang = i.toDouble() / 27 * PI - PI + (rd(i, seed + 70) - 0.5) * 0.25
        // In the angle above, i / 27 × π − π sweeps from −π to 0: left through up to right, since
        // y grows downward. The jitter adds a tilt of up to ±0.125 rad. Length is 62% to 104% of
        // r.
        val len = r * (0.62 + rd(i, seed + 71) * 0.42)
        // Needles are flattened to 78% of their height, giving a wide cluster.
        val tip = pt(c.x + cos(ang) * len, c.y + sin(ang) * len * 0.78)
        // Every needle starts just below the centre and tapers from 1.1 to 0.15.
        p.brush(ctx, listOf(pt(c.x, c.y + r * 0.04), tip), 1.1, 0.15, color.c(0.78))
    }
    // A small dark tuft at the root ties the cluster to the branch.
    ctx.fill(p.ellipse(pt(c.x, c.y + r * 0.02), r * 0.36, r * 0.14), color.mix(ink, 0.5).c(0.55))
}

/** A pine: tapering trunk, forked branches, needle clusters. `scale` widens the clusters; 1 stands unchanged. */
internal fun pine(
    ctx: InkContext,
    base: InkPoint,
    height: Double,
    lean: Double,
    color: InkRGB,
    bark: InkRGB,
    seed: Int,
    clusters: Int = 4,
    scale: Double = 1.0,
) {
    // `lean` shifts the top sideways by lean × height; 0 gives an upright tree.
    val top = pt(base.x + lean * height, base.y - height)
    // Bowed trunk.
    val c1 = pt(base.x + lean * height * 0.2 - height * 0.04, base.y - height * 0.33)
    // The control points bow the trunk to opposite sides of the straight line, giving the curve.
    val c2 = pt(base.x + lean * height * 0.62 + height * 0.035, base.y - height * 0.68)
    // Trunk width tapers with height: for height 100, from 5.2 to 1.6.
    p.brush(ctx, listOf(base, c1, c2, top), height * 0.052, height * 0.016, bark.c(0.88), 0.1)
    // Bark texture strokes along the trunk.
    repeat(9) { i ->
        val t = 0.1 + rd(i, seed + 72) * 0.8
        // Bark strokes lie along the trunk line at fraction t, with ±1.5% of height sideways
        // jitter.
        val x = base.x + (top.x - base.x) * t + (rd(i, seed + 73) - 0.5) * height * 0.03
        // Each bark mark is a fixed 6 units long and does not scale with height.
        line(ctx, pt(x, base.y - t * height), pt(x + 1.2, base.y - t * height + 6), 0.7, 0.2, ink, 0.25)
    }
    // Side branches fork out with needle clusters at their tips.
    repeat(clusters) { i ->
        val frac = 0.42 + i * 0.5 / maxOf(clusters - 1, 1)
        // Branches alternate sides, starting left.
        val side = if (i % 2 == 0) -1.0 else 1.0
        val fork = pt(base.x + (top.x - base.x) * frac, base.y - frac * height)
        // Reach shrinks up the trunk: height 100 with 4 clusters gives 30 for the lowest and 21
        // for the top one, before `scale`.
        val reach = height * (0.3 - i * 0.12 / maxOf(clusters, 1)) * scale
        // The branch tip rises 18% of its reach above the fork.
        val tip = pt(fork.x + side * reach, fork.y - reach * 0.18)
        p.brush(ctx, listOf(fork, pt((fork.x + tip.x) / 2, fork.y - reach * 0.05), tip), height * 0.028, height * 0.008, bark.c(0.82))
        // Each cluster's seed is shifted by i × 5, so neighbouring clusters differ, and the
        // cluster sits slightly above the tip.
        needleCluster(ctx, pt(tip.x, tip.y - reach * 0.06), reach * 0.92, color, seed + i * 5)
    }
    // The crown cluster uses seed + 99 and radius 0.2 × height × scale.
    needleCluster(ctx, pt(top.x, top.y + height * 0.015), height * 0.2 * scale, color, seed + 99)
}

/** A rock with fracture lines, optional moss dots and snow cap. */
internal fun rock(
    ctx: InkContext,
    c: InkPoint,
    w: Double,
    h: Double,
    tone: InkRGB,
    seed: Int,
    moss: Boolean = true,
    snow: Boolean = false,
) {
    // Midpoint helper used to smooth the outline.
    fun mid(
        a: InkPoint,
        b: InkPoint,
    ) = pt((a.x + b.x) / 2, (a.y + b.y) / 2)
    // Eleven vertices around an ellipse form the rock.
    val n = 11
    val pts =
        (0 until n).map { i ->
            val t = i.toDouble() / n * 2 * PI
            // Lump scales each vertex radius; a jitter of 0.5 gives 0.95.
            val lump = 0.84 + rd(i, seed + 80) * 0.22
            val x = c.x + cos(t) * w * 0.5 * lump
            // Flatten the upper half a little.
            val dy = sin(t) * h * 0.5 * lump
            // Negative dy is the upper half on this y-down canvas; it is cut to 80%, flattening
            // the top.
            val y = c.y + if (dy < 0) dy * 0.8 else dy
            pt(x, y)
        }
    val body =
        Path().apply {
            // Starting at the midpoint between the last and first vertices makes the path begin on
            // a smooth part of the outline.
            mv(mid(pts[n - 1], pts[0]))
            // Each segment runs from one edge midpoint to the next, with the shared vertex as qd's
            // other point, so the outline has no corners; (i + 1) % n wraps back to the first
            // vertex.
            for (i in 0 until n) qd(mid(pts[i], pts[(i + 1) % n]), pts[i])
            close()
        }
    // Contact shadow on the ground.
    soft(ctx, 3.0) { l ->
        l.fill(
            p.ellipse(pt(c.x + w * 0.04, c.y + h * 0.46), w * 0.62, h * 0.12),
            ink.c(0.2),
        )
    }
    // Body: lit from the top, darker towards the ground.
    fillV(
        ctx,
        body,
        listOf(tone.mix(InkRGB("FFFFFF"), 0.25) to 0.92, tone to 0.92, tone.mix(ink, 0.45) to 0.95),
        c.y - h * 0.5,
        c.y + h * 0.5,
    )
    // The outline is stroked after the fill, so it stays visible over the gradient.
    ctx.stroke(body, ink.c(0.42), lineWidth = 0.9, round = true)
    // Fracture lines, the rock's character.
    repeat(9) { i ->
        val x = c.x - w * 0.34 + w * 0.68 * rd(i, seed + 81)
        val y = c.y - h * 0.3 + h * 0.6 * rd(i, seed + 82)
        val len = h * (0.18 + rd(i, seed + 83) * 0.22)
        p.brush(
            ctx,
            listOf(pt(x, y), pt(x + len * 0.25, y + len * 0.5), pt(x + len * 0.1, y + len)),
            1.0,
            0.2,
            ink.c(0.2),
        )
    }
    // A faint highlight plane on the lit face.
    soft(ctx, 2.0) { l ->
        l.fill(
            p.ellipse(pt(c.x - w * 0.18, c.y - h * 0.22), w * 0.2, h * 0.12, -0.3),
            InkRGB("FFFFFF").c(0.26),
        )
    }
    // The shadow, body, fractures and highlight are always drawn; only moss and snow are optional.
    if (moss) {
        // Moss dots along the top.
        repeat(7) { i ->
            val x = c.x - w * 0.38 + w * 0.76 * rd(i, seed + 84)
            // Moss dots stay in a band from 38% to 18% of the height above the centre.
            val y = c.y - h * 0.38 + h * 0.2 * rd(i, seed + 85)
            // Dot radius is 0.8 plus up to 0.9 times the jitter.
            ctx.fill(p.circle(pt(x, y), 0.8 + rd(i, seed + 86) * 0.9), InkRGB("5E7C58").c(0.55))
        }
    }
    // A snow cap on top.
    if (snow) {
        // The cap spans 80% of the width and rises to 0.78 h above the centre.
        ctx.fill(
            Path().apply {
                mv(pt(c.x - w * 0.4, c.y - h * 0.12))
                qd(pt(c.x + w * 0.4, c.y - h * 0.1), pt(c.x, c.y - h * 0.78))
                qd(pt(c.x - w * 0.4, c.y - h * 0.12), pt(c.x, c.y - h * 0.12))
            },
            InkRGB("FBFCFD").c(0.92),
        )
    }
}

/** A grass tuft: bundle of flicked blades. */
internal fun tuft(
    ctx: InkContext,
    at: InkPoint,
    s: Double,
    color: InkRGB,
    blades: Int = 5,
    alpha: Double = 0.7,
) = repeat(blades) { i ->
    val lean = (if (blades > 1) i.toDouble() / (blades - 1) - 0.5 else 0.0)
    // `lean` spreads the blades evenly from −0.5 to 0.5; for 5 blades that is −0.5, −0.25, 0,
    // 0.25, 0.5, so the outer tips land about 0.7 s to each side. One blade gets 0 and stands
    // upright. Seeds 90 and 91 are fixed, so tufts with equal blade counts share their jitter.
    val tip = pt(at.x + lean * s * 1.4 + (rd(i, 90) - 0.5) * s * 0.3, at.y - s * (0.7 + rd(i, 91) * 0.5))
    // Each blade bends through a midpoint at half its lean, 0.4 s up.
    p.brush(ctx, listOf(at, pt(at.x + lean * s * 0.7, at.y - s * 0.4), tip), 0.9, 0.1, color.c(alpha))
}

/** A reed: stem, soft plume and a drooping blade. */
internal fun reed(
    ctx: InkContext,
    base: InkPoint,
    height: Double,
    lean: Double,
    color: InkRGB,
    plume: InkRGB,
    seed: Int,
) {
    // Tip and midpoint both shift with `lean`, the midpoint by only 30%, so the stem curves.
    val tip = pt(base.x + lean * height, base.y - height)
    val midB = pt(base.x + lean * height * 0.3, base.y - height * 0.5)
    // Stem width tapers from 1.1 to 0.5.
    p.brush(ctx, listOf(base, midB, tip), 1.1, 0.5, color.c(0.72))
    // Plume.
    ctx.fill(p.ellipse(pt(tip.x + lean * 3, tip.y - height * 0.05), height * 0.05, height * 0.16, lean * 0.6), plume.c(0.72))
    // Five plume hairs with d = −1.8, −0.9, 0, 0.9, 1.8 fan out from the tip.
    repeat(5) { i ->
        val d = (i - 2).toDouble() * 0.9
        // Hairs spread by 1.6 d at their ends but only 0.3 d at the base, and lean with the stem.
        line(ctx, pt(tip.x + d * 0.3, tip.y), pt(tip.x + d * 1.6 + lean * 4, tip.y - height * 0.18), 0.5, 0.1, plume.mix(ink, 0.3), 0.45)
    }
    // Drooping blade.
    p.brush(
        ctx,
        listOf(pt(base.x, base.y - height * 0.2), pt(base.x - lean * height * 0.3 - height * 0.2, base.y - height * 0.5), pt(base.x - height * 0.35, base.y - height * 0.45)),
        1.4,
        0.2,
        color.c(0.55),
    )
}

/** Bamboo: jointed canes with small lanceolate leaves. `leafScale` thickens the leaves; 1 stands unchanged. */
internal fun bamboo(
    ctx: InkContext,
    base: InkPoint,
    height: Double,
    lean: Double,
    thickness: Double,
    green: InkRGB,
    alpha: Double = 0.9,
    seed: Int,
    leafScale: Double = 1.0,
) {
    // The tip moves sideways by lean × height; the bend point below adds a 1% height offset for
    // the S-curve.
    val tip = pt(base.x + lean * height, base.y - height)
    // Slight S-curve bend.
    val bend = pt(base.x + lean * height * 0.45 + height * 0.01, base.y - height * 0.5)
    // Cane width tapers from `thickness` to 55% of it.
    p.brush(ctx, listOf(base, bend, tip), thickness, thickness * 0.55, green.mix(ink, 0.25).c(alpha))
    // One joint per 26 units of height, but never fewer than 4: height 130 gives 5 and 260 gives
    // 10. The loop skips 0 and `joints`, so it draws joints − 1 nodes.
    val joints = maxOf(4, (height / 26).toInt())
    for (i in 1 until joints) {
        // t is the node's fraction of the height, e.g. 0.2, 0.4, 0.6 and 0.8 for 5 joints.
        val t = i.toDouble() / joints
        val sx = base.x + (tip.x - base.x) * t
        val by = base.y - height * t
        // Only the lower half gets the sideways offset, up to 1% of height; at t = 0.25 it is
        // about 0.71%.
        val curve = if (t < 0.5) sin(PI * t) * (height * 0.01) else 0.0
        val jp = pt(sx + curve, by)
        // Joint node.
        val half = thickness * (0.95 - t * 0.3)
        // Each node is a short arched stroke across the cane in a darker ink.
        p.brush(ctx, listOf(pt(jp.x - half, jp.y + 0.4), pt(jp.x, jp.y - 0.3), pt(jp.x + half, jp.y + 0.4)), 0.9, 0.9, ink.c(alpha * 0.55))
        // Leaf cluster near upper nodes.
        if (t > 0.38) {
            // Leaf sprigs alternate sides by joint index and appear only above 38% of the height.
            val dir = if (i % 2 == 0) 1.0 else -1.0
            // The sprig anchor sits 12% of height to the side, times `leafScale`.
            val la = pt(jp.x + dir * height * 0.12 * leafScale, jp.y - height * 0.03)
            p.brush(
                ctx,
                listOf(jp, la),
                thickness * 0.35,
                0.3,
                green.mix(ink, 0.25).c(0.8 * alpha),
            )
            // Four leaves fan out with k − 1.5 = −1.5 to 1.5 steps of 0.42 rad, mirrored for
            // left-hand sprigs.
            repeat(4) { k ->
                val ang = (if (dir > 0) 0.35 else PI - 0.35) + (k - 1.5) * 0.42 * dir + 0.3
                // Leaf length is 17% to 22% of height, times `leafScale`. Leaf width is always 13%
                // of its length.
                val len = height * (0.17 + rd(i + k, seed + 95) * 0.05) * leafScale
                // Tones alternate by i + k between plain green and a darker mix.
                ctx.fill(p.leafPath(la, ang, len, len * 0.13), (if ((i + k) % 2 == 0) green else green.mix(ink, 0.35)).c((0.7 + rd(k, seed + 96) * 0.2) * alpha))
            }
        }
    }
    // Fine top leaves.
    repeat(3) { i ->
        val a = -PI / 2 + (i - 1).toDouble() * 0.6
        val len = height * 0.16 * leafScale
        ctx.fill(p.leafPath(tip, a, len, len * 0.13), green.c(0.75 * alpha))
    }
}

/** A branch, recursively forked; every segment end is added to `nodes`. */
internal fun branch(
    ctx: InkContext,
    start: InkPoint,
    angle: Double,
    len: Double,
    width: Double,
    depth: Int,
    seed: Int,
    color: InkRGB,
    nodes: MutableList<InkPoint>,
) {
    // bend1 is the start point.
    val bend1 = start
    // The wobble is seeded by depth, so every segment at the same depth and seed bends the same
    // way.
    val wob = (rd(depth, seed) - 0.5) * 0.7
    // Segment end: `len` along the wobbled angle.
    val bend2 =
        pt(
            bend1.x + cos(angle + wob) * len,
            bend1.y + sin(angle + wob) * len,
        )
    // The middle point uses only 30% of the wobble, plus a vertical offset of up to ±5% of `len`,
    // so the stroke curves.
    val chord = pt(start.x + cos(angle + wob * 0.3) * len * 0.5, start.y + sin(angle + wob * 0.3) * len * 0.5 + (rd(depth, seed + 1) - 0.5) * len * 0.1)
    // Width tapers to 55%, but never below 0.5, so deep twigs stay visible.
    p.brush(ctx, listOf(start, chord, bend2), width, maxOf(width * 0.55, 0.5), color.c(0.88), 0.06)
    // Every segment adds its end point, so depth d yields 2^(d+1) − 1 nodes; depth 2 gives 7.
    nodes += bend2
    // Depth 0 draws one segment and stops.
    if (depth > 0) {
        // The side twig's direction is chosen per depth from the seed.
        val left = rd(depth, seed + 2) > 0.5
        val spread = 0.55 + rd(depth, seed + 3) * 0.3
        val twig = if (left) 1.0 else -1.0
        // The side twig starts at the middle point, not the end, turns by 0.55 to 0.85 rad, and is
        // 62% as long and wide. Seed × 3 + 7 gives it its own jitter.
        branch(
            ctx,
            chord,
            angle + spread * twig,
            len * 0.62,
            width * 0.62,
            depth - 1,
            seed * 3 + 7,
            color,
            nodes,
        )
        // The main line continues from the end, turning 0.25 to 0.45 rad away from the twig side,
        // and is 72% as long.
        branch(
            ctx,
            bend2,
            angle - twig * (0.25 + rd(depth, seed + 4) * 0.2),
            len * 0.72,
            width * 0.6,
            depth - 1,
            seed * 3 + 11,
            color,
            nodes,
        )
    }
}

/** A maple leaf: five lobed fingers, stem and main veins. */
internal fun maple(
    ctx: InkContext,
    c: InkPoint,
    r: Double,
    rot: Double,
    color: InkRGB,
) {
    // Outline: start at the first lobe tip, sweep the lobes with their notches.
    val outline =
        Path().apply {
            // Spec angles count from straight up: subtracting 90° puts a = 0 at −90°, which is up
            // on this y-down canvas. A 0° entry with factor 1.0 is the top lobe at full radius r;
            // the 180° entry is the notch at the stem, at 0.16 r.
            mapleSpec.forEachIndexed { i, (a, k) ->
                val ang = (a - 90) * PI / 180 + rot
                val point = pt(c.x + cos(ang) * r * k, c.y + sin(ang) * r * k)
                // The first spec point starts the path and the rest are joined with lines.
                if (i == 0) {
                    mv(point)
                } else {
                    ln(point)
                }
            }
            // Closing links the stem notch back to the first lobe.
            close()
        }
    // The fill goes first and the darker outline is stroked over it.
    ctx.fill(outline, color.c(0.92))
    ctx.stroke(outline, color.mix(InkRGB("5A1E14"), 0.5).c(0.35), lineWidth = 0.5, join = Paint.Join.ROUND)
    // Veins to the lobe tips.
    mapleSpec.filter { it.second > 0.5 }.forEach { (a, k) ->
        val ang = (a - 90) * PI / 180 + rot
        // Only entries with a factor above 0.5 get veins, which gives five. Each vein reaches 78%
        // of its lobe's radius.
        line(ctx, c, pt(c.x + cos(ang) * r * 0.78 * k, c.y + sin(ang) * r * 0.78 * k), 0.4, 0.2, color.mix(InkRGB("5A1E14"), 0.55), 0.35)
    }
    // Stem.
    val stemA = rot + PI / 2
    // The stem points along rot + π/2, which is straight down for rot = 0, through the 180° notch.
    // Its length is 0.55 r.
    p.brush(ctx, listOf(c, pt(c.x + cos(stemA) * r * 0.55, c.y + sin(stemA) * r * 0.55)), 0.8, 0.3, color.mix(InkRGB("5A1E14"), 0.55).c(0.7))
}

/** Weeping willow: a hanging leafy strand falling from an anchor point. */
internal fun willow(
    ctx: InkContext,
    anchor: InkPoint,
    length: Double,
    sway: Double,
    green: InkRGB,
    seed: Int,
) {
    // Seven samples at t = 0 to 1. Sway grows with t², and the sine wiggle's amplitude grows with
    // t, so the strand hangs straight at the anchor and drifts lower down. `seed` shifts the
    // wiggle's phase.
    val pts =
        (0 until 7).map { i ->
            val t = i.toDouble() / 6
            pt(
                anchor.x + sway * t * t + sin(5 * t + seed) * 1.6 * t,
                anchor.y + t * length,
            )
        }
    // The strand tapers from 1.0 to 0.25.
    p.brush(ctx, pts, 1.0, 0.25, green.mix(ink, 0.15).c(0.78))
    // Leaves along the strand.
    for (i in 1 until 10) {
        // Nine leaves at t = 0.1 to 0.9, never at the anchor or the very end.
        val t = i.toDouble() / 10
        // Same formula as the strand, so the leaves sit on it.
        val leafAt = pt(anchor.x + sway * t * t + sin(5 * t + seed) * 1.6 * t, anchor.y + t * length)
        // Leaves alternate sides.
        val side = if (i % 2 == 0) 1.0 else -1.0
        // Leaf angle is π/2 ± 0.9, hanging down and splayed alternately. Size is a fixed 4.2 by
        // 0.9 and does not scale with length.
        ctx.fill(p.leafPath(leafAt, side * 0.9 + PI / 2, 4.2, 0.9), green.mix(InkRGB("E0EBB0"), 0.2).c(0.78))
    }
}

/** Swallow in flight: body, tail fork, and long pointed wings. */
internal fun swallow(
    ctx: InkContext,
    at: InkPoint,
    s: Double,
    rot: Double = -0.18,
) {
    // Rotates a local offset by `rot` about `at`; rot = 0 leaves offsets unchanged. All the parts
    // below go through it, so the whole bird turns together.
    fun tp(
        x: Double,
        y: Double,
    ) = pt(at.x + x * cos(rot) - y * sin(rot), at.y + x * sin(rot) + y * cos(rot))
    // Body
    ctx.fill(p.ellipse(tp(0.0, 0.0), s * 0.55, s * 0.17, rot), ink.c(0.9))
    // Belly.
    ctx.fill(p.ellipse(tp(s * 0.1, s * 0.08), s * 0.3, s * 0.08, rot), InkRGB("E8D8C0").c(0.75))
    // Head + beak.
    ctx.fill(p.circle(tp(s * 0.5, -s * 0.05), s * 0.13), ink.c(0.92))
    // The beak dot sits just ahead of and below the head centre.
    ctx.fill(p.circle(tp(s * 0.57, s * 0.04), s * 0.05), InkRGB("C2452F").c(0.8))
    // Wings: long swept triangles.
    p.brush(ctx, listOf(tp(s * 0.1, -s * 0.05), tp(-s * 0.2, -s * 0.8), tp(-s * 0.85, -s * 1.0)), s * 0.22, 0.2, ink.c(0.88))
    // Forked tail.
    p.brush(ctx, listOf(tp(0.0, -s * 0.02), tp(-s * 0.5, -s * 0.25), tp(-s, -s * 0.1)), s * 0.2, 0.2, ink.c(0.75))
    // The two tail streamers both start 0.5 s behind the body centre and diverge to the two fork
    // tips.
    p.brush(ctx, listOf(tp(-s * 0.5, 0.0), tp(-s * 0.95, s * 0.15), tp(-s * 1.4, s * 0.55)), s * 0.12, 0.1, ink.c(0.85))
    p.brush(ctx, listOf(tp(-s * 0.5, 0.0), tp(-s, -s * 0.08), tp(-s * 1.5, s * 0.15)), s * 0.12, 0.1, ink.c(0.85))
}

/** A vermilion seal: rounded square with light stroke marks. */
internal fun seal(
    ctx: InkContext,
    at: InkPoint,
    size: Double,
) {
    // The corner radius is 12% of `size`, so rounding scales with the seal.
    ctx.fill(InkPath.roundedRect(at.x - size / 2, at.y - size / 2, size, size, size * 0.12), vermilion.c(0.82))
    // Seal marks: two vertical and two horizontal strokes.
    val cup = 0.22 * size
    // The marks are drawn in a pale colour over the red square.
    val paper = InkRGB("F6EBDD").c(0.85)
    // Two vertical bars sit 0.22 size either side of the centre; the two horizontal bars span 1.4
    // times that offset. All four are 9% of size wide.
    p.brush(ctx, listOf(pt(at.x - cup, at.y - cup * 1.5), pt(at.x - cup, at.y + cup * 1.5)), size * 0.09, size * 0.09, paper)
    p.brush(ctx, listOf(pt(at.x + cup, at.y - cup * 1.5), pt(at.x + cup, at.y + cup * 1.5)), size * 0.09, size * 0.09, paper)
    p.brush(ctx, listOf(pt(at.x - cup * 1.4, at.y - cup * 0.2), pt(at.x + cup * 1.4, at.y - cup * 0.2)), size * 0.09, size * 0.09, paper)
    p.brush(ctx, listOf(pt(at.x - cup * 1.4, at.y + cup * 0.9), pt(at.x + cup * 1.4, at.y + cup * 0.9)), size * 0.09, size * 0.09, paper)
}

/** A single lotus leaf: round plate with a water drop and vein lines. */
internal fun lotusLeaf(
    ctx: InkContext,
    c: InkPoint,
    rx: Double,
    ry: Double,
    rot: Double,
    green: InkRGB,
    seed: Int,
) {
    // The same rotated ellipse serves the gradient fill and the outline.
    val plate = p.ellipse(c, rx, ry, rot)
    // Contact shadow on still water.
    soft(ctx, 2.0) { l -> l.fill(p.ellipse(pt(c.x + 1.5, c.y + ry * 0.32), rx * 1.02, ry * 0.9, rot), ink.c(0.12)) }
    // The radial gradient is centred on the leaf, with radius equal to the larger semi-axis, light
    // at the centre and dark at the rim.
    ctx.fillRadialGradient(
        plate,
        listOf(green.mix(InkRGB("E4EEC0"), 0.35).c(0.92), green.c(0.88), green.mix(ink, 0.3).c(0.92)),
        c,
        maxOf(rx, ry),
    )
    ctx.stroke(plate, ink.c(0.3), lineWidth = 0.7)
    // Radiating veins.
    repeat(11) { i ->
        val a = i.toDouble() / 11 * 2 * PI + 0.2
        // Eleven veins at evenly spaced angles offset by 0.2 rad, ending at 94% of the ellipse
        // radius.
        val ex = cos(a) * rx * 0.94
        val ey = sin(a) * ry * 0.94
        // Rotate end point by `rot`.
        val ex2 = ex * cos(rot) - ey * sin(rot)
        // Standard 2D rotation of the vein end by `rot`, matching the rotated plate.
        val ey2 = ex * sin(rot) + ey * cos(rot)
        // Veins are drawn from the centre.
        line(ctx, c, pt(c.x + ex2, c.y + ey2), 0.5, 0.2, ink, 0.2)
    }
    // Water-drop highlight.
    ctx.fill(p.circle(pt(c.x - rx * 0.1, c.y - ry * 0.12), minOf(rx, ry) * 0.06), InkRGB("F2F5DE").c(0.8))
}

/** Lotus bloom: pointed petals, lighter inner petals, gold stamens. */
internal fun lotusFlower(
    ctx: InkContext,
    c: InkPoint,
    r: Double,
    pink: InkRGB,
    rot: Double = 0.0,
) {
    // Petals, outer pair first.
    val center = -PI / 2
    // Petals are drawn outer pair, middle pair, inner pair, then the centre one, so inner petals
    // cover outer ones.
    listOf(-0.95, 0.95, -0.55, 0.55, -0.2, 0.2, 0.0).forEachIndexed { i, off ->
        val a = center + off + rot
        // Outer petals are 0.95 r long, middle ones 1.05 r, and the inner three 1.15 r.
        val len = r * (if (i < 2) 0.95 else if (i < 4) 1.05 else 1.15)
        val petal = p.leafPath(c, a, len, r * 0.34)
        // The outer pair mixes in 10% white and the rest 32%, so inner petals read lighter.
        val tone = pink.mix(InkRGB("FFFFFF"), if (i < 2) 0.1 else 0.32)
        ctx.fill(petal, tone.c(0.92))
        ctx.stroke(petal, pink.mix(InkRGB("8A3A58"), 0.5).c(0.35), lineWidth = 0.5)
        // Each petal gets a midrib reaching 80% of its length.
        line(ctx, c, pt(c.x + cos(a) * len * 0.8, c.y + sin(a) * len * 0.8), 0.4, 0.2, pink.mix(InkRGB("8A3A58"), 0.6), 0.25)
    }
    // Stamen cluster.
    ctx.fill(p.ellipse(pt(c.x, c.y - r * 0.05), r * 0.2, r * 0.1), InkRGB("E8C45A").c(0.9))
}

/** One slope of tiled roof: graded field + parallel tile rows. */
internal fun roofSlope(
    ctx: InkContext,
    ridgeA: InkPoint,
    ridgeB: InkPoint,
    eaveA: InkPoint,
    eaveB: InkPoint,
    count: Int,
    tile: InkRGB,
) {
    // The slope is a quadrilateral: ridge edge on top, eave edge below.
    val field = poly(listOf(ridgeA, ridgeB, eaveB, eaveA))
    // The gradient runs from the highest ridge y to the lowest eave y.
    fillV(ctx, field, listOf(tile.mix(InkRGB("F4EEE0"), 0.2) to 1.0, tile to 1.0), minOf(ridgeA.y, ridgeB.y), maxOf(eaveA.y, eaveB.y))
    // count + 1 dividers include both ends; count = 3 gives lines at t = 0, 1/3, 2/3 and 1.
    repeat(count + 1) { i ->
        val t0 = i.toDouble() / count
        val a0 = lerp(ridgeA, ridgeB, t0)
        val b0 = lerp(eaveA, eaveB, t0)
        val mid = lerp(a0, b0, 0.5)
        val arc = (rd(i, 120) - 0.5) * 0.8
        // Each divider bows sideways by up to ±0.4 at its midpoint.
        p.brush(ctx, listOf(a0, pt(mid.x + arc, mid.y), b0), 0.5, 0.9, InkRGB("1F1C19").c(0.34))
        // Light line between tile rows.
        if (i < count) {
            // The light line sits halfway between two dividers, so it is skipped after the last
            // one.
            val t1 = t0 + 0.5 / count
            line(ctx, lerp(ridgeA, ridgeB, t1), lerp(eaveA, eaveB, t1), 0.4, 0.5, InkRGB("F4EEE0"), 0.1)
        }
    }
    // Drip tiles along the eave.
    repeat((count * 2)) { i ->
        val t = lerp(eaveA, eaveB, (i + 0.5) / (count * 2))
        ctx.fill(p.ellipse(t, 1.6, 1.3), InkRGB("201D1A").c(0.62))
    }
}

/** A roof corner with an upturned eave: graded band, tile rows, drip tiles and a shadow below. Returns the eave's lower edge. */
internal fun roofCorner(
    ctx: InkContext,
    tipX: Double,
    eaveY: Double,
    w: Double,
    count: Int = 14,
): Double {
    // The band's top y is eaveY − eave = −14 whatever eaveY is, so the roof runs off the canvas
    // top. With eaveY = 80, topA is at −14 and topB at −16.
    val eave = eaveY + 14
    val up = InkRGB("4B4741").mix(InkRGB("7A7D96"), 0.12)
    // tail1 is the raised tip and tailBot the eave's lower edge; the band is traced tip, lower
    // edge, top edge, then back to the tip.
    val tail1 = pt(tipX - 8, eaveY - 10)
    val tail2 = pt(tipX + 28, eaveY + 3)
    val tailBot = pt(w + 10, eaveY + 4)
    val topA = pt(tipX + 40, eaveY - eave)
    val topB = pt(w + 10, eaveY - eave - 2)
    val band =
        Path().apply {
            mv(tail1)
            qd(tail2, pt(tipX + 6, eaveY + 4))
            ln(tailBot)
            ln(topB)
            ln(topA)
            qd(tail1, pt(tipX + 14, eaveY - eave * 0.45))
            close()
        }
    // The gradient runs from y = 0 to the band's lower edge at eaveY + 4.
    fillV(ctx, band, listOf(up.mix(InkRGB("F4EEE0"), 0.18) to 1.0, up to 1.0), 0.0, eaveY + 4)
    // Tile rows, clipped to the band; the rows near the tip curve up.
    ctx.drawLayer { l ->
        l.clip(band)
        repeat(count + 1) { i ->
            val t0 = i.toDouble() / count
            // Each tile row runs from a point on the top edge to the matching point on the
            // tip-to-eave edge.
            val a0 = lerp(topA, topB, t0)
            // Drop is 40 × (0.2 − t0) for the first fifth: 8 at t0 = 0, 4 at 0.1, and 0 from 0.2
            // on. It adds to the y of the row's lower end.
            val drop = if (t0 < 0.2) 8.0 * (0.2 - t0) * 5 else 0.0
            val bottom = lerp(tail1, tailBot, t0)
            val b0 = pt(bottom.x, bottom.y + drop)
            val mid = lerp(a0, b0, 0.5)
            // Rows go into the clipped layer `l`, so any part outside the band is cut off.
            p.brush(l, listOf(a0, pt(mid.x + (rd(i, 121) - 0.5) * 0.8, mid.y), b0), 0.5, 0.95, InkRGB("1F1C19").c(0.36))
            if (i < count) {
                // The light line is placed halfway to the next row and skipped after the last one.
                val t1 = t0 + 0.5 / count
                line(
                    l,
                    lerp(topA, topB, t1),
                    pt(tail1.x + (tailBot.x - tail1.x) * t1, tail1.y + (tailBot.y - tail1.y) * t1),
                    0.4,
                    0.5,
                    InkRGB("F4EEE0"),
                    0.1,
                )
            }
        }
    }
    // The outline is stroked after the clipped tiles, so it sits on top of them.
    ctx.stroke(band, ink.c(0.5), lineWidth = 0.9, round = true)
    // Drip-tile ends along the eave.
    var hx = tipX + 34.0
    while (hx < w + 8) {
        ctx.fill(p.ellipse(pt(hx, eaveY + 3.2), 1.7, 1.35), InkRGB("201D1A").c(0.7))
        hx += 5.6
    }
    // Shadow under the eave.
    fillV(ctx, rect(tipX + 24, eaveY + 4, w - tipX, 7), listOf(InkRGB("2B2118") to 0.30, InkRGB("2B2118") to 0.0), eaveY + 4, eaveY + 11)
    // Returns the band's lower edge, eaveY + 4, where the shadow begins.
    return eaveY + 4
}

/** Warm timber with a light-to-dark gradient across it. */
internal fun wood(
    ctx: InkContext,
    r: InkRect,
    vertical: Boolean = true,
) {
    // Three fully opaque stops: lighter, base, darker.
    val base = InkRGB("7B4F37")
    // Vertical timber is graded across its width from minX to maxX; horizontal timber across its
    // height.
    ctx.fillLinearGradient(
        r.path(),
        listOf(base.mix(InkRGB("B07A52"), 0.4).c(1.0), base.c(1.0), base.mix(InkRGB("46291D"), 0.5).c(1.0)),
        if (vertical) pt(r.minX, 0) else pt(0, r.minY),
        if (vertical) pt(r.maxX, 0) else pt(0, r.maxY),
    )
    // The outline is stroked over the fill.
    ctx.stroke(r.path(), InkRGB("2B1A12").c(0.45), lineWidth = 0.7)
}

/** Wooden pillar on a stone base. */
internal fun column(
    ctx: InkContext,
    x: Double,
    y0: Double,
    y1: Double,
    width: Double,
) {
    // Column height is y1 − y0, with the pillar's top at y0.
    wood(ctx, InkRect(x, y0, width, y1 - y0))
    // Vertical highlight seam.
    line(ctx, pt(x + width * 0.3, y0 + 2), pt(x + width * 0.3, y1 - 2), 0.5, 0.4, InkRGB("F0D2A8"), 0.28)
    // Stone base.
    val plinth = InkPath.roundedRect(x - 2, y1 - 3, width + 4, 5.0, 1.5)
    ctx.fill(plinth, InkRGB("CFC7B6").c(0.95))
    ctx.stroke(plinth, ink.c(0.35), lineWidth = 0.6)
}

/** Red lantern, optionally hung on a string from `hangFrom`. */
internal fun lantern(
    ctx: InkContext,
    c: InkPoint,
    r: Double,
    hangFrom: Double?,
) {
    val red = InkRGB("D8422E")
    // The glow spans 2.4 r and is drawn first, behind everything else.
    soft(ctx, r * 0.9) { l -> l.fill(p.circle(pt(c.x, c.y), r * 2.4), InkRGB("F2A05E").c(0.34)) }
    // A null `hangFrom` draws no string; otherwise it drops to 1.2 r above the centre, just above
    // the top cap.
    if (hangFrom != null) line(ctx, pt(c.x, hangFrom), pt(c.x, c.y - r * 1.2), 0.7, 0.6, ink, 0.65)
    // Caps top and bottom.
    ctx.fill(InkPath.roundedRect(c.x - r * 0.45, c.y - r * 1.28, r * 0.9, r * 0.26, 1.0), InkRGB("3A2A22").c(0.92))
    // The bottom cap starts 1.02 r below the centre, just under the body.
    ctx.fill(InkPath.roundedRect(c.x - r * 0.45, c.y + r * 1.02, r * 0.9, r * 0.24, 1.0), InkRGB("3A2A22").c(0.92))
    // Body: red oval with darker folds.
    val body = p.ellipse(c, r, r * 1.12)
    // The gradient centre is offset up and left, giving a lit upper-left.
    ctx.fillRadialGradient(
        body,
        listOf(InkRGB("F6A04E").c(0.98), red.c(0.98), red.mix(InkRGB("5A1E14"), 0.5).c(1.0)),
        pt(c.x - r * 0.15, c.y - r * 0.1),
        r * 1.25,
    )
    ctx.stroke(body, InkRGB("5A1E14").c(0.55), lineWidth = 0.7)
    // Fold offsets of −0.5, 0 and 0.5 put each curve's other point at c.x − 1.1 r, c.x and c.x +
    // 1.1 r, so the middle fold is straight.
    listOf(-0.5, 0.0, 0.5).forEach { fx ->
        val fold =
            Path().apply {
                mv(pt(c.x, c.y - r * 1.1))
                qd(pt(c.x, c.y + r * 1.1), pt(c.x + fx * r * 2.2, c.y))
            }
        ctx.stroke(fold, InkRGB("5A1E14").c(0.28), lineWidth = 0.5)
    }
    // Tassel.
    p.brush(ctx, listOf(pt(c.x, c.y + r * 1.26), pt(c.x + 0.6, c.y + r * 1.9), pt(c.x, c.y + r * 2.8)), 1.4, 2.6, red.c(0.92))
    // Three tassel threads fan out from 2.7 r to 3.5 r below the centre.
    listOf(-1.0, 0.0, 1.0).forEach { fx ->
        line(ctx, pt(c.x + fx * 0.5, c.y + r * 2.7), pt(c.x + fx * 1.4, c.y + r * 3.5), 0.5, 0.2, red, 0.8)
    }
}

/** Plastered wall panel: warm field with soft stains and fine cracks. */
internal fun wall(
    ctx: InkContext,
    r: InkRect,
    seed: Int,
    tint: InkRGB = InkRGB("F4EDDC"),
) {
    // The stain colour tints the lower end of the gradient and, mixed darker, fills the blurred
    // patches.
    val stain = InkRGB("D5C8AF")
    val path = r.path()
    // The field grades from `tint` at the top to a 55% stain mix at the bottom.
    fillV(ctx, path, listOf(tint to 1.0, tint.mix(stain, 0.55) to 1.0), r.minY, r.maxY)
    // Five stains share one layer blurred at radius 6.
    soft(ctx, 6.0) { l ->
        repeat(5) { i ->
            val sx = r.minX + r.width * rd(i, seed + 130)
            val sy = r.minY + r.height * rd(i, seed + 131)
            // Stain radii are 18 to 32 by 10 to 19 units, fixed and not scaled with the panel.
            l.fill(
                p.ellipse(pt(sx, sy), 18 + 14 * rd(i, seed + 132), 10 + 9 * rd(i, seed + 133)),
                stain.mix(InkRGB("A8987E"), 0.4).c(0.22),
            )
        }
    }
    // Twelve hairline cracks, each 6 to 16 units long, drift sideways by up to ±1.5.
    repeat(12) { i ->
        val x = r.minX + r.width * rd(i, seed + 134)
        val y = r.minY + r.height * rd(i, seed + 135)
        line(ctx, pt(x, y), pt(x + (rd(i, seed + 136) - 0.5) * 3, y + 6 + 10 * rd(i, seed + 137)), 0.5, 0.2, InkRGB("8F7C5E"), 0.14)
    }
}

/** Wood paned lattice over a window/balcony. */
internal fun lattice(
    ctx: InkContext,
    r: InkRect,
    cols: Int,
    rows: Int,
    alpha: Double = 0.85,
) {
    // Only inner bars are drawn; the frame edges are not.
    val color = InkRGB("5E3A28")
    // cols − 1 vertical bars at even fractions: 4 columns give bars at 1/4, 2/4 and 3/4 of the
    // width. One column gives none.
    repeat(cols - 1) { i ->
        val x = r.minX + r.width * (i + 1) / cols
        p.brush(ctx, listOf(pt(x, r.minY), pt(x, r.maxY)), 1.5, 1.5, color.c(alpha))
    }
    // Horizontal bars follow the same rule with `rows`.
    repeat(rows - 1) { i ->
        val y = r.minY + r.height * (i + 1) / rows
        p.brush(ctx, listOf(pt(r.minX, y), pt(r.maxX, y)), 1.5, 1.5, color.c(alpha))
    }
}

// ──────────────────────────────────────────────────────────────────────────────
/** Graded sky with a warm glow and two distant mountain ranges. */
internal fun heroSky(
    ctx: InkContext,
    w: Double,
    h: Double,
) {
    // The base sky colour ends the gradient and serves as the near ridge's mist.
    val sky = InkRGB("F9F7F3")
    // Four stops at explicit positions 0, 0.42, 0.7 and 1.
    ctx.fillLinearGradient(
        rect(0, 0, w, h + 1),
        listOf(InkRGB("C9CBD9").c(1.0), InkRGB("E4DDE4").c(1.0), InkRGB("F4DCCB").c(1.0), sky.c(1.0)),
        pt(0, 0),
        pt(0, h),
        listOf(0.0f, 0.42f, 0.7f, 1.0f),
    )
    // Sunset glow low on the horizon.
    soft(ctx, 18.0) { l ->
        l.fill(p.ellipse(pt(w * 0.22, h * 0.72), w * 0.3, h * 0.14), InkRGB("F6CFA4").c(0.42))
        // Both glow ellipses share one layer blurred at radius 18.
        l.fill(p.ellipse(pt(w * 0.55, h * 0.66), w * 0.2, h * 0.1), InkRGB("F6D9BC").c(0.3))
    }
    // Two distant mountain ranges.
    val far = PoemRidge(w, h * 0.80, h * 0.34, 3, 1.3, 0.6)
    // The far ridge is drawn first, so the near ridge covers its lower part.
    val near = PoemRidge(w, h * 0.88, h * 0.22, 7, 1.9, 1.1)
    // The far range uses 6 hatches and mist at 0.55.
    mountain(ctx, far, w, InkRGB("9B9AB0"), 0.34, InkRGB("F4DCCB"), 0.55, texture = 6)
    // The near range uses 5 hatches and mist at 0.7.
    mountain(ctx, near, w, InkRGB("8A93A4"), 0.30, sky, 0.7, texture = 5)
}
