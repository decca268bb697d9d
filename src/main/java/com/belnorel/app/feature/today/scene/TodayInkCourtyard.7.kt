package com.belnorel.app.feature.today.scene

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import com.belnorel.app.ink.InkRGB
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.sin

class TodayInkCourtyard {
    private val painter: InkPainter
    private val woodCol: InkRGB
    private val woodDeep: InkRGB
    private val snowCol: InkRGB
    private val snowShade: InkRGB

    // Draws the house on the left edge of the courtyard: wall, plinth, lattice window,
    // snowy roof, a small hanging board and a red lantern.
    private fun drawLeftHouse(ctx: InkCtx) {
        val hx = -2
        val hw = 86
        // main wall
        ctx.fill(
            rect(hx, 330f, hw, 150),
            vGrad(wallCol.mix(wallShade, 0.25), wallCol.mix(wallShade, 0.5), 330f, 480)
        )
        // dark timber band across the top of the wall
        val bandH = 30f
        ctx.fill(
            rect(hx, 330f, hw, 30),
            vGrad(woodDeep, woodDeep, 330f, 330f + bandH, 0.46, 0.0)
        )

        // stone foundation / plinth band
        ctx.fill(
            poly(listOf(pt(hx - 2, 462), pt(hx + hw, 462), pt(hx + hw + 4, 492), pt(hx - 2, 492))),
            vGrad(stoneCol.mix(pal.paper, 0.15), stoneCol.mix(wallShade, 0.55), 462, 492)
        )
        line(ctx, pt(hx - 2, 462), pt(hx + hw, 462), 0.9f, 0.6f, 0.3)
        line(ctx, pt(hx + hw, 462), pt(hx + hw + 4, 492), 0.9f, 0.6f, 0.22)
        // snow residue along the plinth's ledge
        snowCap(ctx, pt(hx - 2, 462), pt(hx + hw, 462), 5f)

        // little stone step at the right foot
        ctx.fill(
            poly(listOf(pt(hx + hw - 20, 498), pt(hx + hw + 10, 498), pt(hx + hw + 14, 516), pt(hx + hw - 24, 516))),
            vGrad(stoneCol.mix(pal.paper, 0.1), stoneCol.mix(ink, 0.25), 498, 516)
        )
        outline(ctx, poly(listOf(pt(hx + hw - 20, 498), pt(hx + hw + 10, 498), pt(hx + hw + 14, 516), pt(hx + hw - 24, 516))), 0.4, 0.8f)
        snowCap(ctx, pt(hx + hw - 20, 498), pt(hx + hw + 10, 498), 5f)

        // ── outer corner pier at the left edge ──
        ctx.fill(
            rect(hx, 300, 14, 164),
            vGrad(wallCol, wallCol.mix(wallShade, 0.4), 300, 464)
        )
        line(ctx, pt(hx + 14, 302), pt(hx + 14, 462), 1f, 0.6f, 0.3)

        // ── the lattice window on the house body ──
        drawLatticeWindow(ctx, Rect(hx + 16f, 394f, hx + 58f, 450f), 3, 4)

        // soft shadow under the window sill
        val prev = ctx.blurSigma
        // The blur is restored in finally so later fills stay sharp even if this fill throws.
        ctx.blurSigma = 3f
        try {
            ctx.fill(el(pt(36, 458), 26, 3), ink.c(0.12))
        } finally {
            ctx.blurSigma = prev
        }

        // wall weathering streaks
        for (i in 0 until 12) {
            val ry = 338 + i * 10.5f + painter.fixed(i, 84) * 3
            val rx = hx + 16 + painter.fixed(i, 85) * 24
            line(ctx, pt(rx, ry), pt(rx + 18 + painter.fixed(i, 86) * 30, ry + (painter.fixed(i, 87) - 0.5f)), 0.3f, 0.6f, 0.12, wallShade)
        }
        // shadow lines along the wall's right edge and the pier's edge
        line(ctx, pt(hx + hw, 336), pt(hx + hw, 462), 1f, 0.8f, 0.34)
        line(ctx, pt(hx + 14, 330), pt(hx + 14, 462), 1.2f, 0.9f, 0.38)

        // soft blurred shade at the wall's foot and along its left side
        val prevBlur = ctx.blurSigma
        // Same save and restore as the sill shadow; only these two shade ellipses get the wider
        // blur.
        ctx.blurSigma = 4f
        try {
            ctx.fill(el(pt(hx + 50, 455), 40, 9), wallShade.c(0.34))
            ctx.fill(el(pt(hx + 8, 440), 8, 40), wallShade.c(0.3))
        } finally {
            ctx.blurSigma = prevBlur
        }

        // ── vertical joints and a course line in the plinth ──
        for (bx in listOf(22f, 44f, 66f)) {
            line(ctx, pt(bx, 463), pt(bx + 1, 491), 0.6f, 0.5f, 0.2)
        }
        line(ctx, pt(hx - 2, 477), pt(hw, 477), 0.5f, 0.5f, 0.16)

        // ── wooden eave board below the roof ──
        ctx.fill(
            poly(listOf(pt(hx - 2, 296), pt(hx + hw + 36, 280), pt(hx + hw + 36, 296), pt(hx - 2, 316))),
            vGrad(woodCol.mix(woodDeep, 0.3), woodDeep, 280, 316)
        )

        // short tan strokes hanging along the eave
        for (i in 0 until 22) {
            // Twenty-two strokes from x = 0 to 121.8 follow the eave curve.
            val rx = i * 5.8f
            val ry = roofEaveY(rx)
            line(ctx, pt(rx, ry + 1), pt(rx + 1.2f, ry + 12 + rx / 120 * 0), 0.7f, 0.6f, 0.5, InkRGB("D8B48A"))
        }

        // ── the roof ──
        // sampled along the ridge line and the eave line from x = -6 over 130 units
        val leftX = -6f
        val roofW = 130f
        val tops = ArrayList<Offset>(); val eaves = ArrayList<Offset>()
        // Samples c = 0..26 give 27 points, so gx runs from -6 to 124 (26/26 × 130 − 6).
        val cols = 26
        for (c in 0..cols) {
            val gx = c.toFloat() / cols * roofW + leftX
            tops.add(pt(gx, roofTopY(gx)))
            eaves.add(pt(gx, roofEaveY(gx)))
        }
        // outline: along the ridge, a curl at the right end, then back along the eave
        val rp = Path().apply {
            moveTo(tops[0].x, tops[0].y)
            for (c in 1..cols) lineTo(tops[c].x, tops[c].y)
            // Curls from the last ridge sample at x = 124 out to (128, 262) before the outline
            // turns back along the eave.
            quadraticTo(130f, 272f, 128f, 262f)
            // Walking the eave in reverse keeps the outline a single loop that does not cross
            // itself.
            for (c in eaves.indices.reversed()) lineTo(eaves[c].x, eaves[c].y)
            close()
        }
        ctx.fill(rp, inkLinear(listOf(roofCol.mix(pal.paper, 0.2).c(1.0), roofCol.c(1.0)),
            pt(0, 205), pt(120, 276)))
        // tile-row lines, each a fixed fraction of the way from the ridge to the eave
        for (r in 1..10) {
            // r = 1..10 over 11 gives ten rows strictly between ridge (f = 0) and eave (f = 1), so
            // none doubles either edge.
            val f = r / 11f
            val row = ArrayList<Offset>()
            for (c in 0..10) {
                val gx = c.toFloat() / 10 * roofW + leftX
                row.add(pt(gx, roofTopY(gx) + f * (roofEaveY(gx) - roofTopY(gx))))
            }
            painter.brush(ctx, row, 0.5f, 0.8f, InkRGB("1F1C19").c(0.3))
        }
        // ── tile ends along the eave ──
        for (i in 0 until 30) {
            // Thirty ends from x = -4 to 123.6 (−4 + 29 × 4.4), spanning the roof samples.
            val tx = -4f + i * 4.4f
            val ty = roofEaveY(tx) - 0.5f
            ctx.fill(el(pt(tx, ty), 1.8, 1.5), InkRGB("201D1A").c(0.66))
        }
        run {
            val rRow = ArrayList<Offset>()
            for (c in 0..10) {
                // This spans 128 units, not roofW, so the highlight stops at x = 122 short of the
                // curl.
                val gx = c.toFloat() / 10 * 128 + leftX
                rRow.add(pt(gx, roofTopY(gx) + 1.5f))
            }
            painter.brush(ctx, rRow, 1f, 2f, InkRGB("F4EEE0").c(0.26), 0.4f)  // ridge tile highlight
        }

        // dark stroke along the roof's curled right end
        painter.brush(ctx, listOf(pt(104, 270), pt(116, 270), pt(124, 262), pt(128, 252)),
            2.4f, 0.8f, InkRGB("1F1C19").c(0.78))

        // ── piled snow (积雪) ──
        // a blanket over the roof whose lower edge sags by a sine swell plus a little jitter
        if (snow > 0.05) {
            val span = 130f
            // Depth scales with snow, e.g. snow = 1 gives an 11-unit pile.
            val cap = 11f * snow.toFloat()                         // pile depth
            fun settle(p: Offset): Offset {
                // Clamping x at 0 keeps f non-negative for the samples left of 0; the last sample
                // gives f = 124/130 ≈ 0.95.
                val f = max(p.x, 0f) / span
                // The swell is 0.5·cap at f = 0, reaches the full cap near f ≈ 0.56 (angle π/2)
                // and eases to about 0.72·cap at the right end.
                return pt(p.x, p.y + (0.5f + 0.5f * sin(f * PI.toFloat() * 0.9f)) * cap
                    + (painter.fixed(p.x.toInt(), 77) - 0.5f) * 1.8f)
            }
            val under = tops.map { settle(it) }
            // The ridge is lifted 0.8 and the under-edge appended reversed, closing one polygon
            // between the two lines.
            val capPoly = tops.map { pt(it.x, it.y - 0.8f) }.toMutableList().apply { addAll(under.reversed()) }
            ctx.fill(poly(capPoly), snowCol.c(0.97))
            // short drift strokes across the slope
            for (i in 0 until 7) {
                val wx = 4 + i * 17f
                val ty = roofTopY(wx) + cap * 0.5f
                line(ctx, pt(wx, ty), pt(wx + 3, roofTopY(wx) + cap * 0.5f + 12f * snow.toFloat()), 1.4f, 0.4f,
                    0.5 * snow, snowCol)
            }
            // faint cool shelf under the settled under-edge
            painter.brush(ctx,
                under.map { pt(it.x, it.y + 0.3f) },
                0.9f, 0.9f, snowShade.c(0.55))
            // icicles hanging from the eave under heavy snow
            if (snow > 0.9) {
                // Nine icicles from x = 6 to 106, drawn only above the 0.9 snow threshold.
                for (i in 0 until 9) {
                    val ex = 6 + i * 12.5f
                    val g = 5 + painter.fixed(i, 78) * 8
                    ctx.fill(poly(listOf(pt(ex - 1.3f, roofEaveY(ex) + 0.5f), pt(ex + 1.3f, roofEaveY(ex) + 0.5f),
                        pt(ex, roofEaveY(ex) + g))), InkRGB("EAF3FA").c(0.9))
                    line(ctx, pt(ex, roofEaveY(ex) + 1), pt(ex, roofEaveY(ex) + g), 0.4f, 0.2f, 0.35, snowShade)
                }
            }
        }

        // ridge stroke at the roof's upper left
        ridgeLine(ctx, pt(hx - 4, 265 - 62), pt(hx + 36, 282 - 62), 0f, 2.4f)

        // small rounded wooden board with four light squares, hung from a short cord
        run {
            val db = inkRoundRectPath(Rect(3f, 296f, 18f, 348f), 1.5f)
            ctx.fill(db, vGrad(woodCol, woodDeep, 296, 348))
            ctx.stroke(db, ink.c(0.7), 0.9f)
            for (i in 0 until 4) ctx.fill(rect(8, 304 + i * 10f, 5, 5), InkRGB("F0DDB5").c(0.75))
            line(ctx, pt(10.5f, 285), pt(10.5f, 296), 0.6f, 0.6f, 0.7)
            line(ctx, pt(73, 290), pt(73, 322), 0.7f, 0.7f, 0.55)          // lantern cord
        }

        // ── red lantern with gold caps and light bands ──
        ctx.fill(rect(66, 322, 14, 40), InkRGB("C94438").c(0.95))
        ctx.fill(rect(65, 320, 16, 3), InkRGB("E2B352").c(0.95))
        ctx.fill(rect(65, 361, 16, 3), InkRGB("E2B352").c(0.95))
        ctx.stroke(rect(66, 322, 14, 40), ink.c(0.45), 0.7f)
        for (i in 0 until 4) ctx.fill(rect(70, 328 + i * 8f, 6, 2.4), InkRGB("F6D9A0").c(0.8))
    }

}
