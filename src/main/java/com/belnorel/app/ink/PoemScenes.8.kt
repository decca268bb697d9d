package com.belnorel.app.ink

import android.graphics.Paint

internal class PoemScenes {

    fun heroEave(ctx: InkContext, w: Double, h: Double) {
        val top = h * 0.27
        val rightIn = w - 168.0
        val overflow = 2.0
        // The wall runs `overflow` past the bottom edge. With h = 400, top is 108 and the height
        // is 294, so it spans 108 to 402 and leaves no gap at h.
        wall(ctx, InkRect(188.0, top, rightIn, (h - top) + overflow), 5, InkRGB("F1E9D8"))
        val roofY = roofCorner(ctx, 168.0, top, w)

        val beam = InkRect(168.0 + 22.0, roofY + 6, rightIn, 9.0)
        wood(ctx, beam, false)
        for (i in 0 until 9) {
            ctx.fill(rect(168.0 + 30 + i * 22.0, roofY + 1, 8, 5.5), InkRGB("3A2418").c(0.85))
        }

        // The column ends at h + 4, which is past both the canvas and the wall.
        column(ctx, 326.0, beam.maxY, h + overflow * 2, 11.0)
        lantern(ctx, pt(250, beam.maxY + 30), 11.0, beam.maxY)
        // The door is 24 wide and centred on x = 290; the two hanging lines sit 8 either side of
        // that centre.
        val doorRect = InkRect(290.0 - 12, beam.maxY + 14, 24.0, 62.0)
        line2(ctx, pt(290.0 - 8, beam.maxY), pt(290.0 - 8, doorRect.minY + 2))
        line2(ctx, pt(290.0 + 8, beam.maxY), pt(290.0 + 8, doorRect.minY + 2))
        ctx.fill(rect(doorRect.minX - 2, doorRect.minY - 2, doorRect.width + 4, 3), InkRGB("6B4A32").c(0.95))
        val door = doorRect.path()
        fillV(ctx, door, listOf(InkRGB("F8F0DC") to 1.0, InkRGB("EADFC4") to 1.0), doorRect.minY, doorRect.maxY)
        ctx.stroke(door, InkRGB("6B4A32").c(0.75), 0.9)
        repeat(3) { k ->
            var y = doorRect.minY + 7
            var i = 0
            // Dashes stop 8 short of the door bottom, and each step adds the dash length plus a
            // 2.6 gap.
            while (y < doorRect.maxY - 8) {
                // Seed k * 20 + i stays distinct across the three columns while a column has fewer
                // than 20 dashes.
                val dash = 3 + 4 * rd(k * 20 + i, 250)
                p.brush(ctx, listOf(pt(doorRect.minX + 5 + k * 7.0, y), pt(doorRect.minX + 5 + k * 7.0 + (rd(k * 20 + i, 251) - 0.5), y + dash)), 1.3, 0.8, ink.c(0.55))
                y += dash + 2.6
                i++
            }
        }
        // Drawn after the dashes so the lower rail lies over their ends.
        ctx.fill(rect(doorRect.minX - 2, doorRect.maxY - 1, doorRect.width + 4, 3), InkRGB("6B4A32").c(0.95))
        ctx.fill(rect(290.0 - 2, doorRect.maxY + 2, 4, 6), InkRGB("C2452F").c(0.9))
        tuft(ctx, pt(w - 24, h * 0.99), 8.0, InkRGB("7C9A74"))
    }

    private fun line2(ctx: InkContext, a: InkPoint, b: InkPoint) =
        line(ctx, a, b, 0.7, 0.7, InkRGB("3A2A22"), 0.8)

