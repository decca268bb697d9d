package com.belnorel.app.feature.today.scene

import com.belnorel.app.ink.InkRGB
import kotlin.math.pow

class TodayInkCourtyard(private val base: TodaySceneBase, seed: UInt = 42u) {
    private val painter = InkPainter(seed)

    // ── constants ───────────────────────────────────────────────────────────────────
    private val snowCol = InkRGB("FFFFFF").mix(InkRGB("E9EEF4"), 0.35)
    private val snowShade = InkRGB("BFCBD8")

    // Seasonal ground dressing: snow, puddles, grass tufts, flowers, lotus vat, wheat and fallen leaves.
    private fun drawDressing(ctx: InkCtx) {
        val g = pal.ground
        when (base) {
            // Winter uses 0.7 snow density and WinterDeep uses full density.
            TodaySceneBase.Winter -> drawSnowGround(ctx, 0.7)
            TodaySceneBase.WinterDeep -> drawSnowGround(ctx, 1.0)
            TodaySceneBase.SpringEarly -> {
                listOf(floatArrayOf(48f, 548f, 34f, 6f), floatArrayOf(246f, 524f, 26f, 5f),
                    floatArrayOf(214f, 592f, 40f, 8f), floatArrayOf(64f, 604f, 30f, 6f)).forEach { (cx, cy, rx, ry) ->
                    ctx.fill(el(pt(cx, cy), rx, ry), pal.skyMid.mix(InkRGB("8FA3B6"), 0.35).c(0.55))
                    // The highlight is offset up and left and is smaller than the puddle, so it
                    // reads as a reflection.
                    ctx.fill(el(pt(cx - rx * 0.2f, cy - ry * 0.25f), rx * 0.5f, ry * 0.3f), InkRGB("FFFFFF").c(0.45))
                    ctx.stroke(el(pt(cx, cy), rx, ry), ink.c(0.22), 0.6f)
                }
                // The shade ellipse is drawn first, 1 unit lower, so the snow patch painted over
                // it leaves only a thin shadow edge.
                listOf(floatArrayOf(300f, 556f, 30f, 7f), floatArrayOf(20f, 520f, 20f, 4f), floatArrayOf(130f, 524f, 22f, 4f)).forEach { (cx, cy, rx, ry) ->
                    ctx.fill(el(pt(cx, cy + 1f), rx, ry), snowShade.c(0.5))
                    ctx.fill(el(pt(cx, cy), rx, ry), snowCol.c(0.96))
                }
                repeat(14) { i ->
                    val cx = 14 + painter.fixed(i, 120) * 330; val cy = 506 + painter.fixed(i, 121) * 120
                    tuft(ctx, pt(cx, cy), 5f, pal.green.mix(InkRGB("B5B38A"), 0.45), 3)
                }
            }
            TodaySceneBase.Spring -> {
                repeat(46) { i ->
                    val cx = 6 + painter.fixed(i, 130) * 350; val cy = 500 + painter.fixed(i, 131) * 136
                    // Tufts grow with depth: size 4 at cy 500 and 10 at cy 636, which makes nearer
                    // grass look larger.
                    tuft(ctx, pt(cx, cy), (cy - 500) / 136f * 6 + 4, pal.green.mix(g, 0.2))
                }
                repeat(26) { i ->
                    val cx = 6 + painter.fixed(i, 132) * 72; val wy = 490 + painter.fixed(i, 133) * 16
                    // The stem and the flower read the same painter.fixed(i, 134), so the flower
                    // sits 1 unit above the stem tip.
                    line(ctx, pt(cx, wy), pt(cx, wy - 8 - painter.fixed(i, 134) * 6), 0.7f, 0.4f, 0.6, pal.green)
                    ctx.fill(circ(pt(cx, wy - 9 - painter.fixed(i, 134) * 6), 1.5), InkRGB("F2CC4A").c(0.95))
                }
                repeat(42) { i ->
                    val cx = painter.fixed(i, 135) * 360; val cy = 500 + painter.fixed(i, 136) * 140
                    ctx.fill(el(pt(cx, cy), painter.fixed(i, 137) + 1.8f, 1.0, painter.fixed(i, 138) * 3),
                        InkRGB("F3B6C0").c(0.9))
                }
            }
            TodaySceneBase.SummerEarly -> {
                repeat(52) { i ->
                    val cx = 6 + painter.fixed(i, 140) * 350; val cy = 500 + painter.fixed(i, 141) * 136
                    // Same depth scaling with a larger range: 4.5 at the top and 11.5 at the
                    // bottom.
                    tuft(ctx, pt(cx, cy), 4.5f + (cy - 500) / 136f * 7, pal.green.mix(InkRGB("3B6A4A"), 0.2))
                }
                // Blurred patches; the previous blur is restored afterwards.
                val blurSigma = ctx.blurSigma
                ctx.blurSigma = 2.5f
                try {
                    repeat(10) { i ->
                        ctx.fill(el(pt(20 + painter.fixed(i, 142) * 320, 498 + painter.fixed(i, 143) * 6),
                            9, 2.4), pal.green.c(0.5))
                    }
                } finally {
                    ctx.blurSigma = blurSigma
                }
                listOf(floatArrayOf(268f, 560f, 30f, 6f), floatArrayOf(84f, 596f, 36f, 7f)).forEach { (cx, cy, rx, ry) ->
                    ctx.fill(el(pt(cx, cy), rx, ry), pal.skyMid.mix(InkRGB("8FA3B6"), 0.3).c(0.5))
                    ctx.stroke(el(pt(cx, cy), rx, ry), ink.c(0.2), 0.6f)
                }
                drawLotusVat(ctx, pt(36, 560), false)
            }
            TodaySceneBase.Summer -> {
                repeat(64) { i ->
                    val cx = 4 + painter.fixed(i, 150) * 354; val cy = 498 + painter.fixed(i, 151) * 140
                    // Size runs from 5 at cy 498 to 13 at cy 638.
                    tuft(ctx, pt(cx, cy), 5f + (cy - 498) / 140f * 8, pal.green.mix(InkRGB("2F6B45"), 0.15), 6)
                }
                // Blurred patches; the previous blur is restored afterwards.
                val blurSigma = ctx.blurSigma
                ctx.blurSigma = 6f
                try {
                    repeat(6) { i ->
                        ctx.fill(el(pt(280 + painter.fixed(i, 152) * 70, 520 + painter.fixed(i, 153) * 70),
                            16, 5), pal.green.mix(ink, 0.5).c(0.14))
                    }
                } finally {
                    ctx.blurSigma = blurSigma
                }
                drawLotusVat(ctx, pt(36, 560), true)
            }
            TodaySceneBase.AutumnEarly -> {
                repeat(40) { i ->
                    val cx = 6 + painter.fixed(i, 160) * 350; val cy = 500 + painter.fixed(i, 161) * 136
                    tuft(ctx, pt(cx, cy), 4f + (cy - 500) / 136f * 6, InkRGB("A9A864").mix(g, 0.25), 4)
                }
                repeat(60) { i ->
                    val cx = painter.fixed(i, 162) * 360; val cy = 500 + painter.fixed(i, 163) * 140
                    ctx.fill(circ(pt(cx, cy), 0.9f + painter.fixed(i, 164) * 0.7f), InkRGB("E8B93E").c(0.88))
                }
                drawWheat(ctx, pt(336, 508)); drawWheat(ctx, pt(348, 512))
            }
            TodaySceneBase.Autumn -> {
                repeat(16) { i ->
                    val cx = 10 + painter.fixed(i, 170) * 340; val cy = 504 + painter.fixed(i, 171) * 120
                    tuft(ctx, pt(cx, cy), 4f, InkRGB("A99A5E").mix(g, 0.3), 3)
                }
                repeat(64) { i ->
                    val cx = painter.fixed(i, 172) * 362
                    // Raising a value in 0..1 to the 0.9 power nudges it up (0.5 becomes about
                    // 0.536), so leaves lean slightly toward the lower, nearer part of the band.
                    val t = painter.fixed(i, 173).toDouble().pow(0.9).toFloat()
                    val cy = 498 + t * 142
                    // Leaf scale grows linearly with depth: 0.7 at cy 498 and 1.7 at cy 640.
                    val s = 0.7f + (cy - 498) / 142f * 1.0f
                    // Values above 0.78 draw a maple leaf; the rest are ginkgo, each with its own
                    // colour range.
                    val isMaple = painter.fixed(i, 174) > 0.78f
                    val col = if (isMaple) InkRGB("C4573A").mix(InkRGB("B13E2E"), painter.fixed(i, 175))
                    else InkRGB("E2B445").mix(InkRGB("D79C34"), painter.fixed(i, 175))
                    if (isMaple) {
                        // Multiplying by 6.28 (about 2π) spreads rotation over roughly one full
                        // turn.
                        painter.leaf(ctx, pt(cx, cy), painter.fixed(i, 176) * 6.28f, 6 * s, 2.8f * s,
                            col.c(0.92), InkRGB("7C2A1E").c(0.5))
                    } else {
                        ginkgo(ctx, pt(cx, cy), 3.6f * s, painter.fixed(i, 176) * 6.28f, col)
                    }
                }
            }
        }
    }
}
