/*
 * Extension functions on InkPad that draw still-life and landscape objects, each built by layering
 * calls to the pad's drawing helpers. Every function accepts Number arguments and immediately
 * rebinds them as Doubles through `d`, so callers can pass Int or Double literals. Colours come
 * either as InkRGB values or as hex strings wrapped in InkRGB, and are blended through `mix` and
 * given alpha through `c`. Most objects follow the same order: a grounding shadow, then a soft
 * gradient fill, then texture or highlights, then hand-sketched ink lines last so they sit over
 * the fills. Seed arguments are offset per stroke so repeated shapes get different jitter.
 */
package com.belnorel.app.ink

import android.graphics.Path
import androidx.compose.ui.graphics.Color
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

/**
 * Lets every primitive below accept any numeric type and work in Double internally.
 */
val Number.d: Double get() = toDouble()

/**
 * Integer-alpha overload that forwards to the Double version, so calls such as `c(1)` compile
 * without a decimal point.
 */
fun InkRGB.c(a: Int): Color = c(a.toDouble())

/**
 * Getter rather than a stored value, so each use reads InkPad.white at that moment.
 */
private val white: InkRGB get() = InkPad.white

// MARK: - scene primitives

internal fun InkPad.table(
    top: Number, light: String = "EBD6B0", deep: String = "D9B887",
    grain: Int = 26, edge: Number = 0.34,
) {
    // Table surface from `top` downward; the fill rectangle reaches well past the drawn area on
    // every side, so its edges never show.
    val t = top.d
    // Vertical gradient from the light tone at the table edge (y = t) to the deep tone at y = 100.
    fillS(rect(-60, t, 220, 260), lin(listOf(InkRGB(light).c(0.92), InkRGB(deep).c(0.85)),
        pt(0, t), pt(0, 100)))
    // light band along the table edge + scattered grain lines
    wash(rect(-20, t + 1, 140, 5), white, 0.40, blur = 2.5)
    // Each grain line takes its position, length, wobble and alpha from `rn` calls that share the
    // index i but use a different second argument, so the values for one line vary independently
    // of each other.
    repeat(grain) { i ->
        val y = t + 3 + rn(i, 91) * (100.0 - t)
        // The y range of the grain lines is scaled by (100 - t), so a higher table top spreads the
        // lines over a taller band.
        val x0 = -20 + rn(i, 92) * 110
        val len = 14 + rn(i, 93) * 36
        // Three points per grain line: a start, a midpoint nudged slightly in y and an end, which
        // gives each line a faint bend.
        sketch(listOf(pt(x0, y),
            pt(x0 + len * 0.5, y + (rn(i, 94) - 0.5) * 0.8),
            pt(x0 + len, y + (rn(i, 95) - 0.5) * 0.6)),
            w = 0.25, a = 0.10 + rn(i, 96) * 0.10,
            seed = i, color = InkRGB("8A6A44"))
    }
    // Ink line along the table edge with sub-unit y offsets, so it reads as hand-drawn rather than
    // ruled.
    sketch(listOf(pt(-10, t + 0.2), pt(25, t - 0.2),
        pt(60, t + 0.1), pt(110, t - 0.1)),
        w = 0.5, a = edge, seed = 7)
}

/** a cup seen slightly from above: tapered body, inner rim, optional liquid and speckles. */
internal fun InkPad.cup(
    cx: Number, by: Number, w: Number, h: Number,
    tone: InkRGB, deep: InkRGB, inner: InkRGB,
    liquid: InkRGB? = null, taper: Number = 0.72, ryk: Number = 0.12,
    lineA: Number = 0.50, speckle: Boolean = false, seed: Int = 0,
) {
    // Parameters are rebound as Doubles; the names shadow the Number parameters for the rest of
    // the body.
    val cx = cx.d; val by = by.d; val w = w.d; val h = h.d
    val taper = taper.d; val ryk = ryk.d; val lineA = lineA.d
    // hw is the half-width; ry is the vertical radius of the rim ellipse. For example, w = 20 and
    // ryk = 0.12 give hw = 10 and ry = 2.4.
    val hw = w / 2
    val ry = w * ryk
    // contact shadow — soft ellipse grounding the base
    val shY = by + 0.6
    // Shadow sits slightly right of centre and 0.6 below the base, about two-thirds as wide as the
    // cup.
    shade(cx + w * 0.14, shY, w * 0.66, w * 0.10, 0.22)
    // `top` is the rim line; the body spans from `top` down to `by`.
    val top = by - h
    // body — curved sides pulled in toward the foot
    val body = Path().apply {
        // The left side starts at the rim, bows out to 1.08 × hw at 74 % of the height, then pulls
        // in to taper × hw just above the base.
        moveTo((cx - hw).toFloat(), top.toFloat())
        quadTo((cx - hw * 1.08).toFloat(), (top + h * 0.74).toFloat(),
            (cx - hw * taper).toFloat(), (by - 0.5).toFloat())
        // The bottom curve's control point sits ry × 0.8 below `by`, so the base bulges slightly
        // downward like the front of an ellipse.
        quadTo(cx.toFloat(), (by + ry * 0.8).toFloat(), (cx + hw * taper).toFloat(), (by - 0.5).toFloat())
        // Mirror of the left side back up to the rim; close() joins the rim corners with a
        // straight line, and the rim ellipse drawn later covers that line.
        quadTo((cx + hw * 1.08).toFloat(), (top + h * 0.74).toFloat(), (cx + hw).toFloat(), top.toFloat())
        close()
    }
    // Horizontal gradient across the body: lightened tone on the left, base tone, deep tone on the
    // right.
    softFill(body, lin(listOf(tone.mix(white, 0.45).c(1), tone.c(1), deep.c(1)),
        pt(cx - hw, top), pt(cx + hw, top)), blur = 0.35)
    // Bounding box of the body, passed to mottle together with the body path.
    val bandBox = InkRect(cx - hw, top, w, h)
    mottle(body, deep, 0.22, 4, seed + 3, bandBox)
    // highlight + scattered flecks inside the body
    clipped(body) {
        // Highlight streak on the left half; it is drawn inside `clipped(body)`, so it cannot
        // spill past the silhouette.
        wash(ell(cx - hw * 0.5, top + h * 0.5, hw * 0.15, h * 0.32),
            white, 0.5, blur = 1.4)
        // The 26 flecks use seed-offset indices, so two cups with different seeds get different
        // fleck patterns.
        if (speckle) repeat(26) { i ->
            dot(cx - hw + rn(i + seed, 101) * w, top + rn(i + seed, 102) * h,
                0.2 + rn(i + seed, 103) * 0.35, InkRGB("6B5A48"), 0.30)
        }
    }
    // rim — inner mouth, optional liquid ellipse, sketch rings
    val rim = ell(cx, top, hw, ry)
    // The rim mouth is drawn after the body so it covers the straight top edge left by close();
    // its gradient darkens toward the back.
    softFill(rim, lin(listOf(inner.mix(ink, 0.2).c(1), inner.c(1)),
        pt(cx, top - ry), pt(cx, top + ry)), blur = 0.25)
    // With a null liquid the mouth stays empty and only the inner tone shows.
    liquid?.let {
        // The liquid ellipse is slightly smaller (0.86 × hw, 0.76 × ry) and shifted down by 0.2 ×
        // ry, so a band of the inner rim stays visible around it.
        softFill(ell(cx, top + ry * 0.2, hw * 0.86, ry * 0.76),
            lin(listOf(it.mix(ink, 0.12).c(0.95), it.c(0.95)),
                pt(cx, top - ry), pt(cx, top + ry)), blur = 0.25)
        // White arc on part of the liquid's edge as a surface highlight.
        arcBrush(cx, top + ry * 0.2, hw * 0.86, ry * 0.76, from = 3.5, to = 5.6,
            w0 = 0.3, w1 = 0.2, c = white, a = 0.5, swell = 0.4)
    }
    // rim rings — front arc at full line strength, back arc at half
    sketchArc(cx, top, hw, ry, from = 0.04, to = 3.1, w = 0.50,
        a = lineA, seed = seed + 1)
    // The two ring arcs cover roughly complementary angle ranges (0.04–3.1 and 3.2–6.2) with
    // different widths and alphas, so the rim outline is broken into two strokes.
    sketchArc(cx, top, hw, ry, from = 3.2, to = 6.2, w = 0.30,
        a = lineA * 0.5, seed = seed + 2)
    // silhouette sketches — left line lighter, right line at full strength
    sketch(listOf(pt(cx - hw, top), pt(cx - hw * 1.04, top + h * 0.45),
        pt(cx - hw * taper, by - 0.4)), w = 0.50, a = lineA * 0.9, seed = seed + 3)
    // Both silhouette lines follow the same three-point profile as the body path, but bow out only
    // to 1.04 × hw, so they sit just inside the filled edge.
    sketch(listOf(pt(cx + hw, top), pt(cx + hw * 1.04, top + h * 0.45),
        pt(cx + hw * taper, by - 0.4)), w = 0.55, a = lineA, seed = seed + 4)
    // foot arc where the base meets the table
    sketchArc(cx, by - 1.2, hw * taper, ry * 0.5, from = 0.10, to = 3.05, w = 0.40,
        a = lineA * 0.8, seed = seed + 5)
}

