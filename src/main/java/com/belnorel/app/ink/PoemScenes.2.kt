package com.belnorel.app.ink

import kotlin.math.PI

private class PoemScenes {

    // ---- 荷塘清趣 ----

    fun c04(ctx: InkContext, w: Double, h: Double) {
        // 纸底
        paper(ctx, w, h, InkRGB("EFF0DA"), InkRGB("E1E6C6"), 4)

        // 远山
        mountain(ctx, PoemRidge(w, h * 0.36, h * 0.16, 41, 1.5, 0.5), w,
            InkRGB("9DAE86"), 0.34, InkRGB("EAEDD2"), 0.8, 5)

        // 荷塘水面
        water(ctx, w, h * 0.34, h, InkRGB("B5C99A"), 0.62, 4, 28, InkRGB("667C58"))

        // 水面浮荷叶
        val leaf = InkRGB("6F9A62")
        val pads = listOf(
            listOf(0.18, 0.5, 11.0), listOf(0.4, 0.46, 13.0), listOf(0.82, 0.48, 12.0),
            listOf(0.08, 0.6, 14.0),
        )
        // Each entry is destructured as x fraction, y fraction and radius, so every inner list
        // needs at least three values. A radius of 12 gives a pad 16.8 wide and 6 high.
        for ((px, py, r) in pads) {
            lotusLeaf(ctx, pt(w * px, h * py), r * 1.4, r * 0.5, 0.05,
                leaf.mix(InkRGB("E4EBCB"), 0.45), 1)
        }

        // 荷梗
        val rx = 0.66 * w
        val bottom = h * 0.98
        val base0 = pt(rx, bottom)
        // The flower is centred 12 units below this point on the same x, so it covers the stem's
        // end.
        val topP = pt(rx, 0.31 * h)
        p.brush(ctx, listOf(base0, pt(0.69 * w, h * 0.7), pt(0.64 * w, h * 0.5), topP), 1.8, 1.1,
            InkRGB("55784C").c(0.9))
        p.brush(ctx, listOf(pt(w * 0.52, bottom), pt(w * 0.5, 0.74 * h), pt(w * 0.46, 0.54 * h)), 1.6, 1.0,
            InkRGB("55784C").c(0.85))

        // 大荷叶
        lotusLeaf(ctx, pt(w * 0.4, 0.76 * h), 46.0, 17.0, -0.06, leaf, 2)
        lotusLeaf(ctx, pt(0.86 * w, h * 0.82), 40.0, 15.0, 0.08, leaf.mix(ink, 0.1), 3)
        lotusLeaf(ctx, pt(w * 0.18, h * 0.9), 36.0, 13.0, 0.1, leaf.mix(InkRGB("E4EBCB"), 0.15), 4)
        lotusLeaf(ctx, pt(0.47 * w, 0.53 * h), 30.0, 11.0, -0.1, leaf.mix(InkRGB("E4EBCB"), 0.2), 5)

        // 荷花
        lotusFlower(ctx, pt(topP.x, topP.y + 12), 24.0, InkRGB("EFA4B6"))

        // 花苞及其梗
        val lx = 0.8 * w
        val lpTop = h * 0.5
        val budBase = pt(lx, lpTop)
        p.brush(ctx, listOf(pt(0.79 * w, bottom), pt(w * 0.82, 0.78 * h), budBase),
            1.5, 0.9, InkRGB("55784C").c(0.88))
        // 两片朝上的花瓣
        ctx.fill(p.leafPath(pt(budBase.x, budBase.y + 6), -1.5707963267948966, 16.0, 5.5),
            InkRGB("F0A8B8").c(0.95))
        // This angle is -π/2 - 0.35, so the second, smaller petal leans 0.35 radians off the
        // upright first one.
        ctx.fill(p.leafPath(pt(budBase.x, budBase.y + 6), -1.9207963267948966, 13.0, 4.0),
            InkRGB("F6C8D2").c(0.9))

        // 蜻蜓：身子一笔，两侧各两片翅
        val fy = h * 0.3
        line(ctx, pt(lx - 5, fy), pt(lx + 6, fy + 1), 1.2, 0.4, alpha = 0.75)
        for (s in listOf(-1.0, 1.0)) {
            // With s at -1 and 1, the wing pairs sit 2 units below and above the body, and their
            // tilts mirror each other.
            val wy = fy - 2 * s
            ctx.fill(p.ellipse(pt(lx - 1, wy), 5.5, 1.4, s * 0.3), InkRGB("DCE6EC").c(0.7))
            ctx.fill(p.ellipse(pt(lx + 2, wy), 5.0, 1.2, s * -0.2), InkRGB("DCE6EC").c(0.6))
        }

        // 芦苇
        reed(ctx, pt(w * 0.96, h), h * 0.52, -0.08, InkRGB("5E7A52"), InkRGB("A89168"), 4)
        reed(ctx, pt(w * 0.92, h), h * 0.4, 0.06, InkRGB("5E7A52"), InkRGB("A89168"), 5)
    }

    // ---- 孤月空山 ----

