package com.belnorel.app.ink

class PoemScenes {

    fun b04(ctx: InkContext, w: Double, h: Double) {
        bgPaper(ctx, w, h, InkRGB("FDF9F0"), InkRGB("F5EDDC"), InkRGB("EFE0C4"), 24)
        val ox = w * 0.72
        val oy = h * 0.7
        val o = pt(ox, oy)
        soft(ctx, 3.0) { l ->
            l.fill(p.ellipse(pt(o.x + 4, o.y + 10), 40.0, 7.0), ink.c(0.22))
        }

        val thick = 5.0
        val well = InkPath.roundedRect(o.x - 34, o.y - thick, 68.0, 14.0, 4.0)
        fillV(
            ctx, well,
            listOf(InkRGB("7C7F82") to 1.0, InkRGB("4A4D52") to 1.0),
            o.y - thick, o.y + 9
        )
        ctx.stroke(well, ink.c(0.50), 0.8)
        // The ellipse centred at o.y - thick forms the top face over the well body, whose top edge
        // is at the same y.
        val ellipse = p.ellipse(pt(o.x, o.y - thick), 34.0, 9.0)
        fillV(
            ctx, ellipse,
            listOf(InkRGB("8E9195") to 1.0, InkRGB("6A6D72") to 1.0),
            o.y - 14, o.y + 4
        )
        ctx.stroke(ellipse, ink.c(0.50), 0.8)
        ctx.fill(p.ellipse(pt(o.x + 6, o.y - thick), 21.0, 5.4), InkRGB("1A1816").c(0.95))
        // блик на поверхности туши
        ctx.fill(
            p.ellipse(pt(o.x + 1.0, o.y - 6.6), 8.0, 1.4, -0.1),
            InkRGB("FFFFFF").c(0.22)
        )

        val brushBase = pt(w * 0.96, h * 0.3)
        val brushTip = pt(o.x - 30, o.y - 12)
        val mid = pt((brushBase.x + brushTip.x) / 2, (brushBase.y + brushTip.y) / 2)
        // The handle is two strokes that meet at `mid` with the same width of 3.0. The second
        // stroke ends where the dark tip stroke begins, so the three strokes read as one brush.
        p.brush(
            ctx,
            listOf(brushBase, mid),
            2.6,
            3.0,
            InkRGB("8A5A3A").c(0.96)
        )
        // вторая половина ручки, от середины к кончику
        p.brush(
            ctx,
            listOf(mid, pt(brushTip.x + 8, brushTip.y - 3)),
            3.0,
            2.6,
            InkRGB("C9A97C").c(0.96)
        )

        p.brush(
            ctx,
            listOf(
                pt(brushTip.x + 8, brushTip.y - 3),
                brushTip,
                pt(brushTip.x - 7, brushTip.y + 3.5)
            ),
            2.6,
            0.3,
            InkRGB("221F1C").c(0.95),
            0.5
        )
        line(
            ctx,
            pt(brushBase.x - 3, brushBase.y + 1),
            mid,
            0.5,
            0.5,
            InkRGB("F0D2A8"),
            0.4
        )
    }

