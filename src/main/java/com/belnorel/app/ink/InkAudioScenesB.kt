/*
 * Five scene functions each draw one fixed illustration onto the InkPad they are given. Each body
 * runs through `d.run`, so `paper`, `cloud`, `sketch`, `softFill` and the other calls are made on
 * that pad. Every scene starts with `paper` and ends with `seal`, and the fills, shadows and
 * outlines come in a fixed order in between. Coordinates mostly lie on a 0 to 100 grid, with a few
 * points at -6 or 108 beyond it. The local helpers `ribbonBand`, `block` and `tilt` live inside
 * their scene, so they use that scene's pad and share nothing with the other scenes.
 */
package com.belnorel.app.ink

import android.graphics.Path
import kotlin.math.cos
import kotlin.math.sin

/**
 * Declares no fields, so a scene's result comes only from the pad passed in and the numbers
 * written in its body.
 */
object InkAudioScenesB {

    fun podFeatured1(d: InkPad): Unit = d.run {
        paper("F6F1E5", "EBE2D0", 41)
        cloud(60, 30, 50, 30, InkRGB("FBF4E2"), 0.6)
        cloud(20, 18, 24, 14, InkRGB("A9A59C"), 0.28)
        inkBlot(20, 20, 13, 3, 0.48)
        sketch(listOf(pt(30, 17), pt(40, 22), pt(46, 24.5)), 0.5, 0.4, 5)
        stain(88, 90, 18, 9, InkRGB("8C8B86"), 0.3)
        cloud(50, 90, 60, 12, InkRGB("E1D4BA"), 0.45)
        val string = InkRGB("5B4D40")
        cup(34, 87, 36, 22, InkRGB("BBB8AF"), InkRGB("8E8B82"), InkRGB("A6A39A"), taper = 0.55, ryk = 0.15, speckle = true, seed = 3)
        cup(71, 85, 27, 33, InkRGB("C79A70"), InkRGB("93694A"), InkRGB("A67B58"), taper = 0.78, ryk = 0.12, speckle = true, seed = 8)
        // a string linking the two cups, tied off with a dot at each end
        sketch(listOf(pt(27, 68), pt(32, 80), pt(44, 86), pt(56, 80), pt(64, 63)), 0.55, 0.75, 2, string)
        // Starts at (64, 63), where the previous stroke ends, so the string continues past the
        // second dot and down to (70, 97) in the same colour.
        sketch(listOf(pt(64, 63), pt(66, 78), pt(72, 90), pt(80, 95), pt(70, 97)), 0.45, 0.65, 4, string)
        dot(27, 68, 0.7, string, 0.9)
        dot(64, 63, 0.7, string, 0.9)
        seal(90, 92, 4.4, 0.0)
    }