    fun c05(ctx: InkContext, w: Double, h: Double) {
        paper(ctx, w, h, InkRGB("DCE5D6"), InkRGB("E8EBDD"), 5)

        // 月晕
        val moonCenter = pt(0.7 * w, h * 0.34)
        soft(ctx, 24.0) { c ->
            c.fill(p.ellipse(moonCenter, w * 0.34, h * 0.4), InkRGB("B5C8BA").c(0.55))
        }
        // 明月
        val moonPaper = InkRGB("F8F3DF")
        moon(ctx, moonCenter, 34.0, moonPaper, InkRGB("F6F0D4"), 0.38)

        // 淡云几缕
        for ((fy, fx, len) in listOf(listOf(0.3, 0.34, 70.0), listOf(0.38, 0.52, 60.0), listOf(0.46, 0.3, 90.0))) {
            val cx = fx * w
            val cy = fy * h
            p.brush(ctx, listOf(pt(cx, cy), pt(cx + 0.5 * len, cy - 1.5), pt(cx + len, cy)), 0.4, 0.4,
                InkRGB("F4F2E4").c(0.8), 8.0)
        }

        // 远山两重
        val farRidge = PoemRidge(w, h * 0.82, h * 0.28, 51, 1.4, 0.9)
        val nearRidge = PoemRidge(w, h * 0.95, h * 0.2, 52, 2.0, 0.2)
        mountain(ctx, farRidge, w, InkRGB("8EA394"), 0.42, InkRGB("E4EADA"), 0.8, 8)
        // The near ridge is drawn after the far one and lower on the page, so it covers the far
        // ridge's foot.
        mountain(ctx, nearRidge, w, InkRGB("5F7766"), 0.55, InkRGB("E6EBDC"), 0.7, 10)

        // 右上角斜伸的树枝，枝梢位置收集到 tree
        val tree = mutableListOf<InkPoint>()
        // The branch starts just outside the top-right corner, so it reaches in from beyond the
        // edge.
        branch(ctx, pt(w + 6, -4), PI * 0.8, w * 0.3, 2.6, 3, 9, InkRGB("55453A"), tree)
        tree.forEachIndexed { i, tip ->
            // 枝梢叶片
            for (k in 0 until 3) {
                // Odd k adds π, so leaves alternate to opposite sides of the tip. A value of 0.5
                // from rd gives (0.5 * 0.6 + 0.2) * π = 0.5π for even k and 1.5π for odd k.
                val angle = (rd(i * 3 + k, 150) * 0.6 + 0.2) * PI + (if (k % 2 == 0) 0.0 else PI)
                ctx.fill(p.leafPath(tip, angle, 11 + 4 * rd(i + k, 151), 3.4),
                    InkRGB("6D8E62").mix(ink, k * 0.1).c(0.82))
            }
            // 黄色小花点
            for (k in 0 until 5) {
                // Using i * 5 + k gives every tip and dot pair its own index, so no two dots share
                // offsets. Tip 2, dot 3 gives index 13.
                val j = i * 5 + k
                // The horizontal offset is centred on the tip, but the vertical one subtracts only
                // 0.2, so dots spread mostly toward larger y, below the tip. A value of 0.7 moves
                // a dot 6 units down.
                ctx.fill(p.circle(pt(tip.x + (rd(j, 152) - 0.5) * 12, tip.y + (rd(j, 153) - 0.2) * 12), 1.2),
                    InkRGB("E2B84A").c(0.92))
            }
        }

        // 飞鸟
        flock(ctx, pt(w * 0.52, 0.16 * h), 5, 4.2, ink, 0.55)

        // 印
        seal(ctx, pt(w * 0.92, 0.9 * h), 11.0)
    }

    // ---- 竹影幽深 ----

    fun c06(ctx: InkContext, w: Double, h: Double) {
        paper(ctx, w, h, InkRGB("EDEFE8"), InkRGB("DFE5DC"), 6)
        soft(ctx, 20.0) { c ->
            c.fill(p.ellipse(pt(0.66 * w, 0.5 * h), 0.3 * w, h * 0.34), InkRGB("C6D6C6").c(0.45))
        }

        // 淡远山
        mountain(ctx, PoemRidge(w, h * 0.72, 0.22 * h, 61, 1.3, 0.6), w,
            InkRGB("9DB0A3"), 0.28, InkRGB("E8ECE4"), 0.8, 4)

        // Layers stack in call order. The pale bamboo goes before the rock and the dense bamboo
        // after it.
        val leaf = InkRGB("5F8A62")
        // 中景淡竹
        bamboo(ctx, pt(0.48 * w, 0.8 * h), 0.62 * h, 0.03,
            2.0, leaf.mix(InkRGB("DDE8D8"), 0.5), 0.45, 61, 0.8)
        // 右侧淡竹
        val rightX = w * 0.9
        bamboo(ctx, pt(rightX, 0.82 * h), 0.7 * h, -0.05,
            2.2, leaf.mix(InkRGB("DDE8D8"), 0.4), 0.5, 62, 0.85)

        // 石
        rock(ctx, pt(0.66 * w, 0.88 * h), 0.54 * w, 0.36 * h, InkRGB("A4A89E"), 6)

        // 前景浓竹
        bamboo(ctx, pt(w * 0.6, h * 0.78), h * 0.86, -0.05,
            3.4, leaf, seed = 63)
        // 右前景竹(稍深)
        bamboo(ctx, pt(w * 0.72, h * 0.76), h * 0.74, 0.07,
            3.0, leaf.mix(ink, 0.1), seed = 64)

        // 竹根下小草
        val grassY = h * 0.98
        tuft(ctx, pt(0.46 * w, grassY), 8.0, leaf, 6)
        // This reuses rightX, so the grass grows at that bamboo's foot.
        tuft(ctx, pt(rightX, grassY), 8.0, leaf, 6)

        seal(ctx, pt(w * 0.92, 0.92 * h), 11.0)
    }

}