/** a rounded stone, lit from the upper-left, with an optional cast shadow. */
internal fun InkPad.stone(
    cx: Number, cy: Number, rx: Number, ry: Number, tone: String = "3A3835",
    rot: Number = 0.0, shadow: Boolean = true, shine: Number = 0.35,
) {
    // rot is applied to the fill ellipse, the highlight and the outline arc, so all three stay
    // aligned on a tilted stone.
    val cx = cx.d; val cy = cy.d; val rx = rx.d; val ry = ry.d; val rot = rot.d
    val base = InkRGB(tone)
    // The shadow sits below and to the right, 1.15 × rx wide, and is skipped entirely when shadow
    // is false.
    if (shadow) shade(cx + rx * 0.20, cy + ry * 0.75, rx * 1.15, ry * 0.40, 0.22)
    // Radial gradient centred up-left of the middle, with radius 1.25 × the larger semi-axis, so
    // the light-to-dark falloff reaches the far lower-right edge.
    softFill(ell(cx, cy, rx, ry, rot),
        rad(listOf(base.mix(white, 0.42).c(1), base.c(1), base.mix(ink, 0.50).c(1)),
            pt(cx - rx * 0.30, cy - ry * 0.35), maxOf(rx, ry) * 1.25), blur = 0.30)
    // The highlight is rotated 0.3 rad further than the stone, and its blur scales with the
    // stone's size.
    wash(ell(cx - rx * 0.32, cy - ry * 0.40, rx * 0.34, ry * 0.20, rot - 0.3),
        white, shine, blur = maxOf(rx, ry) * 0.12)
    // partial outline arc
    sketchArc(cx, cy, rx, ry, from = 0.2, to = 5.6, w = 0.35, a = 0.30,
        seed = cx.toInt(), rot = rot)
}

/** a cloth laid flat — soft fill, weave lines and optional folds. */
internal fun InkPad.linen(
    pts: List<InkPoint>, tone: String = "D9CCBC", deep: String = "B7A592",
    folds: List<List<InkPoint>> = emptyList(),
) {
    // `pts` is used twice: smoothed into a fill path here, and later through blobPts for the
    // outline.
    val p = blob(pts)
    val linen = InkRGB(tone)
    val deepC = InkRGB(deep)
    // The bounding box is taken from the raw points and drives the shadow, the gradient direction
    // and the extent of the weave lines.
    var minX = Double.MAX_VALUE; var minY = Double.MAX_VALUE
    var maxX = -1000.0; var maxY = -1000.0
    pts.forEach { minX = minOf(minX, it.x); minY = minOf(minY, it.y)
        maxX = maxOf(maxX, it.x); maxY = maxOf(maxY, it.y) }
    // contact shadow under the cloth
    shade((minX + maxX) / 2 + 1, maxY - 1, (maxX - minX) * 0.5, 2.4, 0.18)
    // Diagonal gradient from the top-left to the bottom-right corner of the bounding box.
    softFill(p, lin(listOf(linen.mix(white, 0.35).c(1), linen.c(1), deepC.c(1)),
        pt(minX, minY), pt(maxX, maxY)), blur = 0.40)
    // Weave lines and fold strokes are clipped to the cloth, so they can run edge to edge of the
    // bounding box without spilling outside.
    clipped(p) {
        // faint horizontal weave lines
        repeat(16) { i ->
            val y = minY + (maxY - minY) * i / 16
            // Each weave line sags 0.4 at the middle; there are 16 of them, starting at minY, with
            // the last at 15/16 of the height.
            brush(listOf(pt(minX, y), pt((minX + maxX) / 2, y + 0.4), pt(maxX, y)),
                w0 = 0.14, w1 = 0.14, c = deepC, a = 0.15, swell = 0.1)
        }
        // All folds share seed 5, so their jitter pattern is the same for each fold.
        folds.forEach { sketch(it, w = 0.90, a = 0.30, seed = 5, color = deepC) }
        // The highlight for each fold is the fold itself shifted 0.9 right and 0.8 up.
        folds.forEach { f ->  // light catch-line beside each fold
            brush(f.map { pt(it.x + 0.9, it.y - 0.8) }, w0 = 0.50, w1 = 0.20,
                c = white, a = 0.50, swell = 0.7)
        }
    }
    // hand-drawn edge of the cloth, in four segments
    blobPts(pts).let { bp ->
        val seg = bp.size / 4
        (0 until 4).forEach { s ->
            val a = s * seg; val z = if (s == 3) bp.size - 1 else (s + 1) * seg
            // The outline is split into four runs that share endpoints, and the last run absorbs
            // the remainder. For example, 20 points give seg = 5 and runs 0–5, 5–10, 10–15 and
            // 15–19; a run of two steps or fewer is skipped.
            if (z - a > 2) sketch(bp.subList(a, z + 1), w = 0.34, a = 0.34, seed = s + 11)
        }
    }
}

/** a cream card with a hand-inked edge and an optional drop shadow. */
internal fun InkPad.card(pts: List<InkPoint>, tone: String = "FBF8EE", shadow: Boolean = true) {
    // Drop shadow is the same polygon shifted 1.2 right and 1.4 down, blurred and drawn under the
    // card.
    if (shadow) wash(poly(pts.map { pt(it.x + 1.2, it.y + 1.4) }), InkRGB("5A4A3A"), 0.22, blur = 1.2)
    // Near-opaque fill (0.98), so a shadow beneath barely shows through the card.
    softFill(poly(pts), InkRGB(tone), 0.98, blur = 0.20)
    // Edges wrap with a modulo, so the last point connects back to the first and the outline is
    // closed.
    pts.indices.forEach { i ->
        val p = pts[i]; val q = pts[(i + 1) % pts.size]
        // Each edge is sketched through its midpoint with its own seed, so the edges wobble
        // independently.
        sketch(listOf(p, pt((p.x + q.x) / 2, (p.y + q.y) / 2), q),
            w = 0.30, a = 0.32, seed = i + 21)
    }
}

