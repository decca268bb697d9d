package com.belnorel.app.feature.today.scene

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import com.belnorel.app.ink.InkRGB
import kotlin.math.PI
import kotlin.math.sin

class TodayInkCourtyard {
    private val painter = InkPainter(InkNoise(42))
    private val woodCol  = InkRGB("6E5240")
    private val woodDeep = InkRGB("3A261A")
    private val glowCol  = InkRGB("FFD090")
    private val glowDeep = InkRGB("E08A2A")
    private val snowCol  = InkRGB("FBFBF7")

    /** Drum-shaped stone with a carved ring; gets a snow crest along its arched top. */
    private fun drawDrumStone(ctx: InkCtx, c: Offset, s: Float) {
        val path = Path()
        path.moveTo(c.x - 13 * s, c.y)
        path.lineTo(c.x - 13 * s, c.y - 9 * s)
        path.quadraticTo(c.x - 12 * s, c.y - 17 * s, c.x, c.y - 17 * s)
        path.quadraticTo(c.x + 12 * s, c.y - 17 * s, c.x + 13 * s, c.y - 9 * s)
        path.lineTo(c.x + 13 * s, c.y)
        path.close()
        ctx.fill(path, vGrad(stoneCol.mix(pal.paper, 0.2), stoneCol.mix(ink, 0.3), c.y - 17 * s, c.y))
        outline(ctx, path, 0.45, 0.8f)
        ctx.stroke(circ(pt(c.x, c.y - 8.5f * s), 4.4f * s), ink.c(0.3), 0.7f)
        // Below 0.05 the crest is skipped entirely.
        if (snow > 0.05) {
            // 11 points following the arch of the top
            val pts = ArrayList<Offset>()
            var i = 0
            while (true) {
                val fr = i / 10f
                // The ends sit at the stone's shoulders (c.y − 9s), and the sine peaks at fr 0.5
                // to reach c.y − 17s, the top of the arch. The extra 0.6 lifts the crest just
                // above the outline.
                pts.add(pt(c.x - 12 * s + 24 * fr * s, c.y - 9 * s - sin(fr * PI.toFloat()) * 8 * s - 0.6f))
                // The break comes after the add, so i == 10 is included and the crest reaches the
                // right shoulder.
                if (i == 10) break
                i++
            }
            // The width grows with snow. At snow 0.5 it is 0.5 × 3.2 / 0.8 = 2.0.
            painter.brush(ctx, pts, 0.8f, 0.8f, snowCol.c(0.95), snow.toFloat() * 3.2f / 0.8f)
        }
    }

    /** Glowing lattice window with a stone sill below it. */
    private fun drawLatticeWindow(ctx: InkCtx, r: Rect, cols: Int, rows: Int) {
        val path = inkRoundRectPath(r, 1.5f)
        ctx.fill(path, vGrad(glowCol.mix(glowDeep, 0.15), glowDeep.mix(woodCol, 0.15), r.top, r.bottom, 0.92, 0.92))
        for (i in 1 until cols) {
            // With cols 3, bars fall at one third and two thirds of the width. If cols is 1 or
            // less, no bars are drawn.
            val x = r.left + r.width * i / cols
            line(ctx, pt(x, r.top), pt(x, r.bottom), 1.5f, 1.5f, 0.88, woodDeep)
        }
        for (i in 1 until rows) {
            val y = r.top + r.height * i / rows
            line(ctx, pt(r.left, y), pt(r.right, y), 1.2f, 1.2f, 0.82, woodDeep)
        }
        ctx.stroke(path, woodDeep.c(0.92), 2.4f)
        // This is drawn after the dark frame, so the thin light line sits on top of it.
        ctx.stroke(path, woodCol.c(0.5), 0.8f)
        // The sill overhangs 3 units on each side and starts 0.5 below the window.
        ctx.fill(rect(r.left - 3, r.bottom + 0.5f, r.width + 6, 3), stoneCol.mix(wallShade, 0.3).c(0.95))
        line(ctx, pt(r.left - 3, r.bottom + 3.5f), pt(r.right + 3, r.bottom + 3.5f), 0.7f, 0.5f, 0.3)
    }

    /** Middle walls: a short wall with a roof cap and a gate pier with a tiled cap, stone base and soft glow. */
    private fun drawMidWalls(ctx: InkCtx) {
        ctx.fill(
            poly(listOf(pt(70, 380), pt(112, 380), pt(112, 472), pt(70, 472))),
            vGrad(wallCol.mix(wallShade, 0.12), wallCol.mix(wallShade, 0.6), 380, 472),
        )
        ctx.fill(rect(68, 372, 46, 9), vGrad(roofCol.mix(pal.paper, 0.2), roofCol, 372, 381))
        snowCap(ctx, pt(68, 372), pt(114, 372), 5.0f)
        line(ctx, pt(70, 381), pt(112, 381), 0.8f, 0.5f, 0.3)

        val pier = poly(listOf(pt(214, 358), pt(244, 358), pt(244, 492), pt(214, 492)))
        ctx.fill(pier, vGrad(wallCol, wallCol.mix(wallShade, 0.5), 358, 492))
        ctx.fill(rect(211, 350, 36, 9), vGrad(roofCol.mix(pal.paper, 0.2), roofCol, 350, 359))
        // tile grooves on the cap
        for (i in 0 until 9) {
            // Grooves land at x 214 to 246, inside the cap's 211 to 247 span.
            val x = 213 + i * 4.0f + 1
            line(ctx, pt(x, 351), pt(x, 358), 0.4f, 0.5f, 0.28, InkRGB("1F1C19"))
        }
        snowCap(ctx, pt(211, 350), pt(247, 350), 5.0f)
        ctx.fill(rect(214, 474, 30, 18), vGrad(stoneCol, stoneCol.mix(wallShade, 0.6), 474, 492))
        line(ctx, pt(214, 474), pt(244, 474), 0.8f, 0.5f, 0.28)
        outline(ctx, pier, 0.18, 0.6f)

        // blurred foliage glow above the pier; blur is restored afterwards
        val blurSigma = ctx.blurSigma
        ctx.blurSigma = 4.0f
        try {
            ctx.fill(el(pt(228, 346), 16, 9), pal.green.mix(pal.paper, 0.5).c(0.42))
        } finally {
            // This runs even if the fill throws, so later drawing is never left blurred.
            ctx.blurSigma = blurSigma
        }
    }
}
