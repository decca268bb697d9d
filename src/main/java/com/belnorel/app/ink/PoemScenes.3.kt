package com.belnorel.app.ink

import android.graphics.Path

class PoemScenes {

    fun c07(ctx: InkContext, w: Double, h: Double) {
        paper(ctx, w, h, InkRGB("E6EEEE"), InkRGB("EFF3F0"), 7)
        val ridge = PoemRidge(w, h * 0.6, h * 0.4, 71, 1.3, 0.4)
        val ridge1 = PoemRidge(w, h * 0.64, h * 0.24, 72, 2.0, 1.7)
        mountain(ctx, ridge, w, InkRGB("7E979E"), 0.55, InkRGB("EAF1F0"), 0.75, 8, 0.55)
        mountain(ctx, ridge1, w, InkRGB("5E7880"), 0.64, InkRGB("EAF1F0"), 0.75, 12, 0.5)
        water(ctx, w, h * 0.62, h, InkRGB("B9CFD2"), 0.55, 7, 20, InkRGB("6D858C"))
        boat(ctx, pt(0.58 * w, 0.78 * h), 25.0, 1.0, InkRGB("2B2723"))
        rock(ctx, pt(0.12 * w, 0.94 * h), w * 0.3, h * 0.2, InkRGB("8FA0A4"), 7, false, true)
        val tips = ArrayList<InkPoint>()
        // The branch starts 6 units past the right edge, so its base is never visible. It appends
        // its tip points to tips, which the loop below needs.
        branch(ctx, pt(w + 6, 0.28 * h), 2.8902652413026098, w * 0.26, 2.2, 2, 8, InkRGB("4A413B"), tips)
        // snow caps resting on each branch tip
        for (tip in tips) {
            // The caps are painted after the branch so they lie on top of the twigs.
            p.brush(
                ctx,
                listOf(pt(tip.x - 5, tip.y - 1.4), pt(tip.x, tip.y - 2), pt(tip.x + 5, tip.y - 1.4)),
                1.3, 1.3, InkRGB("FFFFFF").c(0.95), 0.3
            )
        }
        snowfall(ctx, w, h, 90, 7)
    }

    /**
     * Each of x, y and radius draws from its own seed offset, so flake positions stay fixed
     * between renders. The radius is 0.6 plus up to 1.2 times rd.
     */
    fun snowfall(ctx: InkContext, w: Double, h: Double, count: Int, seed: Int) {
        for (i in 0 until count) {
            val x = rd(i, seed + 160) * w
            val y = rd(i, seed + 161) * h
            val r = rd(i, seed + 162) * 1.2 + 0.6
            // faint offset shadow, then the flake itself
            ctx.fill(p.circle(pt(0.6 + x, 0.4 + y), r), InkRGB("7F95A0").c(0.14))
            // This is drawn after the shadow so the flake covers it and only the (0.6, 0.4) offset
            // edge shows.
            ctx.fill(p.circle(pt(x, y), r), InkRGB("FFFFFF").c(0.9))
        }
    }

    fun c08(ctx: InkContext, w: Double, h: Double) {
        val dark = InkRGB("1E2438")
        fillV(
            ctx, rect(0, 0, w, h + 1),
            listOf(InkRGB("2A3250") to 1.0, InkRGB("55618A") to 1.0, InkRGB("A6A3B6") to 1.0),
            0.0, 0.62 * h
        )
        // This runs from 0.6h to 1.02h, covering everything below where the gradient stops at
        // 0.62h.
        ctx.fill(rect(0, h * 0.6, w, 0.42 * h), InkRGB("38415F").c(1.0))
        // stars
        for (i in 0 until 34) {
            ctx.fill(
                p.circle(pt(rd(i, 170) * w, rd(i, 171) * h * 0.46), rd(i, 172) * 0.7 + 0.4),
                InkRGB("F4EEDC").c(rd(i, 173) * 0.5 + 0.35)
            )
        }
        crescent(ctx, pt(0.24 * w, h * 0.3), 16.0, InkRGB("F4EEDC"), 0.22)
        val ridge = PoemRidge(w, 0.62 * h, h * 0.26, 81, 1.6, 0.3)
        val ridge1 = PoemRidge(w, h * 0.64, h * 0.14, 82, 2.4, 1.1)
        mountain(ctx, ridge, w, dark, 0.55, InkRGB("8B8CA6"), 0.7, 4)
        mountain(ctx, ridge1, w, dark, 0.82, InkRGB("5A6486"), 0.5, 5)
        // distant hut with a lit window
        ctx.fill(rect(0.37 * w, h * 0.5, 7, 5), dark.c(0.9))
        ctx.fill(rect(0.375 * w + 2, 0.505 * h, 2.4, 2.6), InkRGB("F6C97A").c(0.95))
        water(ctx, w, h * 0.64, h, InkRGB("7A86AA"), 0.35, 8, 30, InkRGB("C9CFE6"))
        // moonlight ripples
        for (i in 0 until 6) {
            val y = h * (0.05 * i + 0.68)
            val x = 0.22 * w
            // With i from 0 to 5, the alpha falls from 0.28 to 0.13 and stays positive. Each lower
            // ripple also gets wider on both sides.
            p.brush(
                ctx,
                listOf(pt(x - 8 - 1.5 * i, y), pt(4 + x, y + 0.3), pt(x + 14 + i * 2, y)),
                0.9, 0.9, InkRGB("F4EEDC").c(0.28 - i * 0.03), 0.5
            )
        }
        val shore = Path()
        shore.mv(pt(0.06 * w, 0.74 * h))
        shore.qd(pt(w * 0.4, 0.74 * h), pt(0.23 * w, h * 0.6))
        shore.ln(pt(w * 0.4, 0.77 * h))
        shore.qd(pt(0.06 * w, 0.77 * h), pt(0.23 * w, 0.65 * h))
        shore.close()
        ctx.fill(shore, InkRGB("141A2C").c(0.9))
        val arc = Path()
        arc.mv(pt(w * 0.14, 0.775 * h))
        arc.qd(pt(0.32 * w, 0.775 * h), pt(0.23 * w, h * 0.68))
        ctx.stroke(arc, InkRGB("141A2C").c(0.7), 1.2)
        boat(ctx, pt(w * 0.64, 0.82 * h), 24.0, 1.0, InkRGB("141A2C"), 0.95, true, false)
        // lantern glow reflected under the boat
        soft(ctx, 1.5) { l ->
            val x = 0.64 * w - 17
            l.fill(p.ellipse(pt(x, 0.88 * h), 10.0, 1.4), InkRGB("F6C97A").c(0.5))
            l.fill(p.ellipse(pt(x, 0.92 * h), 6.0, 1.2), InkRGB("F6C97A").c(0.3))
        }
        val tips = ArrayList<InkPoint>()
        branch(ctx, pt(w + 6, 0.02 * h), 2.701769682087222, w * 0.26, 2.4, 2, 12, InkRGB("151A28"), tips)
        // two maple leaves hanging below each branch tip
        tips.forEachIndexed { i, tip ->
            for (j in 0 until 2) {
                val leaf = pt(tip.x + j * 6 - 3, tip.y + 6)
                maple(
                    ctx, leaf, 7 + 3 * rd(i + j, 175), rd(i + j, 176) - 0.5,
                    InkRGB("A8392E").mix(InkRGB("5A2A33"), j * 0.3)
                )
            }
        }
        bird(ctx, pt(w * 0.46, 0.2 * h), 4.0, InkRGB("141A2C"), 0.8)
        bird(ctx, pt(0.52 * w, h * 0.26), 3.2, InkRGB("141A2C"), 0.7)
        grain(ctx, w, h, InkRGB("D8D2C0"), 0.7)
    }