    fun podFeatured2(d: InkPad): Unit = d.run {
        paper("F5EEDF", "E9DDC6", 43)
        val rays = listOf(
            pt(-6, 4), pt(40, -6), pt(76, 40), pt(30, 52),
        )
        lightBand(rays, "FFF1CF", 0.5, 6)
        lightBand(listOf(pt(-6, 30), pt(14, 24), pt(46, 66), pt(0, 76)), "FFF1CF", 0.35, 5)
        cloud(78, 20, 28, 18, InkRGB("D5CBB6"), 0.35)
        cloud(50, 94, 60, 12, InkRGB("D9C6A0"), 0.5)

        // a band of varying width along the points, filled with a gradient and outlined
        fun ribbonBand(tone: InkRGB, m: InkRGB, list: List<InkPoint>, s: Double) {
            // Whatever t is, the width factor stays between 0.7 and 1.0 of s, because sin spans -1
            // to 1. With s = 7.5 the band is therefore 5.25 to 7.5 wide.
            val ribbon = varStroke(list) { t -> s * (sin(t * 6) * 0.15 + 0.85) }
            softFill(ribbon, lin(listOf(tone.mix(InkPad.white, 0.2).c(1), m.c(1)), pt(0, 50), pt(100, 90)), 0.25)
            line(ribbon, m.mix(InkAudioKit.ink, 0.4), 0.3, 0.3)
        }

        // a box: gradient front face with grain, lit top face and dark side face
        fun block(x: Double, y: Double, s: Double, h: Double, depth: Double, i: Int) {
            val wood = InkRGB("9A6A44")
            val dark = InkRGB("6B4528")
            val front = rect(x, y, s, h)
            // The back edge sits `depth` to the right and `0.6 * depth` higher. For block(28, 32,
            // 14, 56, 5, 2) this gives backX 33, topY 29, right 42, farX 47, bottom 88 and
            // farBottom 85.
            val backX = x + depth
            val lift = 0.6 * depth
            val topY = y - lift
            val right = x + s
            val farX = right + depth
            // Top face: the front's top edge and its copy shifted to (backX, topY), e.g. (28,32),
            // (33,29), (47,29), (42,32).
            val top = poly(listOf(pt(x, y), pt(backX, topY), pt(farX, topY), pt(right, y)))
            val bottom = y + h
            val farBottom = bottom - lift
            // Side face: the front's right edge and its copy shifted up and right, e.g. (42,32),
            // (47,29), (47,85), (42,88).
            val side = poly(listOf(pt(right, y), pt(farX, topY), pt(farX, farBottom), pt(right, bottom)))
            val grad = lin(listOf(wood.mix(InkPad.white, 0.18).c(1), wood.c(1), dark.c(1)), pt(x, y), pt(right, bottom))
            softFill(front, grad, 0.3)
            softFill(top, wood.mix(InkRGB("E7C79A"), 0.55), 0.98, 0.3)
            softFill(side, dark, 0.95, 0.3)
            // The grain strokes and the highlight are drawn inside `clipped(front)`, which keeps
            // them to the front face's rectangle.
            clipped(front) {
                for (j in 0 until 12) {
                    // Adding the block index i to j gives each block its own run of seeds. The
                    // first block uses 2 to 13 and the second 6 to 17.
                    val n = j + i
                    val gx = x + rn(n, 3) * s
                    // Each grain line runs from the top edge to the bottom edge at gx. Its
                    // midpoint shifts sideways by `(rn(j, 4) - 0.5) * 1.5`.
                    sketch(listOf(pt(gx, y), pt((rn(j, 4) - 0.5) * 1.5 + gx, y + 0.5 * h), pt(gx, y + h)), 0.28, 0.2, n, InkRGB("3E2514"))
                }
                // worn highlight band
                wash(rect(x + 0.08 * s, y, 0.12 * s, h), InkPad.white, 0.28, 1.4)
            }
            // outlines
            edges(listOf(pt(x, bottom), pt(x, y), pt(right, y), pt(right, bottom)), 0.45, 0.5, i, closed = false)
            // The outlines take seeds i, i + 5 and i + 9, so the three outlines of one block get
            // different seeds.
            edges(listOf(pt(x, y), pt(backX, topY), pt(farX, topY), pt(right, y)), 0.4, 0.45, i + 5, closed = false)
            edges(listOf(pt(farX, topY), pt(farX, farBottom), pt(right, bottom)), 0.4, 0.5, i + 9, closed = false)
        }

        val terra = InkRGB("C27F68")
        val clay = InkRGB("9E5A48")
        val upper = listOf(pt(-6, 76), pt(10, 70), pt(30, 66), pt(46, 70), pt(60, 67), pt(74, 62), pt(86, 74), pt(98, 82), pt(108, 77))
        ribbonBand(terra, clay, upper, 7.5)
        shade(40, 88, 36, 3, 0.26)
        // Both blocks end at y = 88 (32 + 56 and 56 + 32), the same y as the shade drawn just
        // before them.
        block(28.0, 32.0, 14.0, 56.0, 5.0, 2)
        block(56.0, 56.0, 15.0, 32.0, 5.0, 6)
        seal(91, 92, 4.4)
    }

