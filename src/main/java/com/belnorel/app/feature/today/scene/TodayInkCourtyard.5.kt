package com.belnorel.app.feature.today.scene

import androidx.compose.ui.geometry.Rect
import com.belnorel.app.ink.InkRGB

internal class TodayInkCourtyard {
    private val p: InkPainter
    private val woodCol: InkRGB
    private val woodDeep: InkRGB
    private val snowCol: InkRGB
    private val glowDeep: InkRGB

    // ── 正面凉亭（抬梁＋灯室＋灰瓦山墙＋门槛＋景石） ────────
    private fun drawPavilion(ctx: InkCtx) {
        // ── 四柱抬梁 ──
        // 后檐柱（b≈334）
        ctx.fill(poly(listOf(pt(196, 334), pt(236, 328), pt(236, 380), pt(196, 380))),
            vGrad(wallCol, wallCol.mix(wallShade, .3), 330, 380))
        // 穿插厚枋（b≈364）
        ctx.fill(rect(98, 364, 136, 12), vGrad(woodCol.mix(woodDeep, .35), woodDeep, 364, 376))
        // 柱头科（斗栱呼应）
        for (i in 0 until 12) {
            // With 12 blocks at a step of 11.4, the last starts at 227.4 and ends near 233.9,
            // inside the beam that runs from 98 to 234.
            val x = 102f + i * 11.4f
            ctx.fill(rect(x, 366, 6.5, 8), woodCol.mix(pal.paper, .12).c(.88))
            line(ctx, pt(x, 366), pt(x, 374), .5f, .5f, .45)
        }
        // 地覆枋
        line(ctx, pt(98, 376), pt(234, 376), 1f, .7f, .55)

        // 吊脚前廊柱（x≈105,b 376–456；x≈188）
        ctx.fill(rect(105, 376, 13, 80), vGrad(wallCol, wallCol.mix(wallShade, .4), 376, 456))
        ctx.fill(rect(188, 376, 13, 80), vGrad(wallCol, wallCol.mix(wallShade, .4), 376, 456))
        line(ctx, pt(118, 376), pt(118, 456), .8f, .6f, .28)
        line(ctx, pt(188, 376), pt(188, 456), .8f, .6f, .28)

        // 墙板（x 201、x 92）
        ctx.fill(rect(201, 376, 14, 82), vGrad(wallCol.mix(wallShade, .1), wallCol.mix(wallShade, .55), 376, 458))
        ctx.fill(rect(92, 392, 14, 66), vGrad(wallCol.mix(wallShade, .1), wallCol.mix(wallShade, .55), 392, 458))

        // ── 灯室（暖光窗）──
        val win = Rect(120f, 378f, 190f, 454f)
        ctx.fill(
            inkRectPath(win),
            vGrad(InkRGB("FBE3B0"), glowDeep.mix(InkRGB("D77C3C"), .30), win.top, win.bottom),
        )
        // 裁剪到窗内绘制，结束后恢复画布、模糊与混合模式
        val blurSigma = ctx.blurSigma
        // The canvas save and restore only cover the clip, so blurSigma and blend are read here
        // and put back by hand in the finally block.
        val blend = ctx.blend
        ctx.canvas.save()
        try {
            // Everything up to the finally block is cut to the window rect, so the lit room never
            // spills past 120–190 by 378–454.
            ctx.clip(inkRectPath(win))
            // 剪影：人 + 书
            ctx.fill(rect(143, 392, 26, 62), InkRGB("FFF1CE").c(.85))
            ctx.fill(inkRoundRectPath(Rect(145f, 396f, 167f, 454f), 10f), vGrad(InkRGB("FFF6DC"), InkRGB("F2C77F"), 396, 454, .95, .9))
            ctx.fill(rect(130, 438, 56, 18), woodDeep.mix(glowDeep, .25).c(.55)) // 书桌
            // 灯架
            ctx.fill(rect(134, 432, 30, 3.5), woodDeep.c(.78))
            ctx.fill(rect(134, 435, 2.5, 14), woodDeep.c(.72))
            ctx.fill(rect(160, 435, 2.5, 14), woodDeep.c(.72))
            // 书架
            ctx.fill(rect(172, 398, 10, 28), woodDeep.mix(InkRGB("E9C27A"), .55).c(.48))
            ctx.fill(circ(pt(137, 414), 2.2), InkRGB("E4573A").c(.8)) // 暖颜雏形
            // 窗棂
            ctx.fill(rect(120, 378, 70, 12), vGrad(woodDeep, woodDeep, 378, 390, .42, 0.0))
        } finally {
            ctx.canvas.restore()
            ctx.blurSigma = blurSigma
            ctx.blend = blend
        }

        // 两根擎柱（披红带金）
        for ((x, w) in listOf(120f to 12f, 178f to 12f)) {
            // The pillars are drawn after the clip is lifted and sit on the window edges, covering
            // 120–132 and 178–190.
            ctx.fill(rect(x, 378, w, 76), vGrad(woodCol, woodDeep.mix(woodCol, .3), 378, 454, .95, .95))
            // 金边 + 中脊
            for (i in 1..6) { val yy = 378f + i * 76f / 7f; line(ctx, pt(x, yy), pt(x + w, yy), .6f, .6f, .5, InkRGB("E9C27A")) }
            line(ctx, pt(x + w / 2, 378), pt(x + w / 2, 454), .6f, .6f, .5, InkRGB("E9C27A"))
        }
        // 隔扇门边框（亮门心，景深亮处）
        ctx.stroke(inkRectPath(win), woodDeep.c(.9), 2.2f)
        // 门槛
        ctx.fill(rect(118, 374, 74, 5), woodDeep.c(.92))

        // ── 灰瓦山墙 ──
        tileSlope(ctx, pt(130, 323), pt(220, 314), pt(90, 356), pt(240, 358), count = 22, seed = 40)
        // 山墙腋边线（瓦边 ink）
        line(ctx, pt(130, 323), pt(90, 354), 1.6f, 1.1f, .75, InkRGB("1F1C19"))
        line(ctx, pt(220, 314), pt(240, 356), 1.6f, 1.1f, .75, InkRGB("1F1C19"))
        // 博缝（歇山破风）
        p.brush(ctx, listOf(pt(86, 349), pt(100, 358), pt(166, 365), pt(232, 361), pt(246, 351)),
            1f, 1f, InkRGB("1F1C19").c(.66), 2.2f)
        ridgeLine(ctx, pt(130, 323), pt(220, 314), lift = 3.4f, thick = 3.6f)
        // 雪线带（瓦脊 + 两道坡面）
        snowCap(ctx, pt(132, 324), pt(220, 316), 8f)
        snowCap(ctx, pt(116, 336), pt(200, 336), 3f, drop = 4f)
        snowCap(ctx, pt(100, 350), pt(236, 354), 3f, 0f)

        // ── 景石 ──
        val stones = listOf(floatArrayOf(116f, 460f, 60f, 7f), floatArrayOf(112f, 467f, 68f, 8f), floatArrayOf(108f, 475f, 76f, 9f))
        for (s in stones) {
            // Each entry is x, y, width, height. Every lower stone is 8 wider and 4 further left,
            // so all three centre on x 146, the same centre as the shadow.
            val r = Rect(s[0], s[1], s[0] + s[2], s[1] + s[3])
            ctx.fill(inkRectPath(r), vGrad(stoneCol.mix(pal.paper, .2), stoneCol.mix(wallShade, .45), r.top, r.bottom))
            line(ctx, pt(r.left, r.top), pt(r.right, r.top), .8f, .6f, .26, InkRGB("FFFFFF"))
            line(ctx, pt(r.left, r.bottom), pt(r.right, r.bottom), .9f, .6f, .32)
        }
        // 石下模糊阴影
        val savedBlur = ctx.blurSigma
        // The blur applies only to the shadow, and the finally block restores it even if the fill
        // throws.
        ctx.blurSigma = 3f
        try {
            ctx.fill(el(pt(146, 486), 46, 4.5), ink.c(.18))
        } finally {
            ctx.blurSigma = savedBlur
        }

        // 雪昼顶石
        if (snow > .05) for (s in stones) {
            p.brush(ctx, listOf(pt(s[0] + 2, s[1] + .6f), pt(s[0] + s[2] / 2, s[1] + .2f),
                pt(s[0] + s[2] - 2, s[1] + .6f)), 2f, 2f, snowCol.c(snow * .94), .8f)
        }

        // ── 陶器 ×2 ──
        drawPot(ctx, pt(96, 462), 1f)
        drawPot(ctx, pt(194, 466), 1f)
    }
}
