package com.belnorel.app.feature.today.scene

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB
import kotlin.math.cos
import kotlin.math.sin

class TodayInkCourtyard(
    private val base: TodaySceneBase,
    private val termIndex: Int,
    private val painter: InkPainter,
    private val snowCol: InkRGB,
    private val snowShade: InkRGB,
) {

    // ─────────────────────────────────────────────────────────────────────
    // Small objects
    // ─────────────────────────────────────────────────────────────────────

    /** Wheat sheaf at [c]. */
    private fun drawWheat(ctx: InkCtx, c: Offset) {
        for (i in 0 until 7) {
            // Stalks fan 0.12 rad apart about straight up. i = 3 is vertical and the outer stalks
            // lean ±0.36 rad.
            val ang = -Math.PI / 2 + (i - 3) * 0.12
            val len = 26f
            val tip = point(c.x + cos(ang).toFloat() * len, c.y + sin(ang).toFloat() * len)
            line(ctx, c, tip, 0.9f, 0.5f, 0.9, InkRGB("C9A04A"))
            for (e in 0 until 5) {
                // Grains sit 0 to 28% of the way from tip to base, within about 7 px of the tip.
                val p = lerp(tip, c, e * 0.07f)
                ctx.fill(ellipse(point(p.x + 1.4f, p.y), 1.1, 2.2, 0.4), InkRGB("E2B955").c(0.95))
                ctx.fill(ellipse(point(p.x - 1.4f, p.y), 1.1, 2.2, -0.4), InkRGB("E2B955").c(0.95))
            }
        }
        painter.brush(
            ctx,
            listOf(point(c.x - 5, c.y - 5), point(c.x, c.y - 4), point(c.x + 5, c.y - 5)),
            1.6f, 1.6f, InkRGB("8A6A3A").c(0.85),
        )
    }

    /** Lotus vat; bloom appends a flower on a stem. */
    private fun drawLotusVat(ctx: InkCtx, c: Offset, bloom: Boolean) {
        // The blur is restored in finally, so the shadow's sigma of 3 never reaches the vat fills,
        // even if the fill throws.
        val sB = ctx.blurSigma
        ctx.blurSigma = 3f
        try {
            ctx.fill(ellipse(point(c.x + 4, c.y + 3), 30, 5), ink.c(0.20))
        } finally {
            ctx.blurSigma = sB
        }

        val vat = Path().apply {
            moveTo(c.x - 26, c.y - 24)
            quadraticTo(c.x - 31, c.y - 10, c.x - 22, c.y + 2)
            lineTo(c.x + 22, c.y + 2)
            quadraticTo(c.x + 31, c.y - 10, c.x + 26, c.y - 24)
            close()
        }
        ctx.fill(vat, vGrad(InkRGB("8FB3B4"), InkRGB("4E7C84"), c.y - 24, c.y + 2))
        outline(ctx, vat, 0.5, 0.9f)
        ctx.fill(ellipse(point(c.x, c.y - 24), 27, 4.6), InkRGB("476F76").c(0.95))
        ctx.stroke(ellipse(point(c.x, c.y - 24), 27, 4.6), ink.c(0.5), 0.9f)

        for (i in 0 until 3) ctx.stroke(ellipse(point(c.x - 14 + i * 14, c.y - 11), 4.2, 3.6), InkRGB("DCEBEC").c(0.6), 0.8f)

        listOf(Triple(-10f, -32f, 13f), Triple(9f, -37f, 11f), Triple(0f, -27f, 9f)).forEachIndexed { i, lf ->
            val p = point(c.x + lf.first, c.y + lf.second); val r = lf.third
            ctx.fill(ellipse(p, r, r * 0.42f, (i - 1) * 0.12f), pal.green.mix(InkRGB("2F6B45"), 0.45).c(0.95))
            ctx.stroke(ellipse(p, r, r * 0.42f, (i - 1) * 0.12f), ink.c(0.3), 0.6f)
            for (s in 0 until 6) {
                val a = Math.PI * s / 6 * 2
                line(ctx, p, point(p.x + cos(a).toFloat() * r * 0.9f, p.y + sin(a).toFloat() * r * 0.38f), 0.5f, 0.3f, 0.25, InkRGB("DDF0DA"))
            }
        }

        if (bloom) {
            val tip = point(c.x + 3, c.y - 46)
            line(ctx, point(c.x + 3, c.y - 28), tip, 1.2f, 0.8f, 0.7, pal.green.mix(ink, 0.3))
            for (i in 0 until 7) {
                val a = -Math.PI.toFloat() / 2 + (i - 3) * 0.34f
                ctx.fill(painter.leafPath(tip, a, 10f, 3.4f), InkRGB("F4B5C4").c(0.96))
                ctx.stroke(painter.leafPath(tip, a, 10f, 3.4f), InkRGB("B24A63").c(0.28), 0.4f)
            }
            ctx.fill(circle(tip, 1.6), InkRGB("E8B93E").c(0.95))
        }
    }

    /**
     * Snowdrift band. [depth] 0..1 ~ how much snow covers ground. Multi-tone,
     * dark-to-light shadow.
     */
    private fun drawSnowGround(ctx: InkCtx, depth: Double) {
        val band = rect(0, 500, 360, 144)
        // The last stop ignores depth, so depth 0 still leaves a faint snow tint.
        ctx.fill(band, inkLinear(listOf(snowShade.c(0.16 * depth), snowCol.c(0.30 * depth), snowCol.c(0.08)), point(0, 500), point(0, 644)))

        // fringe band — brush flicks along the top
        for (band in 0 until 9) {
            // Rows start 15 apart from y 508. Row 8 sits at 628 plus its offset, inside the
            // 500..644 band.
            val y0 = 508 + band * 15 + painter.fixed(band, 180) * 6
            // Thirteen points 31 apart run from x -10 to 362, past both edges of the 360-wide
            // band.
            val pts = (0..12).map { i -> point(-10 + i * 31f, y0 + (kotlin.math.sin(i * 0.9 + painter.fixed(band, 181) * 6).toFloat()) * 3.2f * depth.toFloat()) }
            painter.brush(ctx, pts, 0.3f, 0.3f, snowShade.c(0.34 * depth), 5f)
            // The lighter stroke sits 1.4 px above the shaded one, giving each flick a lit upper
            // edge.
            painter.brush(ctx, pts.map { point(it.x, it.y - 1.4f) }, 0.3f, 0.3f, snowCol.c(0.7 * depth), 2.4f)
        }

        // drifts
        listOf(Triple(24f, 44f, 11f), Triple(304f, 54f, 12f), Triple(262f, 30f, 7f), Triple(96f, 28f, 7f)).forEach { (cx, w, h) ->
            val hh = h * depth.toFloat()
            // A quadratic crest rises half as far as its control point, so a control at 500 - 2*hh
            // gives a drift hh tall. With h 11 at depth 1, it is 11 px.
            val drift = Path().apply { moveTo(cx - w, 500f); quadraticTo(cx, 500 - hh * 2, cx + w, 500f); close() }
            ctx.fill(drift, vGrad(snowCol, snowShade.mix(snowCol, 0.4), 500 - hh, 500))
            ctx.stroke(drift, snowShade.c(0.5), 0.7f)
        }

        // poking objects (faded) + grass
        for (i in 0 until 12) {
            val x = 10 + painter.fixed(i, 182) * 340f; val y = 512 + painter.fixed(i, 183) * 110f
            tuft(ctx, point(x, y), 5f, InkRGB("8F7C5E"), 3)
        }
        // Bare patches show only while depth is below 0.9. Deeper snow buries them.
        if (depth < 0.9) listOf(floatArrayOf(78f, 566f, 16f, 3.4f), floatArrayOf(292f, 584f, 18f, 3.6f), floatArrayOf(150f, 612f, 22f, 4f)).forEach { r ->
            ctx.fill(ellipse(point(r[0], r[1]), r[2], r[3]), InkRGB("B8A88A").c(0.5))
        }
    }

    companion object {
        fun groundBottom(base: TodaySceneBase, termIndex: Int): Color {
            val pal = InkPalette(termIndex, 0.27)
            // Winter and early spring mix less ground into the paper.
            val w = when (base) { TodaySceneBase.Winter, TodaySceneBase.WinterDeep -> 0.16; TodaySceneBase.SpringEarly -> 0.14; else -> 0.2 }
            return pal.paper.mix(pal.ground, w).color
        }

        fun skyTop(termIndex: Int): Color = InkPalette(termIndex, 0.27).skyTop.color
    }
}
