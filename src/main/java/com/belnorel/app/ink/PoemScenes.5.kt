package com.belnorel.app.ink

// MARK: - Poem backgrounds
internal class PoemScenes {

    // MARK: sun low over water, reeds in the shallows
    fun c12(ctx: InkContext, w: Double, h: Double) {
        paper(ctx, w, h, InkRGB("F4E0CA"), InkRGB("EFC9A8"), 12)
        val sun = pt(w * .64, h * .52)
        soft(ctx, 26.0) { c -> c.fill(p.ellipse(sun, w * .46, h * .30), InkRGB("F6B880").c(.55)) }
        sun(ctx, sun, 28.0)
        mountain(ctx, PoemRidge(w, h * .62, h * .20, 121, 1.2, .9), w, InkRGB("B07C5C"), 0.42, InkRGB("F2D2B0"), 0.80, 6)
        // The water starts at 0.62h, the same line as the ridge base above, so the two values must
        // change together.
        water(ctx, w, h * .62, h, InkRGB("D69A74"), 0.50, 12, 24, InkRGB("8E5A44"))
        for (i in 0 until 9) {
            // Rows run from 0.64h down in steps of 0.035h, so the ninth row sits at 0.92h.
            val y = h * (0.64 + i.toDouble() * 0.035)
            val s = (8 + i.toDouble() * 3.4)
            // Alpha drops 0.03 per row, from 0.42 to 0.18 at i = 8, so it stays positive; the
            // half-width grows from 8 to 35.2.
            p.brush(ctx, listOf(pt(sun.x - s, y), pt(sun.x, y + 0.2), pt(sun.x + s, y)), 1.4, 1.4, InkRGB("E4573A").c(0.42 - i.toDouble() * 0.03), 0.5)
        }
        flock(ctx, pt(w * 0.8, h * 0.2), 7, 4.5, alpha = 0.55)
        // reed silhouettes in the shallows
        for (r in listOf(listOf(0.06, 0.40, 0.08), listOf(0.12, 0.30, -0.06), listOf(0.17, 0.36, 0.10), listOf(0.03, 0.26, -0.10))) {
            val xf = r[0]; val lh = r[1]; val lean = r[2]
            // toInt truncates, so these x fractions give seeds 6, 12, 17 and 3; fractions closer
            // than 0.01 could share a seed.
            reed(ctx, pt(w * xf, h * 1.0), h * lh, lean, InkRGB("7A4E3A"), InkRGB("B88A66"), (100 * xf).toInt())
        }
        rock(ctx, pt(w * 0.92, h * 0.96), w * 0.26, h * 0.12, InkRGB("B78A68"), 12, false)
        seal(ctx, pt(w * 0.9, h * 0.84), 11.0)
    }

    // MARK: night sky, moon and ridges
    fun appreciation(ctx: InkContext, w: Double, h: Double) {
        // night sky
        fillV(ctx, rect(0, 0, w, h + 1), listOf(InkRGB("1C202D") to 1.0, InkRGB("2E3448") to 1.0, InkRGB("3C4560") to 1.0), 0.0, h * 0.8)
        ctx.fill(rect(0, h * 0.7, w, h * 0.4), InkRGB("2A3046").c(1.0))
        for (i in 0 until 46) {
            // Stars stay in the top 55% of the height, and each uses seeds 210 to 213, one per
            // coordinate, radius and alpha.
            ctx.fill(p.circle(pt(rd(i, 210) * w, rd(i, 211) * h * 0.55), 0.4 + rd(i, 212) * 0.8), InkRGB("F4EEDC").c(0.25 + rd(i, 213) * 0.5))
        }
        val moon = pt(w * 0.68, h * 0.30)
        soft(ctx, 26.0) { c -> c.fill(p.circle(moon, 90.0), InkRGB("C9CCE0").c(0.22)) }
        moon(ctx, moon, 30.0, InkRGB("F4EEDC"), InkRGB("DAD8E6"), 0.26)
        val far = PoemRidge(w, h * 0.74, h * 0.30, 201, 1.3, 0.5)
        val mid = PoemRidge(w, h * 0.88, h * 0.26, 202, 1.9, 1.6)
        val near = PoemRidge(w, h * 1.02, h * 0.26, 203, 2.5, 2.4)
        // Ridges are painted far to near so each nearer one covers the one behind.
        mountain(ctx, far, w, InkRGB("6F7898"), 0.50, InkRGB("5A6384"), 0.30, 6)
        mountain(ctx, mid, w, InkRGB("4A5272"), 0.72, InkRGB("424B68"), 0.25, 8)
        mountain(ctx, near, w, InkRGB("2B3048"), 0.92, InkRGB("323851"), 0.15, 8)
        pine(ctx, pt(w * 0.18, h * 1.02), h * 0.52, 0.060, InkRGB("1E2838"), InkRGB("12162A"), 20, 3)
        flock(ctx, pt(w * 0.42, h * 0.18), 5, 4.5, InkRGB("D8D6E6"), 0.6)
        grain(ctx, w, h, InkRGB("DAD6C6"), 0.8)
    }

