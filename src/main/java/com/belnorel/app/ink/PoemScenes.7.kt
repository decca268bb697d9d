package com.belnorel.app.ink

import android.graphics.Path

internal object PoemScenes {
    // MARK: - Hero poem scenes

    fun heroHall(ctx: InkContext, w: Double, h: Double) {
        val pillarTop = h * 0.20
        val pillarBot = h * 0.84
        val pillarSpan = pillarBot - pillarTop
        // Right edge is 200 + (w - 190) = w + 10, past the canvas, and bottom is pillarTop +
        // pillarSpan = pillarBot, so the panel meets the floor line.
        val pl = InkRect(200.0, pillarTop + 10.0, w - 190.0, pillarSpan - 10.0)
        fillV(ctx, pl.path(), listOf(InkRGB("7A5A44") to 1.0, InkRGB("EDC684") to 1.0), pl.minY, pl.maxY)
        soft(ctx, 12.0) { l ->
            l.fill(p.ellipse(pt(268, pillarBot - 22.0), 62.0, 26.0), InkRGB("FBE3A6").c(0.5))
        }
        val scroll = InkRect(244.0, pl.minY + 8.0, 30.0, 46.0)
        ctx.fill(scroll.path(), InkRGB("F4EAD2").c(0.97))
        ctx.stroke(scroll.path(), InkRGB("6B4A32").c(0.8), 1.0)
        val ridge = PoemRidge(scroll.width, scroll.maxY - 6.0, 16.0, 3, 1.5, 0.2)
        ctx.drawLayer { c ->
            c.clip(scroll.path())
            // The ridge is built scroll.width wide from x = 0, so shifting by scroll.minX lands it
            // inside the clipped scroll.
            c.translateBy(scroll.minX, 0.0)
            mountain(c, ridge, scroll.width, InkRGB("5E6C66"), 0.7, InkRGB("F4EAD2"), 0.5, 2)
        }
        ctx.fill(rect(236, pillarBot - 22.0, 56, 3.4), InkRGB("5A3A26").c(0.98))
        ctx.fill(rect(240, pillarBot - 19.0, 2.6, 19), InkRGB("4A2E1E").c(0.95))
        ctx.fill(rect(285, pillarBot - 19.0, 2.6, 19), InkRGB("4A2E1E").c(0.95))
        ctx.fill(p.ellipse(pt(252, pillarBot - 29.0), 6.0, 6.4), InkRGB("7A5C46").c(0.98))
        ctx.fill(p.ellipse(pt(252, pillarBot - 35.5), 3.0, 1.4), InkRGB("4A3A2E").c(0.98))
        ctx.fill(p.ellipse(pt(270, pillarBot - 24.5), 3.2, 2.2), InkRGB("F4EEDC").c(0.98))
        ctx.fill(p.ellipse(pt(278, pillarBot - 24.5), 3.2, 2.2), InkRGB("F4EEDC").c(0.98))
        p.brush(ctx, listOf(pt(252, pillarBot - 39.0), pt(256, pillarBot - 48.0), pt(250, pillarBot - 56.0)), 0.2, 0.2, InkRGB("FFFFFF").c(0.6), 5.0)

        // Same sizing as the panel: right edge w + 10, bottom exactly pillarBot.
        val win = InkRect(332.0, pillarTop + 12.0, w - 322.0, pillarSpan - 12.0)
        wood(ctx, win)
        lattice(ctx, win.insetBy(3.0, 5.0), 3, 5, 0.7)
        // Wall, roof and columns come after the window so they cover its top and side edges.
        wall(ctx, InkRect(150.0, pillarTop, w - 150.0, 12.0), 3, InkRGB("8A5E44"))
        roofCorner(ctx, 150.0, pillarTop, w)
        for (i in 0 until 8) ctx.fill(rect(150.0 + 36 + i * 26.0, pillarTop + 4.5, 9, 6), InkRGB("3A2418").c(0.85))
        column(ctx, 192.0, pillarTop + 10.0, pillarBot, 9.0)
        column(ctx, 322.0, pillarTop + 10.0, pillarBot, 9.0)
        lantern(ctx, pt(212, pillarTop + 36.0), 9.0, pillarTop + 10.0)
        ctx.fill(poly(listOf(pt(150, pillarBot), pt(w + 6.0, pillarBot), pt(w + 6.0, pillarBot + 7.0), pt(140, pillarBot + 7.0))), InkRGB("D9D2C2").c(1.0))
        // The polygon runs to h + 4 while the gradient stops at h, so the bottom edge never shows.
        fillV(ctx, poly(listOf(pt(140, pillarBot + 7.0), pt(w + 6.0, pillarBot + 7.0), pt(w + 6.0, h + 4.0), pt(128, h + 4.0))), listOf(InkRGB("CFC8B8") to 1.0, InkRGB("F4EFE6") to 1.0), pillarBot + 7.0, h)
        line(ctx, pt(150, pillarBot), pt(w + 6.0, pillarBot), 0.8, 0.8, alpha = 0.45)
        line(ctx, pt(140, pillarBot + 7.0), pt(w + 6.0, pillarBot + 7.0), 0.8, 0.8, alpha = 0.4)
        mistBand(ctx, w, pillarBot + 4.0, pillarTop, InkRGB("F9F7F3"), 0.6)
        tuft(ctx, pt(124, h * 0.96), 7.0, InkRGB("7C9A74"))
    }

