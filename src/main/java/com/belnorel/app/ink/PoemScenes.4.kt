package com.belnorel.app.ink

import android.graphics.Paint
import android.graphics.Path
import kotlin.math.sin

class PoemScenes {

    fun pagoda(ctx: InkContext, base: InkPoint, s: Double) {
        val roof = InkRGB("2F3048")
        var y = base.y
        var width = 0.34 * s
        val h = 0.22 * s
        // base
        ctx.fill(rect(base.x - width * 0.9, y - 3, 1.8 * width, 3), roof.c(0.9))
        // Each pass draws one tier, then moves y up by h and shrinks width by 0.86. After four
        // tiers y is base.y - 4h, and the last tier is drawn at 0.34s × 0.86³ ≈ 0.216s wide.
        for (i in 0 until 4) {
            val tierHeight = h * 0.55
            val top = y - tierHeight
            val tier = roof.mix(InkRGB("8A86A2"), 0.12)
            ctx.fill(rect(base.x - 0.62 * width, top, 1.24 * width, tierHeight), tier.c(0.9))
            // Only tiers 0 and 2 get the lit panel.
            if (i % 2 == 0) ctx.fill(rect(base.x - 1.1, y - 0.8 * tierHeight, 2.2, tierHeight * 0.55), InkRGB("F6C97A").c(0.95))
            // curved roof eaves
            val eave = Path()
            // The eave tips reach 1.05 × width each side, past the tier's 0.62 × width, so the
            // roof overhangs the wall.
            mv(eave, pt(base.x - 1.05 * width, top + 1))
            qd(eave, pt(base.x, top - h * 0.45), pt(base.x - 0.45 * width, top - 1))
            qd(eave, pt(base.x + 1.05 * width, top + 1), pt(base.x + 0.45 * width, top - 1))
            eave.close()
            ctx.fill(eave, roof.c(0.96))
            y -= h
            width *= 0.86
        }
        // spire
        p.brush(ctx, listOf(pt(base.x, h * 0.4 + y), pt(base.x, y - s * 0.12)), 1.4, 0.4, roof.c(0.95))
    }

    // Blossom scene: pale sky, misty ridge, a shaded lower ground and a flowering branch.
    fun c10(ctx: InkContext, w: Double, h: Double) {
        val sky = InkRGB("F7EAE6")
        val paper = InkRGB("F1DEDA")
        paper(ctx, w, h, sky, paper, 10)
        soft(ctx, 22.0) { c2 -> c2.fill(p.ellipse(pt(w * 0.28, h * 0.26), w * 0.24, h * 0.14), InkRGB("FAE2DA").c(0.6)) }

        // misty pale blue-rose ridges
        mountain(ctx, PoemRidge(w, h * 0.64, h * 0.3, 101, 1.3, 1.4), w, InkRGB("B79DA2"), 0.32,
            InkRGB("F4E4E0"), 0.8, 5)

        // ── lower ground ──
        val city = Path()
        mv(city, pt(w * 0.55, h * 0.62))
        cv(city, pt(w * 0.2, h * 0.9), pt(w * 0.8, h * 0.7), pt(w * 0.4, h * 0.78))
        // The ground runs 6 px past both side edges and below h, so its outline stroke never shows
        // at the canvas border.
        ln(city, pt(-6, h * 0.96))
        ln(city, pt(-6, h * 1.02))
        ln(city, pt(w * 0.4, h * 1.02))
        cv(city, pt(w + 6, h * 0.8), pt(w * 0.7, h * 0.96), pt(w * 0.9, h * 0.86))
        ln(city, pt(w + 6, h * 0.66))
        cv(city, pt(w * 0.55, h * 0.62), pt(w * 0.95, h * 0.64), pt(w * 0.75, h * 0.6))
        city.close()
        fillV(ctx, city, listOf(InkRGB("B9CBCB") to 0.55, InkRGB("A3BAC0") to 0.75), h * 0.6, h)
        ctx.stroke(city, ink.c(0.12), 0.6)

        // mist bands
        for (i in 0 until 14) {
            val x = (0.15 + rd(i, 180) * 0.8) * w
            val y = (0.78 + rd(i, 181) * 0.2) * h
            p.brush(ctx, listOf(pt(x, y), pt(x + 10, y - 0.6), pt(x + 22, y)), 0.2, 0.2, InkRGB("FFFFFF").c(0.5), 4.0)
        }

        // ── small dense pink blossoms ──
        for (i in 0 until 20) {
            val x = (0.1 + rd(i, 182) * 0.85) * w
            val y = (0.74 + rd(i, 183) * 0.22) * h
            ctx.fill(p.ellipse(pt(x, y), 2.4, 1.2, rd(i, 184) * 3), InkRGB("F4B6C2").c(0.92))
        }

        // rock and grass tuft
        rock(ctx, pt(w * 0.12, h * 0.9), w * 0.22, h * 0.16, InkRGB("A39A98"), 10)
        tuft(ctx, pt(w * 0.92, h * 0.64), 7.0, InkRGB("7C9A74"))

        // ── flowering branch reaching in from the right ──
        val tips = mutableListOf<InkPoint>()
        // The branch fills tips as it draws, so it must run before the blossom loop that reads
        // them.
        branch(ctx, pt(w + 8, h * 0.04), Math.PI - 0.38, w * 0.34, 3.40, 3, 6, InkRGB("4C3A36"), tips)
        val rosy = listOf(InkRGB("F2A6B6"), InkRGB("F6C0CA"), InkRGB("EC92A8"))
        for ((ti, tip) in tips.withIndex()) {
            for (j in 0 until 4) {
                // The index ti * 4 + j gives every blossom on every tip its own rd values.
                // Subtracting 0.3 rather than 0.5 skews oy toward larger y.
                val ox = (rd(ti * 4 + j, 190) - 0.5) * 22
                val oy = (rd(ti * 4 + j, 191) - 0.3) * 20
                // (ti + j) % 3 cycles the three pinks, so neighbouring blossoms differ.
                InkPen.blossom(ctx, pt(tip.x + ox, tip.y + oy), 4.2 + rd(ti * 4 + j, 192) * 2.2, rosy[(ti + j) % 3])
            }
            ctx.fill(p.leafPath(tip, Math.PI * 0.75, 12.0, 3.0), InkRGB("86A878").c(0.8))
        }
        // a few falling petals on the wind
        for (i in 0 until 6) {
            ctx.fill(p.ellipse(pt((0.3 + rd(i, 194) * 0.35) * w, (0.34 + rd(i, 195) * 0.3) * h), 2.6, 1.3, rd(i, 196) * 3), InkRGB("F4B6C2").c(0.9))
        }
    }