    fun b05(ctx: InkContext, w: Double, h: Double) {
        // Лёгкое небо — вертикальная заливка
        val sky = rect(0, 0, w, h + 1)
        fillV(
            ctx, sky, listOf(
                InkRGB("E6E0EE") to 1.0,
                InkRGB("F6E2DA") to 1.0,
                InkRGB("F2E6E4") to 1.0
            ), 0.0, h
        )
        // Светлая дымка слева, гаснущая к середине
        fillH(
            ctx,
            rect(0, 0, w, h + 1),
            InkRGB("FCF8F2"),
            0.78,
            InkRGB("FCF8F2"),
            0.0,
            0.0,
            w * 0.55
        )

        val horizon = h * 0.62
        val ridge = PoemRidge(w, horizon, h * 0.18, 51, 1.8, 1.0)
        mountain(
            ctx, ridge, w,
            InkRGB("9A94AE"),
            0.32,
            InkRGB("F6E8E4"),
            0.8,
            3
        )
        // The water starts at 0.6h, above the 0.62h horizon, and is drawn after the mountain, so
        // it covers the ridge foot.
        water(ctx, w, h * 0.6, h, InkRGB("C9C5DA"), 0.55, 5, 22, InkRGB("7A7690"))

        val bx = w * 0.76
        val by = h * 0.7
        boat(ctx, pt(bx, by), 16.0, 1.0)

        // The ripples widen and fade outward: i = 0 gives radii 24 by 2.6 at alpha 0.2, and i = 2
        // gives 46 by 4.8 at alpha 0.1.
        for (i in 0 until 3) {
            val k = i.toDouble()
            ctx.stroke(
                p.ellipse(pt(bx + 3, h * 0.78 + k * 5), 24 + k * 11, 2.6 + k * 1.1),
                InkRGB("7A7690").c(0.2 - k * 0.05), 0.6
            )
        }
        bird(ctx, pt(w * 0.62, h * 0.22), 3.6, alpha = 0.5)
    }

    fun b06(ctx: InkContext, w: Double, h: Double) {
        bgPaper(ctx, w, h, InkRGB("FCF7EC"), InkRGB("F7E9D8"), InkRGB("F6DAC0"), 26)
        val b = pt(w * 0.8, h * 0.8)
        rock(ctx, b, 78.0, 46.0, InkRGB("B9B2A6"), 26, false)
        val sr = 15.0
        maple(ctx, pt(b.x - 8, b.y - 14), sr, -0.3, InkRGB("E8683E"))
        maple(ctx, pt(b.x + 14, b.y - 6), 12.0, 0.9, InkRGB("D4452F"))
        // ещё два поменьше — выше по сцене
        maple(ctx, pt(w * 0.64, h * 0.34), 8.0, 2.0, InkRGB("EE8A4B"))
        maple(ctx, pt(w * 0.9, h * 0.24), 6.0, -1.0, InkRGB("D4452F"))
    }

    // Диспатч hero-сцены по имени; неизвестное имя рисует chamber.
    fun hero(name: String, ctx: InkContext, w: Double, h: Double) {
        heroSky(ctx, w, h)
        // heroSky always paints first as the base, and grain always paints last over whichever
        // scene was drawn.
        when (name) {
            "gate" -> heroGate(ctx, w, h)
            "eave" -> heroEave(ctx, w, h)
            "study" -> heroStudy(ctx, w, h)
            "hall" -> heroHall(ctx, w, h)
            else -> heroChamber(ctx, w, h)
        }
        grain(ctx, w, h, alpha = 0.8)
    }

    // MARK: - study