    fun podFeatured3(d: InkPad): Unit = d.run {
        paper("F4EFE3", "E8E0CF", 45)
        cloud(18, 82, 34, 24, InkRGB("4F4E4B"), 0.5)
        cloud(10, 94, 24, 10, InkRGB("2B2926"), 0.45)
        cloud(78, 18, 30, 18, InkRGB("B9B5AA"), 0.35)
        cloud(88, 52, 14, 30, InkRGB("C4C0B4"), 0.3)
        // Each of the three bands is the same quad moved 16 units right per k, so the x offsets
        // are 0, 16 and 32.
        for (k in 0 until 3) lightBand(listOf(pt(-4 + k * 16.0, -6), pt(8 + k * 16.0, -6), pt(28 + k * 16.0, 30), pt(14 + k * 16.0, 32)), "FFF6DC", 0.4, 3)
        shade(56.0, 70.0, 38, 20, 0.22, 0.1)
        softFill(ell(52.0, 56.0, 41, 32, -0.08), lin(listOf(InkRGB("7C7566").c(1), InkRGB("3F3B34").c(1)), pt(10, 30), pt(90, 82)), 0.3)
        // It shares its centre and -0.08 angle with the darker ellipse above but is 4 narrower and
        // 3.4 shorter, so the darker fill shows as a rim around it.
        val cage = ell(52.0, 56.0, 37, 28.6, -0.08)
        softFill(cage, lin(listOf(InkRGB("EFEAD9").c(1), InkRGB("CFCAB8").c(1)), pt(20, 36), pt(80, 78)), 0.3)
        clipped(cage) {
            // two rows of light panes
            for (k in 0 until 3) for (r in 0 until 2) {
                // Gives six panes, at (24,34), (27,54), (41,34), (44,54), (58,34) and (61,54).
                // Each row moves 3 right and 20 down, and each column 17 right.
                val bx = 24 + k * 17.0 + r * 3.0
                val by = 34 + r * 20.0
                val bar = poly(listOf(pt(bx, by), pt(bx + 13, by - 1), pt(bx + 14, by + 15), pt(bx + 1, by + 16)))
                softFill(bar, InkRGB("FFF3D2"), 0.7, 0.5)
            }
            sketch(listOf(pt(30, 78), pt(44, 62), pt(54, 50), pt(70, 42)), 0.8, 0.5, 8)
            sketch(listOf(pt(44, 62), pt(46, 52), pt(44, 46)), 0.5, 0.4, 9)
            // `b % 2 * 6.0` groups as (b % 2) * 6.0, so the blossoms sit at x 48, 54, 60, 66 and
            // alternate between y 50 and 44.
            for (b in 0 until 4) pen.blossom(g, P(48 + b * 6.0, 50 - b % 2 * 6.0), 1.9 * u, InkRGB("F4DCDC"))
        }
        sketchArc(52.0, 56.0, 41, 32, 0, 6.2, 0.7, 0.6, 4, -0.08)
        sketchArc(52.0, 56.0, 37, 28.6, 0.2, 5.8, 0.45, 0.4, 5, -0.08)
        softFill(ell(90, 66, 4.2, 5, 0.5), InkRGB("5E5A4E"), 0.95, 0.25)
        sketchArc(90, 66, 4.2, 5, 0, 6.0, 0.35, 0.55, 3, 0.5)
        sketch(listOf(pt(-6, 6), pt(8, 8), pt(20, 6), pt(34, 2)), 1.1, 0.7, 12)
        sketch(listOf(pt(10, 8), pt(14, 18), pt(20, 22)), 0.7, 0.6, 13)
        // This twig starts at (20, 6), which is a vertex of the main branch drawn two lines above.
        sketch(listOf(pt(20, 6), pt(26, 14), pt(28, 20)), 0.6, 0.55, 14)
        // The index k from withIndex is used both as the rn seed and for the size factor `rn(k, 3)
        // * 0.5 + 2.0`, scaled by u.
        for ((k, p) in listOf(pt(8, 7), pt(16, 14), pt(22, 5), pt(28, 16), pt(18, 22), pt(34, 3)).withIndex()) pen.blossom(g, P(p.x, p.y), (rn(k, 3) * 0.5 + 2.0) * u, InkRGB("F6E4E6"))
        seal(91, 92, 4.4)
    }