    /**
     * Only 1 to 5 pick their own scene; 0, negatives and anything above 5 all draw b06, and grain
     * is laid over whichever scene ran.
     */
    fun poemBG(n: Int, ctx: InkContext, w: Double, h: Double) {
        when (n) {
            1 -> b01(ctx, w, h)
            2 -> b02(ctx, w, h)
            3 -> b03(ctx, w, h)
            4 -> b04(ctx, w, h)
            5 -> b05(ctx, w, h)
            else -> b06(ctx, w, h)
        }
        grain(ctx, w, h)
    }

    // MARK: shared helpers
    fun bgPaper(ctx: InkContext, w: Double, h: Double, left: InkRGB, right: InkRGB, glow: InkRGB, seed: Int) {
        fillH(ctx, rect(0, 0, w, h + 1), left, 1.0, right, 1.0, w * 0.10, w)
        soft(ctx, 16.0) { c -> c.fill(p.ellipse(pt(w * 0.80, h * 0.50), w * 0.26, h * 0.62), glow.c(0.50)) }
        soft(ctx, 14.0) { c ->
            for (i in 0 until 3) {
                c.fill(p.ellipse(pt((0.3 + rd(i, seed + 1) * 0.5) * w, rd(i, seed + 2) * h), w * 0.14, h * 0.20, rd(i, seed + 3) - 0.5),
                    InkRGB("CDBB98").c(0.14))
            }
        }
    }

    // MARK: blossom branch
    fun b01(ctx: InkContext, w: Double, h: Double) {
        bgPaper(ctx, w, h, InkRGB("FCF8F1"), InkRGB("F7ECE6"), InkRGB("F6D9DE"), 21)
        val tips = mutableListOf<InkPoint>()
        branch(ctx, pt(w + 6, h * 0.12), 2.941592653589793, w * 0.30, 2.8, 3, 3, InkRGB("4C3A36"), tips)
        val pink = listOf(InkRGB("F2A6B6"), InkRGB("F8CBD2"), InkRGB("EC92A8"))
        for ((i, t) in tips.withIndex()) {
            for (j in 0 until 2) {
                // Each tip has two blossoms, so tip 3 with j = 1 gives k = 7, and every blossom
                // draws its own values.
                val k = i * 2 + j
                val ox = (rd(k, 220) - 0.5) * 14
                // Subtracting 0.2 rather than 0.5 pushes blossoms mostly below the tip.
                val oy = (rd(k, 221) - 0.2) * 12
                InkPen.blossom(ctx, pt(t.x + ox, t.y + oy), 3.4 + rd(k, 222) * 1.8, pink[(i + j) % 3])
            }
            ctx.fill(p.circle(pt(t.x - 3, t.y + 3), 1.4), InkRGB("B24A64").c(0.80))
        }
        for (k in 0 until 4) {
            ctx.fill(p.ellipse(pt(w * (0.5 + rd(k, 223) * 0.3), h * (0.5 + rd(k, 224) * 0.4)), 2.2, 1.1, rd(k, 225) * 3), InkRGB("F4B6C2").c(0.85))
        }
    }

    // MARK: moon with cloud strokes
    fun b02(ctx: InkContext, w: Double, h: Double) {
        fillH(ctx, rect(0, 0, w, h + 1), InkRGB("FBF7F2"), 1.0, InkRGB("E4DEEC"), 1.0, w * 0.15, w)
        soft(ctx, 18.0) { c -> c.fill(p.ellipse(pt(w * 0.80, h * 0.50), w * 0.26, h * 0.80), InkRGB("CFC8E2").c(0.55)) }
        moon(ctx, pt(w * 0.80, h * 0.46), h * 0.30, InkRGB("FBF6E6"), InkRGB("FFF8E4"), 0.5)
        for (l in listOf(listOf(0.30, 0.52, 80.0), listOf(0.62, 0.56, 110.0), listOf(0.78, 0.46, 90.0))) {
            // In each entry the first value is the y fraction and the second is the x fraction.
            val top = l[0]; val cxx = l[1]; val len = l[2]
            p.brush(ctx, listOf(pt(cxx * w, top * h), pt(cxx * w + 0.5 * len, top * h - 1), pt(cxx * w + len, top * h)),
                0.5, 0.5, InkRGB("FBF9F4").c(0.9), 7.0)
        }
        for (i in 0 until 7) {
            ctx.fill(p.circle(pt((0.5 + rd(i, 230) * 0.48) * w, rd(i, 231) * h * 0.4), 0.6 + rd(i, 232) * 0.5),
                InkRGB("8E86A8").c(0.35))
        }
    }

    // MARK: bamboo
    fun b03(ctx: InkContext, w: Double, h: Double) {
        // bamboo pale sage
        bgPaper(ctx, w, h, InkRGB("FBF8F0"), InkRGB("EDF0E2"), InkRGB("D6E2CE"), 23)
        val sage = InkRGB("6C9A68")
        bamboo(ctx, pt(w * 0.93, h * 1.08), h * 1.35, -0.34, 2.6, sage.mix(InkRGB("DDE8D8"), 0.30), 0.50, 31, 0.55)
        bamboo(ctx, pt(w * 0.86, h * 1.10), h * 1.28, -0.30, 3.0, sage, seed = 32, leaf = 0.62)
        // low horizon line
        line(ctx, pt(w * 0.55, h * 0.98), pt(w * 1.02, h * 0.98), 0.5, 0.30, InkRGB("8A9A84"), 0.2)
    }

}