/** an oval plate with a shadow and an inner shelf ring. */
internal fun InkPad.plate(
    cx: Number, cy: Number, rx: Number, ry: Number, tone: String = "F8F5EE",
    rim: String = "DAD3C4", ringA: Double = 0.40,
) {
    // Shadow is almost the plate's own size, nudged down and right.
    val cx = cx.d; val cy = cy.d; val rx = rx.d; val ry = ry.d
    // Drawn before the body so the plate covers most of it and only a sliver shows at the lower
    // right.
    shade(cx + rx * 0.08, cy + ry * 0.18, rx * 1.05, ry * 1.0, 0.20)
    val body = ell(cx, cy, rx, ry)
    // Diagonal gradient from the plate tone at the top-left to the rim tone at the bottom-right.
    softFill(body, lin(listOf(InkRGB(tone).c(1), InkRGB(rim).c(1)),
        pt(cx - rx, cy - ry), pt(cx + rx, cy + ry)), blur = 0.30)
    // inner shelf ring — the plate's riser, one tone deeper
    softFill(ell(cx, cy, rx * 0.78, ry * 0.78),
        lin(listOf(InkRGB(rim).mix(InkRGB(tone), 0.4).c(1), InkRGB(tone).c(1)),
            pt(cx - rx, cy - ry), pt(cx + rx * 0.4, cy + ry)), blur = 0.30)
    // Outer outline over 0.30–5.9 rad, leaving a short gap.
    sketchArc(cx, cy, rx, ry, from = 0.30, to = 5.9, w = 0.45, a = ringA, seed = 31)
    // Only a partial arc of the inner ring is inked, at half the outer ring's alpha.
    sketchArc(cx, cy, rx * 0.78, ry * 0.78, from = 3.4, to = 5.2, w = 0.30,
        a = ringA * 0.5, seed = 32)
}

/** a shadow branch: a brushed spine with nine leaves; `a` sets the opacity. */
internal fun InkPad.leafShadow(ox: Number, oy: Number, s: Number, a: Number, tone: String = "7C8C9A", seed: Int = 0) {
    // `s` scales every length; `a` is multiplied into every alpha.
    val ox = ox.d; val oy = oy.d; val s = s.d; val a = a.d
    val t = InkRGB(tone)
    // spine
    brush(listOf(pt(ox, oy), pt(ox + 14 * s, oy + 10 * s), pt(ox + 28 * s, oy + 8 * s)),
        w0 = 0.80 * s, w1 = 0.40 * s, c = t, a = a * 0.9, swell = 0.2)
    // Leaves are placed at nine evenly spaced x positions from ox to ox + 28s; their y follows
    // sin(i / 8 × 1.8) × 10s, so at i = 8 it is about 9.7s below oy.
    repeat(9) { i ->
        val px = ox + 28 * s * (i / 8.0); val py = oy + sin(i / 8.0 * 1.8) * (10 * s)
        // Leaves alternate sides at ±0.9 rad, plus a small per-leaf random tilt.
        val dir = if (i % 2 == 0) -0.9 else 0.9
        leaf(pt(px, py), dir + (rn(i + seed, 111) - 0.5) * 0.5,
            (8 + rn(i + seed, 112) * 3) * s, 1.6 * s, t.c(a))
    }
}

/** one hill layer: a wavy crest filled down past the bottom edge, with an optional ink line. */
internal fun InkPad.ridge(
    base: Number, amp: Number, seed: Int, phase: Number = 0.0,
    color: InkRGB, alpha: Number, fade: InkRGB? = null, blur: Number = 0.6, inkLine: Number = 0.0,
) {
    // The crest is sampled at 31 points (steps 0..30), from x = -4 to W + 4.
    val base = base.d; val amp = amp.d; val phase = phase.d; val alpha = alpha.d
    val steps = 30
    val crest = (0..steps).map { i ->
        val t = i.toDouble() / steps
        // The range starts 4 before zero and ends 4 past W, so the blurred fill edges fall outside
        // that span.
        val x = -4.0 + t * (W + 8)
        // Three sines of falling amplitude (0.55, 0.28, 0.10) sum to between -0.93 and 0.93;
        // adding 0.5 and multiplying by amp places the crest between base - 1.43·amp and base +
        // 0.43·amp.
        val y = base - (sin(t * 5 + phase + seed) * 0.55 +
            sin(t * 11 + phase * 1.7 + seed * 2.1) * 0.28 + sin(t * 23 + seed * 3.3) * 0.10 + 0.5) * amp
        InkPoint(x, y)
    }
    val fill = Path().apply {
        // The fill starts below H + 6, climbs to the first crest point, follows the crest, then
        // drops back down at W + 4 and closes.
        moveTo(-4f, (H + 6).toFloat())
        crest.forEach { lineTo(it.x.toFloat(), it.y.toFloat()) }
        lineTo((W + 4).toFloat(), (H + 6).toFloat()); close()
    }
    // Vertical gradient from full alpha at base - amp to a quarter alpha at base + 2.6·amp; the
    // fade colour falls back to `color` when it is null.
    softFill(fill, lin(listOf(color.c(alpha), (fade ?: color).c(alpha * 0.25)),
        InkPoint(0.0, base - amp), InkPoint(0.0, base + 2.6 * amp)), blur = blur)
    // A crest ink line is drawn only for a positive inkLine value, using the same seed as the
    // crest shape.
    if (inkLine.d > 0.0) sketch(crest, w = 0.50, a = inkLine, seed = seed)
}

/** three soft horizontal mist washes. */
internal fun InkPad.mist(y: Number, ry: Number = 5, alpha: Number = 0.7, tone: InkRGB = InkRGB("F3EDE0"), seed: Int = 0) {
    // ry sets both the vertical jitter range and the height of each wash.
    val y = y.d; val ry = ry.d
    // The three washes are centred near 0.2, 0.5 and 0.8 of W, each jittered by up to ±10 in x and
    // 0.5·ry in y, and each is 0.5·W wide, so neighbours overlap.
    repeat(3) { i ->
        wash(ell(W * (0.2 + i * 0.3) + (rn(i + seed, 161) - 0.5) * 20,
            y + (rn(i + seed, 162) - 0.5) * ry, W * 0.5, ry * 1.0),
            tone, alpha, blur = ry * 0.7)
    }
}

/** a filled circle with a soft halo. */
internal fun InkPad.disc(
    cx: Number, cy: Number, r: Number, c: String, halo: String,
    a: Number = 0.9, haloA: Number = 0.35,
) {
    // The halo is drawn first, at 2.6 × r, so the disc paints over its centre.
    val cx = cx.d; val cy = cy.d; val r = r.d
    // glow takes the halo colour as a hex string and alpha haloA.
    glow(cx, cy, r * 2.6, halo, haloA)
    // lighter toward the upper-left so it doesn't read as a hard token
    softFill(ell(cx, cy, r, r), lin(listOf(InkRGB(c).mix(white, 0.3).c(a.d), InkRGB(c).c(a.d)),
        pt(cx - r, cy - r), pt(cx + r, cy + r)), blur = 0.4)
}

