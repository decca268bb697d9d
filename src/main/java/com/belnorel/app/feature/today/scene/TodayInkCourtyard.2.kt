package com.belnorel.app.feature.today.scene

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import com.belnorel.app.ink.InkRGB
import kotlin.math.sin

// Paints the courtyard scene: sky, distant trees, ground, roof tiles and snow.
class TodayInkCourtyard(
    private val termIndex: Int,
    private val dim: Double,
    private val p: InkPainter,
    private val snowCol: InkRGB,
    private val snowShade: InkRGB,
) {

    private fun drawSky(ctx: InkCtx) {
        ctx.fill(rect(0, 0, 360, 641), pal.paper.color)
        ctx.fill(rect(0, 0, 360, 340), inkLinear(listOf(pal.skyTop.color,
            pal.skyMid.color, pal.paper.color), Offset.Zero, pt(0, 330)))

        // The blur is saved and restored in finally, so later fills are never left blurred, even
        // if a fill throws.
        val blurSigma = ctx.blurSigma
        ctx.blurSigma = 26f
        try {
            ctx.fill(el(pt(70, 322), 170, 42), InkRGB("F6CFA4").c(0.4))
            ctx.fill(el(pt(300, 310), 120, 26), InkRGB("F6D9BC").c(0.28))
        } finally {
            ctx.blurSigma = blurSigma
        }

        val sunCol = InkRGB("E4573A").mix(InkRGB("E9783F"), pal.dusk)
        // dim 0 gives full strength 1.0, and dim 1 gives 0.28.
        val sunO = 1 - dim * 0.72
        val sun = pt(238, 168f)
        val sunBlurSigma = ctx.blurSigma
        ctx.blurSigma = 12f
        try {
            ctx.fill(circ(sun, 40f), sunCol.c(0.2 * sunO))
        } finally {
            ctx.blurSigma = sunBlurSigma
        }
        ctx.fill(circ(sun, 19f), sunCol.c(0.88 * sunO))
        ctx.fill(circ(pt(sun.x - 3.5f, sun.y - 4), 12), InkRGB("FFD9B5").c(sunO * 0.18))

        // Moon for the later half of the terms
        if (termIndex >= 12) {
            val mC = pt(92, 150);
            val moonBlurSigma = ctx.blurSigma
            ctx.blurSigma = 8f
            try {
                ctx.fill(circ(mC, 24), InkRGB("F4F0E1").c(0.22))
            } finally {
                ctx.blurSigma = moonBlurSigma
            }
            ctx.fill(circ(mC, 12), InkRGB("F4F0E1").c(0.74));
            ctx.fill(circ(pt(mC.x - 3f, mC.y - 2), 3), InkRGB("B9B6C4").c(0.25))
            ctx.fill(circ(pt(mC.x + 3f, mC.y + 3f), 2), InkRGB("B9B6C4").c(0.22))
        }
    }

    private fun drawFarTrees(ctx: InkCtx) {
        val farF = pal.mountain.mix(pal.paper, 0.35)
        val blurSigma = ctx.blurSigma
        ctx.blurSigma = 3f
        try {
            repeat(9) { junIndex ->
                val junX = 234 + junIndex * 17f + p.fixed(junIndex, 90) * 6
                val juR = 11 + p.fixed(junIndex, 91) * 9
                val juY = 306 - p.fixed(junIndex, 92) * 8
                ctx.fill(el(pt(junX, juY), juR, juR * 0.72f),
                    farF.c(0.34))
            }
            repeat(4) { borderIndex ->
                val borderX = 96 + borderIndex * 20f
                val borderY = 352 - p.fixed(borderIndex,
                    93) * 6
                ctx.fill(el(pt(borderX, borderY), 12, 8),
                    farF.c(0.26))
            }
        } finally {
            ctx.blurSigma = blurSigma
        }
    }

    private fun drawGround(ctx: InkCtx) {
        val dirt = pal.ground.mix(pal.paper, if (snow > 0.3) 0.35 else 0.5)
            .mix(snowShade.mix(snowCol, 0.5), snow * 0.85)
        val deep = groundBottomRGB.mix(pal.ground, 0.25).mix(snowCol,
            snow * 0.6)
        // The first 7% fades in from transparent, softening the horizon edge at y 468.
        ctx.fill(rect(0, 468, 360, 176), inkLinearStops(listOf(
            0f to dirt.c(0.0), 0.07f to dirt.c(1.0),
            0.55f to deep.c(1.0), 1f to groundBottomRGB.c(1.0),
        ), pt(0, 468), pt(0, 644)))
        // A pale band over y 462–500 peaks mid-band and fades to nothing at both edges.
        ctx.fill(rect(0, 462, 360, 38), inkLinear(listOf(pal.paper.c(0.0),
            pal.paper.c(0.42), pal.paper.c(0.0)),
            pt(0, 462), pt(0, 500)))
    }

    // Fills a roof slope and draws tile rows from ridge to eave, with drip dots along the eave.
    private fun tileSlope(ctx: InkCtx, rA: Offset, rB: Offset, eA: Offset,
        eB: Offset, n: Int, seed: Int) {
        // The gradient spans from the highest ridge point to the lowest eave point, so it covers
        // the whole slope.
        val eMY = maxOf(eA.y, eB.y); val rMY = minOf(rA.y, rB.y)
        ctx.fill(poly(listOf(rA, rB, eB, eA)), vGrad(roofCol.mix(pal.paper,
            0.16), roofCol, rMY, eMY))
        repeat(n + 1) { rowIndex ->
            val rF = rowIndex.toFloat() / n.toFloat();
            val start = lerp(rA, rB, rF);
            val end = lerp(eA, eB, rF)
            val mid = lerp(start, end, 0.5f);
            val dip = (p.fixed(rowIndex, seed) - 0.5f) * 0.8f
            p.brush(ctx, listOf(start, Offset(mid.x + dip, mid.y),
                end), 0.5f, 0.9f, InkRGB("1F1C19").c(0.34))
            if (rowIndex < n) {
                // Highlights sit halfway between rows, so there are n of them: n = 4 gives 0.125,
                // 0.375, 0.625, 0.875.
                val shadeF = rF + (0.5f / n.toFloat());
                line(ctx, lerp(rA, rB, shadeF), lerp(eA, eB, shadeF), 0.4f,
                    0.5f, 0.1, InkRGB("F4EEE0"))
            }
        }
        val dotCount = n * 2
        // Dots sit at segment centres: n = 2 gives 4 dots at 0.125, 0.375, 0.625, 0.875.
        repeat(dotCount) { dotI -> ctx.fill(el(lerp(eA, eB, (dotI + 0.5f) /
            dotCount), 1.6, 1.3), InkRGB("201D1A").c(0.62)) }
    }

    private fun ridgeLine(ctx: InkCtx, a: Offset, b: Offset, lift: Float = 3.2f, thick: Float = 3.4f) {
        val mid = lerp(a, b, 0.5f);
        val pts = listOf(pt(a.x - 2f, a.y - lift), pt(a.x + 6f, a.y + 0.3f),
            mid, pt(b.x - 6f, b.y + 0.3f), pt(b.x + 2f, b.y - lift))
        p.brush(ctx, pts, 1.1f, 1.1f, InkRGB("1F1C19").c(0.78), thick / 1.1f)
    }

    // Scalloped band of snow along a roof edge, outlined underneath with the shade colour.
    private fun snowCap(ctx: InkCtx, a: Offset, b: Offset, thick: Float, drop: Float = 0f) {
        // Snow amounts of 0.05 or less draw no cap at all.
        if (snow <= 0.05) return
        val amt = thick * snow.toFloat(); val top = ArrayList<Offset>(); val bottom = ArrayList<Offset>()
        repeat(15) { snowIndex ->
            val snowF = snowIndex.toFloat() / 14f; val basePt = lerp(a, b, snowF)
            val scallop = (p.fixed(snowIndex, 61) - 0.5f) * 1.6f
            top += pt(basePt.x, basePt.y - 0.6f + drop)
            // The depth runs from 0.55 * amt at both ends to 1.0 * amt mid-span, plus a per-point
            // scallop offset.
            bottom += pt(basePt.x, basePt.y + drop + (sin(snowF * 3.1415927f) * 0.45f + 0.55f) * amt + scallop)
        }
        // Top runs a to b and bottom is reversed, so together they trace one closed outline.
        ctx.fill(poly(top + bottom.reversed()), snowCol.c(0.96))
        val path = Path()
        path.moveTo(bottom[0].x, bottom[0].y)
        for (ptIndex in 1 until bottom.size) path.lineTo(bottom[ptIndex].x, bottom[ptIndex].y)
        ctx.stroke(path, snowShade.c(0.55), 0.9f)
    }

}