    fun heroGate(ctx: InkContext, w: Double, h: Double) {
        val yShore = h * 0.64
        val t = h * 0.16
        fillV(ctx, rect(-4, yShore, 176.0 + 10.0, h * 0.20), listOf(InkRGB("E8E2D4") to 1.0, InkRGB("DDD6C6") to 1.0), yShore, h * 0.20 + yShore)
        ctx.fill(rect(-4, yShore - 3.0, 176.0 + 10.0, 3.4), InkRGB("6B6760").c(0.85))
        line(ctx, pt(-4, yShore + 0.2), pt(176.0 + 6.0, yShore + 0.2), 0.7, 0.7, alpha = 0.4)
        wall(ctx, InkRect(176.0, t, w - 176.0 + 8.0, h - t + 4.0), 4)

        val sun = pt(266, h * 0.56)
        // Example: with h = 400 the disc centres at 224 with radius 136, spanning 88 to 360.
        val sr = h * 0.34
        val sunClip = p.circle(sun, sr)
        ctx.drawLayer { c ->
            c.clip(sunClip)
            fillV(c, rect(sun.x - sr, sun.y - sr, sr * 2, sr * 2), listOf(InkRGB("DDE0EA") to 1.0, InkRGB("F4E3D4") to 1.0, InkRGB("F6F0E4") to 1.0), sun.y - sr, sun.y + sr)
            mountain(c, PoemRidge(w, sun.y + sr * 0.35, sr * 0.6, 8, 1.2, 0.2), w, InkRGB("8E96A8"), 0.5, InkRGB("F4E8DE"), 0.6, 3)
            // This band reaches sun.y + sr * 1.1, below the disc; the clip trims the overshoot.
            fillV(c, rect(sun.x - sr, sun.y + sr * 0.4, sr * 2, sr * 0.7), listOf(InkRGB("DCD6C6") to 1.0, InkRGB("EFEAE0") to 1.0), sr * 0.4 + sun.y, sun.y + sr)
            pine(c, pt(sun.x + sr * 0.15, sun.y + sr * 0.78), sr * 1.4, -0.18, InkRGB("45624C"), InkRGB("3B3029"), 5, 3, 0.9)
            rock(c, pt(sun.x - sr * 0.45, sun.y + sr * 0.76), sr * 0.62, sr * 0.3, InkRGB("A9A59A"), 14)
        }
        // A 6-wide stroke covers sr ± 3, so the two thin rings below trace its edges.
        ctx.stroke(sunClip, InkRGB("CFC8B8").c(1.0), 6.0)
        ctx.stroke(p.circle(sun, sr + 3.0), ink.c(0.45), 0.8)
        ctx.stroke(p.circle(sun, sr - 3.0), ink.c(0.4), 0.7)
        ctx.strokeLinearGradient(p.circle(sun, sr - 4.0), listOf(InkRGB("2B2118").c(0.2), InkRGB("2B2118").c(0.0)), pt(sun.x - sr, 0), pt(sun.x, 0), 5.0)

        // The eave is a 12-high band from t - 7 to t + 5.
        val dLeft = 176.0 - 6.0; val dRight = w + 8.0; val dBot = t + 5.0; val dTop = t - 7.0
        val door = Path()
        mv(door, pt(dLeft, dBot))
        // x ends the curve at 184 and is then reused, so the first rib starts where the curve
        // ends.
        var x = dLeft + 14.0
        qd(door, pt(x, dTop), pt(dLeft + 2.0, t - 3.0))
        ln(door, pt(dRight, dTop))
        ln(door, pt(dRight, dBot))
        door.close()
        fillV(ctx, door, listOf(InkRGB("5B5750") to 1.0, InkRGB("3E3A35") to 1.0), dTop, dBot)
        while (x < w + 6.0) { line(ctx, pt(x, t - 6.5), pt(x, t + 4.5), 0.7, 0.8, InkRGB("1F1C19"), 0.5); ctx.fill(p.ellipse(pt(2.4 + x, t + 5.6), 1.7, 1.3), InkRGB("201D1A").c(0.7)); x += 5.0 }
        // The outline is drawn after the ribs so it stays on top.
        ctx.stroke(door, ink.c(0.5), 0.8)

        tuft(ctx, pt(176.0 + 10.0, h * 0.99), 8.0, InkRGB("7C9A74"))
        tuft(ctx, pt(w - 20.0, h * 0.99), 7.0, InkRGB("7C9A74"))
        tuft(ctx, pt(100, h * 0.20 + yShore), 6.0, InkRGB("7C9A74"))
    }

}