/** a stylized pine: sketched trunk, five alternating branch tiers and a crown. */
internal fun InkPad.pineTree(x: Number, base: Number, s: Number, a: Number, tone: String = "2F3A33") {
    // `a` is the alpha for the trunk; branches, foliage and needles use fixed fractions of it.
    val x = x.d; val base = base.d; val s = s.d; val a = a.d
    val t = InkRGB(tone)
    sketch(listOf(pt(x, base), pt(x + s * 0.9, base - 13 * s), pt(x - s * 0.5, base - 30 * s)),
        w = 0.95 * s, a = a, seed = x.toInt(), color = t)
    repeat(5) { i ->
        val dir = if (i % 2 == 0) -1.0 else 1.0
        // Tier heights climb 5.2s apart from 8s above the base: i = 0 at base - 8s, i = 4 at base
        // - 28.8s.
        val ty = base - (8 + i * 5.2) * s
        // Tiers narrow from 9s at the bottom to 4s at the top (i = 4).
        val tw = (9 - 5 * (i / 4.0)) * s
        // Tiers alternate left and right of the trunk; the branch tip sits at 62 % of the tier
        // width.
        val tip = x + tw * 0.62 * dir
        sketch(listOf(pt(x, ty + 1.6 * s),
            pt(x + dir * tw * 0.3, ty + 0.6 * s),   // skewed droop
            pt(tip, ty)),
            w = s * 0.7, a = a * 0.9, seed = i * 3 + x.toInt(), color = t)
        // The lower foliage ellipse tilts slightly against the branch direction; the smaller upper
        // layer below sits 0.8s higher.
        softFill(ell(tip, ty - 0.6 * s, tw, 2.4 * s, rot = -0.08 * dir),
            t, a * 0.62, blur = s * 0.5)
        // smaller upper layer of the tier
        softFill(ell(tip, ty - 1.4 * s, tw * 0.72, 1.3 * s), t, a * 0.50, blur = 0.4 * s)
        // two needle strokes at the branch end
        repeat(2) { k ->
            val ang = (if (dir > 0.0) -0.3 else -2.84) + (k - 0.5) * 0.7
            // Needle angles for right tiers are -0.3 ± 0.35 rad; for left tiers -2.84 ± 0.35, the
            // mirror of -0.3 across the vertical. They start 0.85 × tw beyond the tip.
            val end = tip + 0.85 * (dir * tw)
            sketch(listOf(pt(end, ty),
                pt(end + cos(ang) * 1.4 * s, ty + sin(ang) * 1.4 * s),
                pt(end + cos(ang) * 2.8 * s, ty + sin(ang) * 2.8 * s)),
                w = 0.18 * s, a = a * 0.55, seed = i * 5 + k, color = t)
        }
    }
    // crown
    softFill(ell(x - 0.4 * s, base - 31 * s, 3.4 * s, s * 1.8), t, a * 0.6, blur = 0.4 * s)
}

/** a bamboo stalk with bend, nodes, and arcing leaves. */
internal fun InkPad.bambooStalk(
    x: Number, y0: Number, y1: Number, w: Number, a: Number,
    bend: Number = 2, leaves: Boolean = true, seed: Int = 0, tone: String = "55734F",
) {
    // The stalk runs from y0 to y1 and leans by `bend` at its midpoint and by 0.4 × bend at the
    // top.
    val x = x.d; val y0 = y0.d; val y1 = y1.d; val w = w.d; val a = a.d; val bend = bend.d
    val t = InkRGB(tone)
    // shaft — tapering stroke through a bent midpoint
    softFill(varStroke(listOf(pt(x, y0), pt(x + bend, (y0 + y1) / 2),
        pt(x + bend * 0.4, y1))) { p -> w * (1.0 - p * 0.3) },
        lin(listOf(t.mix(white, 0.3).c(a), t.c(a), t.mix(ink, 0.3).c(a)),
            pt(x - w, 0), pt(x + w, 0)), blur = 0.25)
    // node marks following the bend of the stalk
    val nodes = (abs(y0 - y1) / 18).toInt()
    (1..maxOf(nodes, 1)).forEach { k ->
        val f = k / (nodes + 1.0)
        // Node count is |y0 - y1| / 18, rounded down; for a span of 60 that gives 3 nodes at f =
        // 1/4, 2/4, 3/4. A span under 18 still draws one mark, and since f = 1 / (0 + 1) that mark
        // sits at y1.
        val ty = y0 + (y1 - y0) * f
        // The x offset follows a parabola peaking at f = 0.5 plus a linear lean. For f = 0.5: (1 -
        // 0) × 0.9 × bend + 0.2 × bend = 1.1 × bend.
        val tx = x + (1 - (2 * f - 1).pow(2)) * bend * 0.9 + bend * 0.4 * f
        // Node mark colour is mixed from ink and the stalk tone.
        sketch(listOf(pt(tx - 0.7 * w, ty), pt(tx, ty + 0.3), pt(tx + 0.7 * w, ty - 0.2)),
            w = 0.4, a = 0.9 * a, seed = seed + k, color = ink.mix(t, 0.4))
    }
    // Leaves all start from the top end of the stalk.
    if (leaves) {
        val tip = pt(x + bend * 0.4, y1)
        repeat(7) { i ->
            val ang = -1.5 + (i - 3) * 0.42 + (rn(i + seed, 171) - 0.5) * 0.2
            // Angles fan evenly around -1.5 rad in steps of 0.42, from -2.76 at i = 0 to -0.24 at
            // i = 6, plus small jitter; length and green mix also vary per leaf.
            leaf(tip, ang, 12 + rn(i + seed, 172) * 6, 1.9,
                t.mix(InkRGB("9CBC82"), 0.25 + rn(i + seed, 173) * 0.4).c(0.95 * a), ink.c(0.2))
        }
    }
}

/** sparse diagonal rain marks over a region (default whole frame). */
internal fun InkPad.rainStreaks(
    count: Int, seed: Int, a: Number, len: Number = 7,
    slant: Number = 0.14, tone: String = "6C7480", region: InkRect? = null,
) {
    // With no region the streaks spread over a rectangle from (0, 0) to (W, H).
    val r = region ?: InkRect(0.0, 0.0, W.toDouble(), H.toDouble())
    val t = InkRGB(tone)
    repeat(count) { i ->
        val sx = r.minX + rn(i + seed, 181) * r.width
        val sy = r.minY + rn(i + seed, 182) * r.height
        // Each streak's length is len scaled by a per-streak random factor.
        val l = len.d * (0.6 + rn(i + seed, 183) * 0.8)
        // The end point is l down and slant × l × 2 across; with slant 0.14 and l = 7, that is
        // about 1.96 across.
        brush(listOf(pt(sx, sy), pt(sx + slant.d * l * 2, sy + l)),
            w0 = 0.30, w1 = 0.12, c = t, a = a.d * (0.4 + rn(i + seed, 184) * 0.6), swell = 0)
    }
}

/** concentric hand-drawn rings on water. */
internal fun InkPad.ripples(cx: Number, cy: Number, r: Number, a: Number, tone: String = "4F6572") {
    // Rings are flattened ellipses, 1.6 × rr wide and 0.5 × rr tall.
    val t = InkRGB(tone)
    repeat(3) { i ->
        val rr = r.d * (0.3 * i + 0.4)
        // Radii are 0.4, 0.7 and 1.0 × r, and alpha falls to 1, 0.72 and 0.44 × a, so the outer
        // rings fade.
        sketchArc(cx, cy, 1.6 * rr, rr * 0.5,
            from = 0, to = 6.1, w = 0.22, a = a.d * (1 - i * 0.28),
            seed = i + cx.toInt(), rot = 0.0, color = t)
    }
}