    fun heroChamber(ctx: InkContext, w: Double, h: Double) {
        val chamber = InkRect(206.0, 0.0, w - 206.0 + 8, h + 4.0)
        wall(ctx, chamber, 6)
        roofCorner(ctx, 206.0 - 22, h * 0.12, w, 12)

        val windowFrame = InkRect(236.0, h * 0.28, 96.0, h * 0.54)
        val frame = windowFrame.path()
        fillV(ctx, frame, listOf(InkRGB("8A6A58") to 1.0, InkRGB("F0C98A") to 1.0), windowFrame.minY, windowFrame.maxY)
        ctx.drawLayer {
            it.clip(windowFrame.path())
            soft(it, 10.0) { s ->
                s.fill(p.ellipse(pt(windowFrame.midX, windowFrame.maxY - 18), 46.0, 26.0), InkRGB("FFE9B0").c(0.7))
            }
            fillV(it, rect(windowFrame.minX, windowFrame.minY, 28, windowFrame.height), listOf(InkRGB("8FA39A") to 0.8, InkRGB("A9B8AE") to 0.8), windowFrame.minY, windowFrame.maxY)
            for (i in 0 until 4) line(it, pt(windowFrame.minX + 4 + i * 6.0, windowFrame.minY), pt(windowFrame.minX + 6 + i * 6.0, windowFrame.maxY), 0.8, 0.5, InkRGB("5E7468"), 0.35)
            it.fill(rect(windowFrame.minX + 40, windowFrame.maxY - 20, 46, 3), InkRGB("5A3A26").c(0.98))
            it.fill(rect(windowFrame.minX + 44, windowFrame.maxY - 17, 2.4, 17), InkRGB("4A2E1E").c(0.95))
            it.fill(rect(windowFrame.minX + 80, windowFrame.maxY - 17, 2.4, 17), InkRGB("4A2E1E").c(0.95))
            val bar = pt(windowFrame.minX + 63, windowFrame.maxY - 28)
            it.fill(p.ellipse(bar, 10.0, 7.2), InkRGB("B07A4A").c(1.0))
            it.stroke(p.ellipse(bar, 10.0, 7.2), InkRGB("3A2418").c(0.6), 0.7)
            it.fill(rect(bar.x - 7, bar.y + 5, 2, 5), InkRGB("6B4A32").c(1.0))
            it.fill(rect(bar.x + 5, bar.y + 5, 2, 5), InkRGB("6B4A32").c(1.0))
            it.fill(p.ellipse(pt(bar.x, bar.y - 6.5), 6.0, 2.8), InkRGB("8A5A3A").c(1.0))
            it.fill(p.circle(pt(bar.x, bar.y - 8.6), 1.8), InkRGB("6B4A32").c(1.0))
        }
        // Same x as `bar` and 10 above its centre, so the strands rise from above it.
        val cx = windowFrame.minX + 63
        val cy = windowFrame.maxY - 38
        listOf(-1.6, 0.0, 1.8).forEach { tilt ->
            val x = cx + tilt
            val y = cy
            val pts = listOf(
                pt(cx + 0.4 * tilt, y),
                pt(x + 4, y - 12),
                pt(x - 5, y - 26),
                pt(x + 6, y - 40),
                pt(x - 3, y - 54),
                pt(x + 4, y - 68),
            )
            p.brush(ctx, pts, 0.5, 1.8, InkRGB("FFFFFF").c(0.55), 0.5)
            p.brush(ctx, pts.map { pt(it.x + 0.8, it.y) }, 0.3, 0.9, InkRGB("8A8A98").c(0.3))
        }
        // side -1 is the left rail and +1 the right; each flares 22 out and 8 past the frame's top
        // and bottom.
        for ((side, anchorX) in listOf(-1.0 to windowFrame.minX, 1.0 to windowFrame.maxX)) {
            val outer = anchorX + side * 22.0
            val rail = poly(listOf(pt(anchorX, windowFrame.minY), pt(outer, windowFrame.minY - 8), pt(outer, windowFrame.maxY + 8), pt(anchorX, windowFrame.maxY)))
            ctx.fill(rail, InkRGB("F0C98A").c(0.55))
            // Gives t = 1/3 and 2/3, so two lines run across; the next loop gives four at t = 0.2
            // to 0.8.
            for (i in 1 until 3) {
                val t = i.toDouble() / 3
                line(ctx, lerp(pt(anchorX, windowFrame.minY), pt(outer, windowFrame.minY - 8), t), lerp(pt(anchorX, windowFrame.maxY), pt(outer, windowFrame.maxY + 8), t), 1.2, 1.2, InkRGB("5E3A28"), 0.85)
            }
            for (i in 1 until 5) {
                val t = i.toDouble() / 5
                line(ctx, lerp(pt(anchorX, windowFrame.minY), pt(anchorX, windowFrame.maxY), t), lerp(pt(outer, windowFrame.minY - 8), pt(outer, windowFrame.maxY + 8), t), 1.2, 1.2, InkRGB("5E3A28"), 0.85)
            }
            // The outline is drawn after the slats so it covers their ends.
            ctx.stroke(rail, InkRGB("46291D").c(0.92), 3.2, join = Paint.Join.ROUND)
        }
        ctx.stroke(frame, InkRGB("46291D").c(0.9), 3.0)
        val sill = InkPath.roundedRect(windowFrame.minX - 7, windowFrame.maxY + 3, windowFrame.width + 14, 6.0, 1.5)
        ctx.fill(sill, InkRGB("D6CFBF").c(1.0))
        ctx.stroke(sill, ink.c(0.4), 0.7)

        // Passed to branch and read afterwards; each point gets a blossom, with the two colours
        // alternating by index.
        val ends = ArrayList<InkPoint>()
        // Start angle of about -0.62π.
        branch(ctx, pt(206.0 - 6, h * 1.02), -1.9477874452256718, h * 0.36, 2.2, 2, 15, InkRGB("4C3A36"), ends)
        ends.forEachIndexed { i, pt -> InkPen.blossom(ctx, pt(pt.x + 1, pt.y), 3.4, if (i % 2 == 0) InkRGB("F2A6B6") else InkRGB("F8CBD2")) }
    }

}