    fun heroStudy(ctx: InkContext, w: Double, h: Double) {
        val T = h * 0.22
        val overlap = 2.0
        // The wall starts at x 200 with width w - 196, so it ends 4 past the right edge, and its
        // height runs `overlap` (2) past the bottom so no paper shows at either edge.
        wall(ctx, InkRect(200.0, T, w - 196, h - T + overlap), 1)
        roofCorner(ctx, 196.0, T, w)

        val win = InkRect(232.0, h * 0.36, 100.0, h * 0.48)
        soft(ctx, 14.0) { l ->
            l.fill(
                p.ellipse(pt(win.midX, win.midY), 90.0, h * 0.46),
                InkRGB("F7CE80").c(0.3)
            )
        }
        val glass = win.path()
        fillV(
            ctx,
            glass,
            listOf(InkRGB("F8DD9E") to 1.0, InkRGB("EBA862") to 1.0),
            win.minY,
            win.maxY
        )
        // Силуэты за стеклом: стеллаж слева, стол с лампой по центру
        ctx.drawLayer { l ->
            l.clip(win.path())
            // стеллаж
            l.fill(
                rect(win.minX + 4, win.minY + 6, 30, win.height - 6),
                InkRGB("8A5A3A").c(0.85)
            )
            val shelfColors =
                listOf(InkRGB("C9A97C"), InkRGB("8A9A84"), InkRGB("B8654A"), InkRGB("6F7C96"), InkRGB("E4D2A8"))
            for (row in 0 until 4) {
                // Rows share the window height minus 14, in quarters. With h = 400 the window is
                // 192 tall, so each row is 44.5 high and the first row starts 10 below the top.
                val top = win.minY + 10 + row * (win.height - 14) / 4
                val bot = top + (win.height - 14) / 4
                l.fill(
                    rect(win.minX + 5, bot - 2, 28, 1.6),
                    InkRGB("4A2E1E").c(0.8)
                )
                var bx = win.minX + 6
                var bi = 0
                // A new book starts only while x is left of minX + 31. The last book can still
                // reach past the shelf's right side, and only the window clip bounds it.
                while (bx < win.minX + 31) {
                    val bw = 2.6 + rd(row * 9 + bi, 240) * 2.0
                    val bh = 8 + rd(row * 9 + bi, 241) * 5.0
                    l.fill(
                        rect(bx, bot - 2 - bh, bw, bh),
                        shelfColors[(row + bi) % shelfColors.size].c(0.92)
                    )
                    bx += bw + 0.6
                    bi++
                }
            }
            // стол
            l.fill(
                rect(win.minX + 44, win.maxY - 24, 50, 3),
                InkRGB("6B4A32").c(0.95)
            )
            l.fill(
                rect(win.minX + 48, win.maxY - 21, 2.4, 21),
                InkRGB("5A3A26").c(0.9)
            )
            l.fill(
                rect(win.minX + 88, win.maxY - 21, 2.4, 21),
                InkRGB("5A3A26").c(0.9)
            )
            // лампа
            l.fill(
                p.circle(pt(win.minX + 74, win.maxY - 34), 8.0),
                InkRGB("FFF3C8").c(0.95)
            )
            line(
                l,
                pt(win.minX + 74, win.maxY - 26),
                pt(win.minX + 74, win.maxY - 24),
                1.4,
                1.4,
                InkRGB("5A3A26"),
                0.9
            )
            // книги на столе
            l.fill(
                rect(win.minX + 54, win.maxY - 27, 12, 3),
                InkRGB("F4EEDC").c(0.9)
            )
            l.fill(
                rect(win.minX + 56, win.maxY - 30, 9, 3),
                InkRGB("C9A97C").c(0.9)
            )
        }
        // The lattice and frame are drawn after the clipped layer so they sit over the
        // silhouettes.
        lattice(ctx, win, 5, 3)
        ctx.stroke(win.path(), InkRGB("46291D").c(0.9), 4.0)
        // A negative inset grows the rect by 2.5 on each side. That puts this thin outline just
        // outside the 4-wide frame stroke, which reaches 2 beyond the edge.
        ctx.stroke(win.insetBy(-2.5, -2.5).path(), ink.c(0.4), 0.7)
        val sill =
            InkPath.roundedRect(win.minX - 7, win.maxY + overlap, win.width + 14, 6.0, 1.5)
        ctx.fill(sill, InkRGB("D6CFBF").c(1.0))
        ctx.stroke(sill, ink.c(0.4), 0.7)

        // Bases below h (1.02h, 1.06h) keep the stalk roots off-canvas.
        val gp = pt(win.minX + 8, h * 1.02)
        bamboo(ctx, gp, h * 0.34, 0.04, 1.8, InkRGB("6C9A68"), 0.85, 41, 0.9)
        bamboo(
            ctx,
            pt(196.0 - 14, h * 1.06),
            h * 0.8,
            0.1,
            2.6,
            InkRGB("5F8A62"),
            0.9,
            42,
            0.9
        )
    }

}