/** a teapot: spout, handle, body, lid and finial. */
internal fun InkPad.teapot(
    cx: Number, by: Number, s: Number, tone: String = "F2E8D2", deep: String = "CDBB98", seed: Int = 0,
) {
    // Every dimension is a multiple of s, so the teapot scales uniformly about (cx, by).
    val cx = cx.d; val by = by.d; val s = s.d
    val bodyC = InkRGB(tone); val deepC = InkRGB(deep)
    shade(cx + 2 * s, by + 0.5, 15 * s, 2.4 * s, 0.22)
    val spoutBase = by - 13 * s
    val bodyW = 11.5 * s
    val bodyH = 8.4 * s
    // The body ellipse's centre sits 8s above the base, with radii 11.5s by 8.4s.
    val bodyY = by - 8 * s
    // spout — long arcing curve, dark stroke with a lighter core
    val spout = Path().apply {
        // The spout starts at the upper right of the body, loops out to cx + 19s and comes back in
        // at by - 5s.
        moveTo((cx + 9.5 * s).toFloat(), spoutBase.toFloat())
        cubicTo((cx + 19 * s).toFloat(), (by - 15 * s).toFloat(), (cx + 19 * s).toFloat(), (by - 3 * s).toFloat(),
            (cx + 10 * s).toFloat(), (by - 5 * s).toFloat())
    }
    // Two passes over the same spout path: a wide dark line first, then a narrower light one on
    // top as the core.
    line(spout, deepC.mix(ink, 0.15), 0.9, 2.3 * s)
    // This path is drawn before the body, so the body fill covers the spout's root.
    line(spout, bodyC.mix(white, 0.3), 0.9, 1.2 * s)
    // handle
    val handle = listOf(pt(cx - 8 * s, bodyY),
        pt(cx - 13 * s, by - 12 * s), pt(cx - 18 * s, by - 15.5 * s))
    // The handle brush tapers from 4.2s at the body to 1.9s at its tip on the upper left.
    brush(handle, w0 = 4.2 * s, w1 = 1.9 * s, c = deepC.mix(bodyC, 0.4), a = 1, swell = 0.1)
    // The handle outline is the same points lifted 1.6s, so it reads as the handle's top edge.
    sketch(handle.map { pt(it.x, it.y - 1.6 * s) }, w = 0.4, a = 0.4, seed = seed + 2)
    // body — lighter on the left, deep tone on the right
    val body = ell(cx, bodyY, bodyW, bodyH)
    // Horizontal gradient over ±11s; the lid further down reuses the same lightened-to-deep
    // scheme.
    softFill(body,
        lin(listOf(bodyC.mix(white, 0.4).c(1), bodyC.c(1), deepC.c(1)),
            pt(cx - 11 * s, bodyY), pt(cx + 11 * s, bodyY)), blur = 0.35)
    // The mottle box spans 22s × 16s above the base.
    mottle(body, deepC, 0.20, 3, seed + 5,
        InkRect(cx - 11 * s, by - 16 * s, 22 * s, 16 * s))
    // A tilted white streak on the upper left of the body as a highlight.
    wash(ell(cx - 5 * s, by - 10 * s, 1.8 * s, 4 * s, rot = 0.3), white, 0.55, blur = 1.2)
    // Outline arc over 0.1–6.1 rad, leaving a small gap.
    sketchArc(cx, bodyY, bodyW, bodyH, from = 0.1, to = 6.1, w = 0.5, a = 0.5, seed = seed + 1)
    // lid — small dome
    val ly = by - 15.2 * s
    // Lid dome: one quadratic curve rising 4s above ly and closed by a straight base.
    softFill(Path().apply {
        moveTo((cx - 6.2 * s).toFloat(), (ly + 1.4 * s).toFloat())
        quadTo(cx.toFloat(), (ly - 4 * s).toFloat(), (cx + 6.2 * s).toFloat(), (ly + 1.4 * s).toFloat()); close()
    }, lin(listOf(bodyC.mix(white, 0.4).c(1), deepC.c(1)),
        pt(cx - 6 * s, ly), pt(cx + 6 * s, ly)), blur = 0.25)
    // The lid outline is sketched 0.1s wider than the fill and peaks at ly - 3s, slightly below
    // the curve's control point.
    sketch(listOf(pt(cx - 6.3 * s, ly + 1.4 * s), pt(cx, ly - 3 * s),
        pt(cx + 6.3 * s, ly + 1.4 * s)), w = 0.45, a = 0.50, seed = seed + 3)
    // Partial ellipse under the lid along its base line.
    sketchArc(cx, ly + 1.4 * s, 6.3 * s, 1.5 * s, from = 0.1, to = 3.05, w = 0.4,
        a = 0.45, seed = seed + 4)
    // finial — a small lit ball
    fillS(ell(cx, ly - 3.6 * s, 1.5 * s, 1.5 * s),
        rad(listOf(bodyC.mix(white, 0.4).c(1), deepC.c(1)),
            pt(cx - 0.4 * s, ly - 4 * s), 2 * s))
    // The finial's outline nearly completes the circle (0–6.2 rad).
    sketchArc(cx, ly - 3.6 * s, 1.5 * s, 1.5 * s, from = 0, to = 6.2, w = 0.3,
        a = 0.45, seed = seed + 6)
}

/** a wrapped parcel: front, top and side faces, inked edges and twine with a bow. */
internal fun InkPad.parcel(
    x0: Number, y0: Number, w: Number, h: Number,
    tone: String = "E6DCC6", deep: String = "C6B797", twine: String = "7A6247",
    ribbon: Boolean = false, seed: Int = 0,
) {
    // Three faces share the corner (x0 + w, y0); the top and side are offset by the same skew
    // vector.
    val x0 = x0.d; val y0 = y0.d; val w = w.d; val h = h.d
    val ca = InkRGB(tone); val cb = InkRGB(deep); val cd = InkRGB(twine)
    // skewY is negative, so the top and side faces go up. For example, w = 20 and h = 10 give
    // skewX = 4.4 and skewY = -4.2.
    val skewX = w * 0.22; val skewY = -h * 0.42
    // The shadow is centred a little right of the front face's middle, to fall under the side face
    // too.
    shade(x0 + w * 0.55, y0 + h + 0.4, w * 0.72, 2.6, 0.24)
    val front = poly(listOf(pt(x0, y0), pt(x0 + w, y0),
        pt(x0 + w, y0 + h), pt(x0, y0 + h)))
    val top = poly(listOf(pt(x0, y0), pt(x0 + skewX, y0 + skewY),
        pt(x0 + w + skewX, y0 + skewY), pt(x0 + w, y0)))
    val side = poly(listOf(pt(x0 + w, y0), pt(x0 + w + skewX, y0 + skewY),
        pt(x0 + w + skewX, y0 + h + skewY), pt(x0 + w, y0 + h)))
    // Front: diagonal gradient from tone to deep; top is lighter; side is the deep tone darkened
    // with ink, so the three faces read as separate planes.
    softFill(front, lin(listOf(ca.c(1), cb.c(1)),
        pt(x0, y0), pt(x0 + w, y0 + h)), blur = 0.30)
    softFill(top, lin(listOf(ca.mix(white, 0.4).c(1), ca.c(1)),
        pt(x0, y0), pt(x0 + w, y0 + skewY)), blur = 0.30)
    softFill(side, cb.mix(ink, 0.12), 0.95, blur = 0.30)
    // Mottle is limited to the front face.
    mottle(front, cb, 0.14, 4, seed, InkRect(x0, y0, w, h))
    // faint horizontal stripes across the front
    clipped(front) { repeat(10) { i -> val yy = y0 + i * h / 10
        brush(listOf(pt(x0, yy), pt(x0 + w * 0.5, yy + 0.3), pt(x0 + w, yy)),
            w0 = 0.14, w1 = 0.14, c = cb, a = 0.20, swell = 0.1) } }
    // edges — closed outline on the front, open lines on the top and side
    val hexgram = listOf(pt(x0, y0), pt(x0 + w, y0),
        pt(x0 + w, y0 + h), pt(x0, y0 + h))
    // The front outline is closed; the top and side use closed = false with only their outer
    // edges, so the lines shared with the front are not inked twice.
    edges(hexgram, w = 0.40, a = 0.45, seed = seed + 1)
    edges(listOf(pt(x0, y0), pt(x0 + skewX, y0 + skewY),
        pt(x0 + w + skewX, y0 + skewY), pt(x0 + w, y0)),
        w = 0.38, a = 0.40, seed = seed + 2, closed = false)
    edges(listOf(pt(x0 + w + skewX, y0 + skewY), pt(x0 + w + skewX, y0 + h + skewY),
        pt(x0 + w, y0 + h)),
        w = 0.38, a = 0.40, seed = seed + 3, closed = false)
    // A ribbon gives the twine a thicker stroke (1.3 vs 0.5) and a larger bow (3.4 vs 2.8).
    val cw = if (ribbon) 1.3 else 0.5
    // The vertical twine runs down the centre of the front and continues up the top face along the
    // skew.
    sketch(listOf(pt(x0 + w * 0.5, y0), pt(x0 + w * 0.5, y0 + h)),
        w = cw, a = 0.7, seed = seed + 4, color = cd)
    // This leg starts where the vertical twine meets the top edge.
    sketch(listOf(pt(x0 + w * 0.5, y0), pt(x0 + w * 0.5 + skewX, y0 + skewY)),
        w = cw, a = 0.65, seed = seed + 5, color = cd)
    // The horizontal twine crosses the front at 42 % of its height and wraps onto the side face.
    val by = y0 + h * 0.42
    sketch(listOf(pt(x0, by), pt(x0 + w, by)), w = cw, a = 0.6, seed = seed + 6, color = cd)
    sketch(listOf(pt(x0 + w, by), pt(x0 + w + skewX, by + skewY)),
        w = cw, a = 0.55, seed = seed + 7, color = cd)
    // twine bow on the top face
    val tcx = x0 + w * 0.5 + skewX * 0.55; val tcy = y0 + skewY * 0.45; val lw = if (ribbon) 3.4 else 2.8
    // The two loops mirror each other: same size, offset ±0.7 × lw, rotated -0.5 and +0.5.
    sketchArc(tcx - lw * 0.7, tcy - 0.15 * lw, lw, lw * 0.62, from = 0, to = 6.2,
        w = cw * 0.9, a = 0.7, seed = seed + 8, rot = -0.5, color = cd)
    sketchArc(tcx + lw * 0.7, tcy - 0.15 * lw, lw, lw * 0.62, from = 0, to = 6.2,
        w = cw * 0.9, a = 0.7, seed = seed + 9, rot = 0.5, color = cd)
    // The two tails hang down from the bow centre with fixed offsets that do not scale with lw.
    sketch(listOf(pt(tcx, tcy), pt(tcx - 2.4, tcy + 3.4), pt(tcx - 3.6, tcy + 5.4)),
        w = cw, a = 0.65, seed = seed + 10, color = cd)
    sketch(listOf(pt(tcx, tcy), pt(tcx + 2, tcy + 3.2), pt(tcx + 3.4, tcy + 5)),
        w = cw, a = 0.65, seed = seed + 11, color = cd)
    // The knot dot scales with the twine width.
    dot(tcx, tcy, 1.1 * cw, cd, 0.85)
}