    // Willow lake under hills, a row of weeping willows and two swallows.
    fun c11(ctx: InkContext, w: Double, h: Double) {
        val sky = InkRGB("F6E5E2")
        val paper = InkRGB("F0DBD8")
        paper(ctx, w, h, sky, paper, 11)
        soft(ctx, 20.0) { c2 -> c2.fill(p.ellipse(pt(w * 0.3, h * 0.32), w * 0.22, h * 0.14), InkRGB("FAE0D8").c(0.55)) }

        // hills
        mountain(ctx, PoemRidge(w, h * 0.66, h * 0.24, 111, 1.5, 0.2), w, InkRGB("B59AA0"), 0.34,
            InkRGB("F3E2DE"), 0.8, 5)

        // lake
        water(ctx, w, h * 0.64, h, InkRGB("C6B6BC"), 0.5, 11, 26, InkRGB("8A7C86"))
        // a far shore line
        val shore = Path()
        mv(shore, pt(w * 0.04, h * 0.67))
        qd(shore, pt(w * 0.32, h * 0.67), pt(w * 0.18, h * 0.58))
        ctx.stroke(shore, ink.c(0.45), 2.2, cap = Paint.Cap.ROUND)

        val toWall = mutableListOf<InkPoint>()
        branch(ctx, pt(w + 8, -2), Math.PI * 0.88, w * 0.46, 3.2, 1, 4, InkRGB("4A3C38"), toWall)

        // ── a row of weeping willows hugging the water ──
        val willowGreen = InkRGB("86A872")
        val nWillows = 34
        for (i in 0 until nWillows) {
            // t stays below 1 (at most 33/34). The row runs leftward from w + 4 to about 0.48w and
            // drops by up to 0.2h.
            val t = i.toDouble() / nWillows
            val x = w + 4 - t * w * 0.52 + (rd(i, 205) - 0.5) * 5
            val y = -2 + t * h * 0.2 + sin(t * 6) * 2
            // The sine term lies in 0..1, so length starts at 0.22..0.56 of h before the random
            // add. The (1 - t * 0.25) factor trims willows by up to 25% toward the left.
            val len = h * (0.22 + 0.34 * (0.5 + 0.5 * sin(t * 17 + 1.3)) + rd(i, 200) * 0.18) * (1 - t * 0.25)
            val drape = (rd(i, 201) - 0.35) * 18
            willow(ctx, pt(x, y), len, drape, willowGreen.mix(InkRGB("B8CDA0"), rd(i, 206) * 0.3), i)
        }

        // ── two swallows flying ──
        swallow(ctx, pt(w * 0.44, h * 0.5), 12.0)
        swallow(ctx, pt(w * 0.30, h * 0.40), 8.0, 0.1)
        // two faint ellipses on the water
        for ((bx, by) in listOf(0.44 to 0.84, 0.40 to 0.86)) {
            ctx.stroke(p.ellipse(pt(w * bx, h * by), 18.0, 3.0), InkRGB("8A7C86").c(0.25), 0.6)
        }
    }
}