    fun c09(ctx: InkContext, w: Double, h: Double) {
        fillV(
            ctx, rect(0, 0, w, h + 1),
            listOf(
                InkRGB("5E6486") to 1.0,
                InkRGB("A39EBA") to 1.0,
                InkRGB("E8CFC4") to 1.0,
                InkRGB("F0E0CE") to 1.0
            ),
            0.0, h
        )
        soft(ctx, 18.0) { l ->
            l.fill(p.ellipse(pt(0.5 * w, 0.62 * h), 0.46 * w, h * 0.14), InkRGB("F6CFA4").c(0.45))
        }
        crescent(ctx, pt(w * 0.22, 0.24 * h), 11.0, InkRGB("F4EEDC"), 0.26)
        val ridge = PoemRidge(w, h * 0.74, h * 0.34, 91, 1.2, 0.8)
        mountain(ctx, ridge, w, InkRGB("5F6488"), 0.48, InkRGB("E8D4CA"), 0.7, 8)
        val pagodaX = w * 0.7
        // The base is placed 2 units below the ridge line so it sinks into the slope instead of
        // floating above it.
        pagoda(ctx, pt(pagodaX, ridge.y(pagodaX) + 2), 0.3 * h)
        // small temple hall on the ridge
        val hallX = w * 0.8
        val hallY = ridge.y(hallX) + 3
        ctx.fill(rect(hallX - 9, hallY - 7, 18, 7), InkRGB("3A3A52").c(0.88))
        ctx.fill(rect(hallX - 2, hallY - 5, 4, 3.4), InkRGB("F6C97A").c(0.95))
        roofSlope(
            ctx, pt(hallX - 6, hallY - 13), pt(6 + hallX, hallY - 13),
            pt(hallX - 13, hallY - 7), pt(13 + hallX, hallY - 7), 5, InkRGB("2F2F44")
        )
        // path winding down from the hall
        p.brush(
            ctx,
            listOf(
                pt(hallX - 4, hallY + 1),
                pt(hallX - 14, hallY + 0.06 * h),
                pt(hallX - 8, hallY + 0.11 * h),
                pt(hallX - 20, hallY + 0.17 * h)
            ),
            3.0, 5.0, InkRGB("D8CABB").c(0.7)
        )
        // The nearer ridge is drawn after the hall path, so its body hides the path's lower end.
        mountain(ctx, PoemRidge(w, h * 0.9, h * 0.22, 92, 2.0, 2.3), w, InkRGB("3F4262"), 0.7, InkRGB("E6D4C8"), 0.65, 8)
        ctx.fill(rect(0, h * 0.9, w, h * 0.12), InkRGB("D9CBBC").c(0.7))
        mistBand(ctx, w, h * 0.62, h * 0.12, InkRGB("F0DCD0"), 0.55)
        // The base sits at 1.01h, just below the canvas, so the bottom edge cuts the trunk.
        pine(ctx, pt(0.14 * w, 1.01 * h), h * 0.62, 0.05, InkRGB("2E3A42"), InkRGB("2B2A34"), 9, 3)
        flock(ctx, pt(0.46 * w, h * 0.34), 7, 3.8, InkRGB("2B2A3A"), 0.65)
    }
}