/** a lisianthus: stem, two leaves, five petals and a centre. */
internal fun InkPad.lisianthus(
    bx: Number, by: Number, hx: Number, hy: Number, s: Number = 1,
    tone: String = "B9A0CC", deep: String = "8467A0",
) {
    // (bx, by) is the stem base and (hx, hy) the flower head; s scales leaves, petals and centre.
    val bx = bx.d; val by = by.d; val hx = hx.d; val hy = hy.d; val s = s.d
    val ca = InkRGB(tone); val cb = InkRGB(deep)
    // The stem bows through a midpoint shifted 2 right and 3 down from the straight line.
    sketch(listOf(pt(bx, by), pt((bx + hx) / 2 + 2, (by + hy) / 2 + 3), pt(hx, hy)),
        w = 0.7 * s, a = 0.7, seed = 41, color = InkRGB("5E8A62"))
    // two leaves on the stem
    val ex = bx + (hx - bx) * 0.3; val ey = by + (hy - by) * 0.3
    leaf(pt(ex, ey), 0.7, 7 * s, 2.2 * s, InkRGB("7DA878").c(0.9), InkRGB("3E6A48").c(0.4))
    leaf(pt(ex, ey), -2.4, 5.5 * s, 1.9 * s, InkRGB("86B081").c(0.9), InkRGB("3E6A48").c(0.4))
    // five petals with darker outlines
    repeat(5) { i ->
        val ang = i * 1.2566 + 0.4
        // Petal angles step by 1.2566 rad, so five steps cover about 6.283, one full turn,
        // starting at 0.4. Centres sit on an ellipse of 2.6s by 2.2s around the head.
        val px = hx + cos(ang) * 2.6 * s; val py = hy + sin(ang) * 2.2 * s
        // Each petal ellipse is rotated to its own angle.
        softFill(ell(px, py, 3.6 * s, 3.0 * s, rot = ang),
            lin(listOf(ca.mix(white, 0.25).c(0.96), cb.mix(ca, 0.4).c(0.96)),
                pt(px - 3, py - 3), pt(px + 3, py + 3)), blur = 0.25)
        // The outline arc leaves a gap (0–5.4 rad) on each petal.
        sketchArc(px, py, 3.6 * s, 3.0 * s, from = 0, to = 5.4, w = 0.28, a = 0.30,
            seed = i + 50, rot = ang, color = cb.mix(ink, 0.3))
    }
    // centre
    fill(ell(hx, hy, 1.1 * s, 1.1 * s), InkRGB("E9D58F"), 0.95)
}

/** a lamp: warm glow, flat base, sketched stem and a shaded head. */
internal fun InkPad.lamp(bx: Number, by: Number, s: Number, glowR: Number = 36) {
    // s scales the whole lamp; glowR is not multiplied by s.
    val bx = bx.d; val by = by.d; val s = s.d
    // warm bloom around the head
    val cxW = bx + 7 * s; val cxH = by - 44 * s
    // The bloom is centred at (bx + 7s, by - 44s), near the head drawn further down.
    glow(cxW, cxH, glowR, "FFD58A", 0.55)
    // The shadow is drawn under the base ellipse, which is filled next.
    shade(bx + 1, by + 0.6, 9 * s, 1.6 * s, 0.20)
    // base — cream ellipse
    val shade = ell(bx, by - 0.8 * s, 9 * s, 2.2 * s)
    softFill(shade, lin(listOf(InkRGB("F2EBDD").c(1), InkRGB("CFC5B2").c(1)),
        pt(bx - 9 * s, by), pt(bx + 9 * s, by)), blur = 0.25)
    // Only the front half of the base outline is inked.
    sketchArc(bx, by - 0.8 * s, 9 * s, 2.2 * s, from = 0.1, to = 3.05, w = 0.4, a = 0.45, seed = 61)
    // stem — hand-sketched to the fixture
    sketch(listOf(pt(bx, by - 1.6 * s), pt(bx - 0.4 * s, by - 20 * s),
        pt(bx + s, by - 38 * s)),
        w = 0.9 * s, a = 0.55, seed = 62, color = InkRGB("6E655A"))
    // lamp head
    val bulb = Path().apply {
        // The head runs from (bx - 3s, by - 37s) up over a control point at by - 56s to (bx + 16s,
        // by - 36s). It returns along a shallow underside to the start, so the path ends where it
        // began.
        moveTo((bx - 3 * s).toFloat(), (by - 37 * s).toFloat())
        quadTo((bx + s).toFloat(), (by - 56 * s).toFloat(), (bx + 16 * s).toFloat(), (by - 36 * s).toFloat())
        quadTo(cxW.toFloat(), (by - 33 * s).toFloat(), (bx - 3 * s).toFloat(), (by - 37 * s).toFloat())
    }
    // The head gradient runs from a lightened cream at the upper left to a darker cream at the
    // lower right.
    softFill(bulb, lin(listOf(InkRGB("F2EBDD").mix(white, 0.5).c(1), InkRGB("D8CDB8").c(1)),
        pt(bx, by - 50 * s), pt(bx + 16 * s, by - 36 * s)), blur = 0.25)
    // The top contour is sketched with four points that roughly follow the curve.
    sketch(listOf(pt(bx - 3 * s, by - 37 * s), pt(bx + s, by - 50 * s),
        pt(bx + 10 * s, by - 52 * s), pt(bx + 16 * s, by - 36 * s)),
        w = 0.5, a = 0.5, seed = 63)
    // The lower rim is sketched separately, through a point at by - 34.4s.
    sketch(listOf(pt(bx - 3 * s, by - 37 * s), pt(bx + 6 * s, by - 34.4 * s),
        pt(bx + 16 * s, by - 36 * s)), w = 0.4, a = 0.5, seed = 64)
    // bright warm spot under the head
    glow(bx + 8 * s, by - 35 * s, 7 * s, "FFE7A8", 0.95)
}