    fun podFeatured4(d: InkPad): Unit = d.run {
        paper("F5F1E6", "EAE3D2", 47)
        cloud(16, 34, 14, 28, InkRGB("FFF7E0"), 0.9)
        cloud(78, 22, 28, 14, InkRGB("C9C6BA"), 0.28)
        cloud(50, 92, 56, 11, InkRGB("D6CDB8"), 0.5)
        sketch(listOf(pt(-6, 87), pt(10, 85), pt(24, 88), pt(40, 90)), 2.4, 0.4, 5)
        sketch(listOf(pt(-6, 91), pt(14, 90), pt(30, 92)), 1.4, 0.3, 6)
        splash(20, 89, 10, 10, 3)
        shade(50, 86, 28, 5, 0.26)
        val cloth = InkRGB("5B5B5A")
        val guitar = listOf(pt(24, 74), pt(30, 68), pt(50, 66), pt(70, 68), pt(78, 76), pt(70, 90), pt(50, 94), pt(30, 90))
        val body = blob(guitar)
        val point = pt(50, 76)
        // nested petals from widest and shortest to narrowest and tallest: half-width, height, colour
        val lanes = listOf(Triple(10.0, 22.0, "D8CBA8"), Triple(9.0, 32.0, "B9C79A"), Triple(7.4, 44.0, "A5BE86"), Triple(5.4, 54.0, "93B777"), Triple(3.2, 62.0, "86AC6B"))
        // The tip rises th above the point and its x shifts by (i - 2) * 0.8, so the tips run from
        // x 48.4 to 51.6. For the first lane (th 22) the base sits at y 73.8, tipY is 68.3 and the
        // tip is at y 54.
        for ((i, ln) in lanes.withIndex()) {
            val w = ln.first
            val th = ln.second
            val tipY = point.y - th * 0.35
            val tip = pt(point.x + (i - 2) * 0.8, point.y - th * 1.0)
            // Closed outline from the left base through the tip to the right base. Each `qd` leg
            // also takes a point 1.1 half-widths out at tipY.
            val notePath = Path()
            notePath.mv(pt(point.x - w, point.y - th * 0.1))
            notePath.qd(tip, pt(point.x - w * 1.1, tipY))
            notePath.qd(pt(point.x + w, point.y - th * 0.1), pt(point.x + w * 1.1, tipY))
            notePath.close()
            val colors = listOf(
                InkRGB(ln.third).mix(InkPad.white, 0.3).c(1),
                InkRGB(ln.third).c(1),
                InkRGB(ln.third).mix(InkAudioKit.ink, 0.28).c(1),
            )
            // The gradient runs only along x, from x - w to x + w, so each petal goes from its
            // lightened colour on the left to its darkened colour on the right.
            softFill(notePath, lin(colors, pt(point.x - w, 0), pt(point.x + w, 0)), 0.25)
            sketch(listOf(pt(point.x - w, point.y - th * 0.1), pt(point.x - w * 1.05, tipY), tip), 0.4, 0.45, i + 3)
            sketch(listOf(tip, pt(point.x + w * 1.05, tipY), pt(point.x + w, point.y - th * 0.1)), 0.4, 0.5, i + 9)
        }
        leaf(pt(50, 20), -1.9, 7, 1.8, InkRGB("88B070").c(0.9), InkRGB("3E6A48").c(0.4))
        leaf(pt(50.4, 22), -1.1, 6.4, 1.6, InkRGB("96BC7C").c(0.9), InkRGB("3E6A48").c(0.4))
        softFill(body, lin(listOf(cloth.mix(InkPad.white, 0.25).c(1), cloth.c(1), cloth.mix(InkAudioKit.ink, 0.4).c(1)), pt(24, 66), pt(78, 94)), 0.3)
        // The rectangle (24, 66, 54, 28) is the bounding box of the guitar points: x 24 to 78, y
        // 66 to 94.
        mottle(body, InkRGB("2B2926"), 0.3, 6, 4, InkRect(24.0, 66.0, 54.0, 28.0))
        softFill(ell(50, 74, 22, 5.6), lin(listOf(InkRGB("3C4048").c(1), InkRGB("7C8386").c(1)), pt(30, 70), pt(70, 80)), 0.25)
        wash(ell(44, 75, 10, 1.3), InkPad.white, 0.5, 0.8)
        sketchArc(50, 74, 22, 5.6, 0, 6.2, 0.5, 0.5, 6)
        sketch(blobPts(guitar), 0.6, 0.5, 7)
        seal(91, 92, 4.4)
    }