/** a rotated notebook: shadow, page block, cover with an optional band, inked edges. */
internal fun InkPad.notebook(
    cx: Number, cy: Number, w: Number, h: Number, rot: Number,
    tone: String = "F4EEDD", band: Boolean = true,
) {
    // rot is in radians and applies to every point through rp.
    val cx = cx.d; val cy = cy.d; val w = w.d; val h = h.d; val rot = rot.d
    // Local coordinates centre on (cx, cy): u runs -hw..hw and v runs -hh..hh, with the page block
    // hanging 1.8 below v = hh.
    val hw = w / 2; val hh = h / 2
    // rotates a local (u, v) offset about the centre
    fun rp(u: Double, v: Double) = InkPoint(cx + cos(rot) * u - sin(rot) * v,
        cy + u * sin(rot) + v * cos(rot))
    // contact shadow, offset down and right
    wash(poly(listOf(rp(-hw + 1, -hh + 2), rp(hw + 1.6, -hh + 2.2),
        rp(hw + 1.6, hh + 2.4), rp(-hw + 1, hh + 2.4))),
        InkRGB("5A4A3A"), 0.28, blur = 1.4)
    // page block below the cover
    fill(poly(listOf(rp(-hw, hh), rp(hw, hh), rp(hw, hh + 1.8), rp(-hw, hh + 1.8))), InkRGB("E8DFC9"), 1)
    // Three page lines at quarter steps inside the 1.8-deep block: hh + 0.45, 0.9 and 1.35.
    repeat(3) { i -> val pv = hh + (i + 1) * 1.8 / 4
        // rp rotates (u, v) by rot about the centre: with rot = 0 a point is (cx + u, cy + v);
        // with rot = π/2, rp(u, v) = (cx - v, cy + u).
        brush(listOf(rp(-hw, pv), rp(hw, pv)), w0 = 0.15, w1 = 0.15, c = ink, a = 0.25, swell = 0) }
    // cover
    val spine0 = rp(-hw, -hh); val spine1 = rp(hw, -hh)
    // The cover is drawn after the page block; it shares the edge v = hh, so the block shows only
    // below it.
    val coverPts = listOf(spine0, spine1, rp(hw, hh), rp(-hw, hh))
    // Diagonal gradient from the spine-side corner spine0 to the opposite corner.
    softFill(poly(coverPts), lin(listOf(InkRGB(tone).mix(white, 0.4).c(1), InkRGB(tone).c(1),
        InkRGB(tone).mix(InkRGB("BFB291"), 0.4).c(1)), spine0, rp(hw, hh)), blur = 0.25)
    // The band is a vertical strip at 52–62 % of the half-width, extending slightly (0.36) past
    // the cover bottom.
    if (band) fill(poly(listOf(rp(hw * 0.52, -hh), rp(hw * 0.62, -hh),
        rp(hw * 0.62, hh + 1.8 * 0.2), rp(hw * 0.52, hh + 1.8 * 0.2))), InkRGB("8C8274"), 0.38)
    // The cover outline is closed; the page block is outlined open along its three outer sides.
    edges(listOf(spine0, spine1, rp(hw, hh), rp(-hw, hh)), w = 0.42, a = 0.50, seed = 71)
    // open outline around the page block
    edges(listOf(rp(-hw, hh), rp(-hw, hh + 1.8), rp(hw, hh + 1.8), rp(hw, hh)),
        w = 0.36, a = 0.40, seed = 72, closed = false)
}

/** a fountain pen lying at an angle, with a thin highlight along the barrel. */
internal fun InkPad.fountainPen(x0: Number, y0: Number, x1: Number, y1: Number, w: Number = 1.4) {
    // w is the barrel width; the tip end narrows to 0.9 × w.
    val x0 = x0.d; val y0 = y0.d; val x1 = x1.d; val y1 = y1.d; val w = w.d
    val mx = (x0 + x1) / 2; val my = (y0 + y1) / 2
    // The shadow is rotated by the pen's own angle, atan2(y1 - y0, x1 - x0), and offset down-right
    // of the midpoint.
    shade(mx + 1, my + 1.4, abs(x1 - x0) * 0.55, 0.9, 0.2, atan2(y1 - y0, x1 - x0))
    // Drawn through the midpoint, so the barrel is a straight three-point brush.
    brush(listOf(pt(x0, y0), pt(mx, my), pt(x1, y1)),
        w0 = w, w1 = 0.9 * w, c = InkRGB("2F2C2A"), a = 0.95, swell = 0.1)
    // The highlight is lifted slightly and stops 8 units short of x1, so it does not reach the
    // tip.
    brush(listOf(pt(x0 + 1, y0 - 0.3), pt(x1 - 8, y1 - 0.4)),
        w0 = 0.22 * w, w1 = 0.15 * w, c = white, a = 0.40, swell = 0)
}

/** an open folding fan: paper leaf with a small painted scene, ribs, guard sticks and pivot. */
internal fun InkPad.fan(px: Number, py: Number, r: Number, from: Number, to: Number, ribs: Int = 11) {
    // from and to are angles in radians measured from the pivot (px, py); r is the leaf's outer
    // radius.
    val px = px.d; val py = py.d; val r = r.d; val from = from.d; val to = to.d
    // at() converts a polar (radius, angle) around the pivot into a point.
    fun at(rr: Double, ang: Double) = InkPoint(px + cos(ang) * rr, py + sin(ang) * rr)
    fun Path.mv(p: InkPoint) = moveTo(p.x.toFloat(), p.y.toFloat())
    fun Path.ln(p: InkPoint) = lineTo(p.x.toFloat(), p.y.toFloat())
    val sheet = Path().apply {
        // The leaf outline starts at 0.16 × r on the first edge, so the part near the pivot is
        // left bare.
        mv(at(r * 0.16, from)); ln(at(r, from))
        // The outer edge is sampled in 14 steps with a small radial wobble of sin(i × 0.8) × 0.8.
        for (i in 1..14) ln(at(r + sin(i * 0.8) * 0.8, from + (to - from) * i / 14))
        // The outline returns to the inner radius along the second edge; close() joins the inner
        // ends with a straight chord.
        ln(at(r * 0.16, to)); close()
    }
    // The shadow is rotated to the fan's middle angle.
    shade(px + 3, py + 3, r * 0.7, r * 0.30, 0.18, (from + to) / 2)
    // Radial gradient centred on the pivot, with radius r.
    softFill(sheet, rad(listOf(InkRGB("FAF3DC").c(1), InkRGB("E9DCB8").c(1)),
        pt(px, py), r), blur = 0.30)
    // The scene and ribs are clipped to the leaf, so rib ends and leaf strokes cannot pass its
    // outline.
    clipped(sheet) {
        // tiny hand-inked scene: a sketched hillside line + a few leaf strokes
        val mi = (from + to) / 2
        // The hillside runs from 40 % to 85 % of the radius, slightly across the middle angle.
        val p0 = at(r * 0.4, mi - 0.1); val p1 = at(r * 0.85, mi + 0.12)
        // The midpoint is raised by 1.5, so the hill line arcs upward.
        sketch(listOf(p0, pt((p0.x + p1.x) / 2, (p0.y + p1.y) / 2 - 1.5), p1),
            w = 0.6, a = 0.5, seed = 81)
        // Five leaves at t = 0, 0.25 … 1 along the hill line, lifted 1 above it.
        repeat(5) { i -> val t = i.toDouble() / 4
            // Leaf angles alternate between -0.6 and 1.6 rad.
            leaf(pt(p0.x + (p1.x - p0.x) * t, p0.y + (p1.y - p0.y) * t - 1.0),
                -0.6 + (i % 2) * 2.2, 5.2, 1.0, ink.c(0.5)) }
        // ribs radiating from the pivot, hairline inked
        repeat(ribs) { i ->
            val ang = from + (to - from) * i / (ribs - 1)
            // Ribs are evenly spaced with both end angles included; with ribs = 11 the step is (to
            // - from) / 10.
            sketch(listOf(at(r * 0.16, ang), at(r * 0.6, ang), at(r, ang)),
                w = 0.22, a = 0.28, seed = i + 90, color = InkRGB("8A7448"))
        }
    }
    // guard sticks on both outer edges
    listOf(from, to).forEach { ang ->
        brush(listOf(at(-r * 0.2, ang), at(r * 0.4, ang), at(r * 1.02, ang)),
            w0 = 1.4, w1 = 1.0, c = InkRGB("C9A56C"), a = 0.95, swell = 0.1)
        // A thin ink pass over each stick gives it a dark core.
        brush(listOf(at(-r * 0.2, ang), at(r * 0.4, ang), at(r * 1.02, ang)),
            w0 = 0.4, w1 = 0.3, c = ink, a = 0.4, swell = 0)
    }
    // outer edge line
    sketch(listOf(at(r, from), at(r, (from + to) / 2), at(r, to)), w = 0.4, a = 0.4, seed = 99)
    // rivet — the pivot, small and dark
    fill(ell(px, py, 1.1, 1.1), InkRGB("8A6A44"), 0.9)
}

/** a bundle of wheat stalks: sketched stems, grains along each head and awns at the tip. */
internal fun InkPad.wheat(bx: Number, by: Number, tx: Number, ty: Number, count: Int = 5) {
    // (bx, by) is where the stems gather and (tx, ty) where the heads cluster.
    val bx = bx.d; val by = by.d; val tx = tx.d; val ty = ty.d
    val straw = InkRGB("D2B27A"); val tip = InkRGB("C4A46C")
    repeat(count) { i ->
        val f = i - count / 2
        // Heads spread 3.4 apart per step; stem bases spread half as much, so the bundle narrows
        // at the bottom.
        val x0 = bx + 0.5 * (f * 3.4); val x1 = tx + f * 3.4
        // Outer stalks end lower by 3.2 per step from the centre, so the heads form a dome.
        val y1 = ty + abs(f) * 3.2
        sketch(listOf(pt(x0, by), pt((x0 + x1) / 2 + 1, (by + y1) / 2), pt(x1, y1)),
            w = 0.55, a = 0.55, seed = i + 100, color = tip.mix(ink, 0.2))
        // grains — alternating sides along the head
        val ang = atan2(y1 - by, x1 - x0)
        // Eight grains step back from the tip along the stalk over 11 units (the last sits at 7/8
        // × 11 = 9.625), alternating ±0.55 rad.
        repeat(8) { j ->
            val k = j.toDouble() / 8
            val ox = x1 - cos(ang) * k * 11.0; val oy = y1 - sin(ang) * k * 11.0
            val dir = ang + (if (j % 2 == 0) 1.0 else -1.0) * 0.55
            // A null outline colour is passed, unlike the leaves elsewhere in this file.
            leaf(pt(ox, oy), dir, 3.4, 0.95, straw.mix(InkRGB("F1DDA8"),
                0.25 + rn(j + i * 9, 121) * 0.4).c(0.95), null)
        }
        // awns fanning from the tip
        repeat(4) { k -> val a = ang + (k - 1.5) * 0.08
            // Four awns fan at ±0.04 and ±0.12 rad around the stalk angle, each 8 units long.
            brush(listOf(pt(x1, y1), pt(x1 + cos(a) * 3.5, y1 + sin(a) * 3.5),
                pt(x1 + cos(a) * 8.0, y1 + sin(a) * 8.0)),
                w0 = 0.18, w1 = 0.05, c = ink, a = 0.4, swell = 0) }
    }
}

/** a cup seen from directly above: rim, liquid disc and a highlight. */
internal fun InkPad.cupTop(
    cx: Number, cy: Number, r: Number, tone: String = "C58A55", liquid: String = "5B3A25", seed: Int = 0,
) {
    // Seen from above, so the shapes are true circles of radius r.
    val cx = cx.d; val cy = cy.d; val r = r.d
    // The shadow is centred slightly down-right and about 1.1 × r wide.
    shade(cx + 0.2 * r, cy + r * 0.25, r * 1.1, r * 1.0, 0.20)
    softFill(ell(cx, cy, r, r),
        lin(listOf(InkRGB(tone).mix(white, 0.3).c(1), InkRGB(tone).c(1)),
            pt(cx - r, cy - r), pt(cx + r, cy + r)), blur = 0.30)
    // The rim outline is inked before the liquid disc, which is filled next.
    sketchArc(cx, cy, r, r, from = 0.2, to = 6.1, w = 0.4, a = 0.45, seed = seed + 1)
    // liquid: the inner disc
    softFill(ell(cx, cy, r * 0.78, r * 0.78),
        lin(listOf(InkRGB(liquid).c(1), InkRGB(liquid).mix(InkRGB("A8764A"), 0.4).c(1)),
            pt(cx - r, cy - r), pt(cx + r, cy + r)), blur = 0.25)
    // A tilted white wash on the upper left of the liquid as a reflection.
    wash(ell(cx - 0.3 * r, cy - 0.3 * r, r * 0.25, r * 0.12, rot = -0.7), white, 0.4, blur = r * 0.1)
}

/** a bowl drawn with the cup shape, plus a small blue decoration. */
internal fun InkPad.bowl(cx: Number, by: Number, w: Number, h: Number, seed: Int = 0) {
    // Renamed locals avoid shadowing the Number parameters, which are passed on to cup.
    val by2 = by.d; val cx2 = cx.d; val w2 = w.d; val h2 = h.d
    // cup is called with no liquid and no speckle; taper 0.5 gives a narrower foot than cup's
    // default of 0.72, and ryk 0.14 gives a deeper rim ellipse.
    cup(cx2, by2, w2, h2, InkRGB("F6F3EA"), InkRGB("CFC8B8"), InkRGB("E5DFD0"),
        taper = 0.5, ryk = 0.14, seed = seed)   // cup shape with a narrower foot
    // blue decoration: arc, two leaves and a line
    val mark = InkRGB("5C7BA0")
    // The decoration is centred at 42 % of the bowl's height above the base.
    val cy = by2 - h2 * 0.42
    sketchArc(cx2, cy, w2 * 0.18, w2 * 0.10, from = 0, to = 5.8,
        w = 0.35, a = 0.50, seed = seed + 3, rot = 0.0, color = mark)
    // Two leaves at -0.9 and -2.2 rad from points just either side of centre; their length and
    // width scale with the bowl's width.
    leaf(pt(cx2 - w2 * 0.04, cy + 0.2), -0.9,
        w2 * 0.2, w2 * 0.04, mark.c(0.5))
    leaf(pt(cx2 + w2 * 0.04, cy + 0.2), -2.2,
        w2 * 0.2, w2 * 0.04, mark.c(0.5))
    // The lower band line sags toward the middle: its ends sit at 18 % of the height above the
    // base and its middle at 12 %.
    sketch(listOf(pt(cx2 - w2 * 0.38, by2 - h2 * 0.18), pt(cx2, by2 - h2 * 0.12),
        pt(cx2 + w2 * 0.38, by2 - h2 * 0.18)),
        w = 0.3, a = 0.45, seed = seed + 4, color = mark)
}