    fun podFeatured5(d: InkPad): Unit = d.run {
        paper("F4F0E4", "E8E1CF", 49)
        stain(86, 82, 22, 14, InkRGB("57534F"), 0.38)
        inkBlot(90, 62, 6, 8, 0.42)
        stain(14, 96, 24, 8, InkRGB("57534F"), 0.32)
        cloud(66, 20, 30, 14, InkRGB("D5D0C2"), 0.3)
        sketch(listOf(pt(-6, 20), pt(8, 22), pt(22, 18), pt(38, 12), pt(52, 8)), 0.9, 0.65, 3, InkRGB("3F4A3B"))
        sketch(listOf(pt(16, 20), pt(26, 26), pt(34, 26)), 0.5, 0.5, 4, InkRGB("3F4A3B"))
        val green = InkRGB("5E8A62")
        // leaves along the branch: x, y, angle
        val flag = listOf(listOf(6.0, 18.0, -0.6), listOf(14.0, 19.5, 0.9), listOf(22.0, 17.0, -0.7), listOf(30.0, 14.5, 0.8), listOf(38.0, 11.5, -0.5), listOf(46.0, 9.0, 0.7), listOf(28.0, 25.0, 0.5), listOf(34.0, 26.0, 0.0))
        // The leaf size cycles 11, 12, 13 with i % 3. The colour mix and the rn seed both depend
        // on the leaf index.
        for ((i, lf) in flag.withIndex()) leaf(pt(lf[0], lf[1]), lf[2], i % 3 + 11, 2.2, green.mix(InkRGB("A3C48A"), rn(i, 5) * 0.4 + 0.3).c(0.88), InkRGB("2F5A3A").c(0.45))

        // maps a point of the book's own frame, rotated by 0.42 rad, around (38, 60)
        fun tilt(ux: Double, uy: Double): InkPoint = InkPoint(38 + cos(0.42) * ux - sin(0.42) * uy, 60 + ux * sin(0.42) + uy * cos(0.42))

        // offset shadow
        val left = 1 + -25.0
        // With left at -24, the sums give top 21, right 27 and bottom -14. That is the cover's ±25
        // by ±18 box pushed out by 1 to 4 units, then tilted like the book.
        val top = 3 + 18.0
        val right = 2 + 25.0
        val bottom = -18.0 + 4
        // `tilt` rotates by 0.42 rad (cos ≈ 0.913, sin ≈ 0.408) and adds (38, 60). For example,
        // tilt(25, 18) ≈ (53.5, 86.6).
        wash(poly(listOf(tilt(left, top), tilt(right, top), tilt(right, bottom), tilt(left, bottom))), InkRGB("4A3F34"), 0.3, 2)
        // page block
        softFill(poly(listOf(tilt(-25.0, 18.0), tilt(25.0, 18.0), tilt(25.0, 21.2), tilt(-25.0, 21.2))), InkRGB("EFE6CE"), 1, 0.2)
        for (k in 1 until 4) {
            // With k = 1 to 3 this gives v = 18.8, 19.6 and 20.4, three lines evenly spaced inside
            // the page block's 18 to 21.2 depth.
            val v = 18.0 + k * 3.2 / 4
            brush(listOf(tilt(-25.0, v), tilt(25.0, v)), 0.14, 0.14, InkAudioKit.ink, 0.25, 0)
        }
        // cover
        val cover = poly(listOf(tilt(-25.0, -18.0), tilt(25.0, -18.0), tilt(25.0, 18.0), tilt(-25.0, 18.0)))
        softFill(cover, lin(listOf(InkRGB("B9C3D1").c(1), InkRGB("8E9BB0").c(1)), tilt(-25.0, -18.0), tilt(25.0, 18.0)), 0.25)
        mottle(cover, InkRGB("6E7D96"), 0.2, 5, 8, InkRect(14.0, 40.0, 52.0, 40.0))
        clipped(cover) {
            for (k in 0 until 16) {
                // There are sixteen lines, from v = -18 to 12 in steps of 2. Each one ends 0.2
                // lower on the right than it starts on the left.
                val v = -18.0 + k * 2
                brush(listOf(tilt(-25.0, v), tilt(25.0, v + 0.2)), 0.14, 0.14, InkRGB("5C6B84"), 0.18, 0)
            }
        }
        // spine with its bands
        softFill(poly(listOf(tilt(-25.0, -18.0), tilt(-21.4, -18.0), tilt(-21.4, 18.0), tilt(-25.0, 18.0))), InkRGB("EFE6CE"), 0.55, 0.2)
        for (k in 0 until 4) {
            // This starts from `bottom`, the shadow value -14, so the bands sit at v = -14, -4.8,
            // 4.4 and 13.6 on the spine.
            val v = k * 9.2 + bottom
            brush(listOf(tilt(-25.4, v), tilt(-21.8, v)), 0.5, 0.5, InkRGB("D8B88A"), 0.95, 0)
            // The dot sits at u = -23.4, midway along each band's -25.4 to -21.8 span. The same
            // tilted point is computed once for x and once for y.
            dot(tilt(-23.4, v).x, tilt(-23.4, v).y, 0.55, InkRGB("C09A6A"), 0.95)
        }
        edges(listOf(tilt(-25.0, -18.0), tilt(25.0, -18.0), tilt(25.0, 18.0), tilt(-25.0, 18.0)), 0.42, 0.5, 11)
        edges(listOf(tilt(-25.0, 18.0), tilt(-25.0, 21.2), tilt(25.0, 21.2), tilt(25.0, 18.0)), 0.35, 0.4, 17, closed = false)
        leaf(pt(66, 64), -0.5, 13, 3.2, InkRGB("76A068").c(0.95), InkRGB("2F5A3A").c(0.5))
        sketch(listOf(pt(66, 64), pt(63, 70), pt(62, 74)), 0.5, 0.5, 9, InkRGB("5E8A62"))
        // The plate and everything after it share the centre (80, 82). The radii shrink from 17 by
        // 9.6 through 10, 8 and 6 to 2 by 1.15.
        plate(80, 82, 17, 9.6, "F6F3EC", "D7D0C0")
        softFill(ell(80, 82, 8, 4.4), InkRGB("E7E1D2"), 0.9, 0.25)
        sketchArc(80, 82, 10, 5.4, 0.3, 5.8, 0.25, 0.35, 2)
        sketchArc(80, 82, 6, 3.3, 0.3, 5.8, 0.25, 0.35, 4)
        softFill(ell(80, 82, 2.0, 1.15), InkRGB("1F1D1C"), 0.95, 0.15)
        seal(92, 92, 4.4, 0.0)
    }

}
