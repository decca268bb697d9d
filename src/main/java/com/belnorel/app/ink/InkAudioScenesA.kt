/*
 * Draws a set of fixed ink-wash illustrations, one public function per scene, each onto the InkPad
 * passed in. Each public scene issues its calls in back-to-front order: it starts with paper, lays
 * clouds and washes, builds the objects from paths, gradients and strokes, and ends with seal. The
 * private helpers add leaf fans, speech bubbles, paper scraps, dashed arrows and point
 * interpolation, and each one works only from its arguments. The object holds no state. Geometry
 * is written as literal coordinates, mostly between 0 and 100 but sometimes reaching -10 or 110,
 * and the integer seeds passed to sketch calls vary from stroke to stroke.
 */
package com.belnorel.app.ink

import android.graphics.Paint
import android.graphics.Path
import kotlin.math.cos
import kotlin.math.sin

/**
 * 水墨风格的场景插画，每个函数在给定的 [InkPad] 上画一幅。
 */
internal object InkAudioScenesA {

    /**
     * Layers four clouds, seven wavy bands, three leaf fans and a central figure built from a
     * base, two curved shells and a small head.
     */
    fun halfSummer(d: InkPad) {
        d.paper("F4F4EA", "E6EBDF", 23)
        d.cloud(50, 36, 60, 38, InkRGB("BFDDD2"), 0.75)
        d.cloud(30, 70, 52, 30, InkRGB("9CCDBD"), 0.7)
        d.cloud(80, 56, 36, 30, InkRGB("A9D6C8"), 0.6)
        d.cloud(54, 92, 60, 14, InkRGB("7FB7A8"), 0.5)

        // 七道波纹，每道再叠一条错开的白色高光
        repeat(7) { i ->
            val base = 18.0 + i * 11
            // Each ripple gets its own phase, so the seven bands do not crest at the same x.
            val phase = d.rn(i, 3) * 6
            // Seven points run from x -6 to 102 in steps of 18, and y swings 3.2 either side of
            // base; with i = 0 the band centres on y 18, and with i = 6 it centres on y 84.
            val pts = (0..6).map { k -> d.pt(-6 + 18.0 * k, base + sin(k * 1.1 + phase) * 3.2) }
            d.sketch(pts, 0.55, 0.22, i + 3, InkRGB("4F8F84"))
            // The white copy shifts by (3, 1.8) and draws thinner, so it reads as a highlight
            // along each band; its seed i + 8 keeps it from matching the dark stroke's seed i + 3.
            d.sketch(pts.map { d.pt(it.x + 3, it.y + 1.8) }, 0.30, 0.14, i + 8, InkRGB("FFFFFF"))
        }
        // Two of the three fans point back toward the left from the right edge, because their dir
        // values 2.55 and 2.90 are near pi.
        halfSummerBig(d, 12.0, 62.0, -0.50, 24.0, 1)
        halfSummerBig(d, 98.0, 20.0, 2.55, 22.0, 2)
        halfSummerBig(d, 92.0, 8.0, 2.90, 15.0, 3)

        d.cloud(50, 68, 24, 24, InkRGB("EAF4EE"), 0.85)
        val body = InkRGB("E4F2EC"); val mark = InkRGB("3F6F66")
        // Ten points trace the base that the shells stand on, running from x 26 to 74, with the
        // top edge near y 81 and the lower edge near y 96.
        d.softFill(
            d.blob(listOf(
                d.pt(26, 90), d.pt(30, 84), d.pt(40, 81), d.pt(50, 83),
                d.pt(60, 81), d.pt(70, 84), d.pt(74, 90),
                d.pt(63, 95.5), d.pt(50, 96.5), d.pt(37, 95.5))),
            d.lin(listOf(InkRGB("F4FAF7").c(1), InkRGB("BCDAD0").c(1)),
                d.pt(30, 80), d.pt(70, 96)),
            0.35
        )
        // These two strokes mirror each other around x 50 and cross under the base.
        d.sketch(listOf(d.pt(30, 90), d.pt(42, 92), d.pt(58, 87)), 0.34, 0.30, 2, mark)
        d.sketch(listOf(d.pt(70, 90), d.pt(58, 92), d.pt(42, 87)), 0.34, 0.30, 3, mark)
        // The path closes back to (41, 86), so its two sides and the top meet at x 50.
        val beak = Path()
        beak.mv(d.pt(41, 86)); beak.qd(d.pt(42, 66), d.pt(39, 76))
        beak.qd(d.pt(58, 66), d.pt(50, 61.5)); beak.qd(d.pt(59, 86), d.pt(61, 76))
        beak.close()
        d.softFill(beak, d.lin(listOf(InkRGB("F8FCFA").c(1), InkRGB("CDE4DC").c(1)),
            d.pt(40, 62), d.pt(60, 86)), 0.35)
        d.sketch(listOf(d.pt(42.5, 67), d.pt(38.5, 77), d.pt(44, 86)), 0.50, 0.34, 3, mark)
        d.sketch(listOf(d.pt(57.5, 67), d.pt(61.5, 77), d.pt(56, 86)), 0.50, 0.34, 4, mark)
        // This small ellipse at (50, 85.5) sits over the bottom seam where the two shells meet the
        // base.
        d.softFill(d.ell(50, 85.5, 4.6, 2.4), body, 0.9, 0.3)
        d.softFill(d.rect(47.4, 60.4, 5.2, 4), InkRGB("DCEEE6"), 0.95, 0.2)
        d.softFill(d.ell(50, 55, 5.0, 6.2),
            d.lin(listOf(InkRGB("F8FCFA").c(1), InkRGB("CFE5DD").c(1)), d.pt(46, 50), d.pt(54, 61)),
            0.30)
        // Outlines the head ellipse at (50, 55); the same centre and radii as the fill above keep
        // the line on its edge.
        d.sketchArc(50, 55, 5.0, 6.2, 0.30, 5.90, 0.40, 0.4, 5, color = mark)
        d.sketchArc(50, 90, 24, 6.5, 0.20, 2.95, 0.45, 0.4, 6, color = mark)

        d.seal(90, 92, 4.6)
    }

    /** 以 (cx, cy) 为根、朝 dir 方向展开的五片大叶，外加一段叶柄。 */
    private fun halfSummerBig(d: InkPad, cx: Double, cy: Double, dir: Double, len: Double, seed: Int) {
        // The lighter hi colour is placed at the root and leaf at the tip, so each leaf darkens
        // outward.
        val leaf = InkRGB("3F7F58"); val hi = InkRGB("86BE8A")
        for (i in 0 until 5) {
            // The angle offsets are -0.84, -0.42, 0, 0.42 and 0.84 around dir; with len 24 the
            // middle leaf is 24 long and the other four are 19.68.
            val a = dir + (i - 2) * 0.42; val l = len * (if (i == 2) 1.0 else 0.82)
            val lf = d.pen.leafPath(d.pt(cx, cy), a, l, l * 0.26)
            d.softFill(lf,
                d.lin(listOf(hi.c(0.95), leaf.c(0.95)), d.pt(cx, cy),
                    d.pt(cx + kotlin.math.cos(a) * l, cy + sin(a) * l)),
                0.30)
            // Outlines each leaf with its fill colour mixed halfway toward InkAudioKit.ink.
            d.line(lf, leaf.mix(InkAudioKit.ink, 0.5), 0.35, 0.3)
            d.brush(listOf(d.pt(cx, cy),
                d.pt(cx + kotlin.math.cos(a) * l * 0.9, cy + sin(a) * l * 0.9)),
                0.35, 0.10, InkAudioKit.ink, 0.28, 0)
        }
        // The stalk runs 14 units opposite to dir and is pushed 4 units down; for dir -0.50 from
        // (12, 62) it ends near (24.3, 73.7).
        d.sketch(listOf(d.pt(cx, cy), d.pt(cx - kotlin.math.cos(dir) * 14, cy - sin(dir) * 14 + 4)),
            0.8, 0.5, seed, InkRGB("3F6B4A"))
    }

    fun minorHeat(d: InkPad) {
        d.paper("F8F4EA", "EEE6D4", 11)
        d.cloud(76, 24, 40, 28, InkRGB("FFF6DE"), 0.70)
        d.cloud(18, 22, 20, 28, InkRGB("C9C4DA"), 0.38)
        d.lightBand(listOf(d.pt(40, -4), d.pt(104, -4), d.pt(104, 56), d.pt(56, 52)),
            "FFFAE8", 0.55, 5)
        d.leafShadow(52, 12, 1.3, 0.20, seed = 2); d.leafShadow(70, 24, 1.1, 0.16, seed = 6); d.leafShadow(60, 38, 0.9, 0.12, seed = 9)
        // This quadrilateral runs off the left edge and past the bottom, and only its top corner
        // at (22, 66) falls inside 0 to 100.
        val pot = Path(); pot.mv(d.pt(-8, 76)); pot.ln(d.pt(22, 66))
        pot.ln(d.pt(30, 110)); pot.ln(d.pt(-8, 110)); pot.close()
        d.fillS(pot, d.lin(listOf(InkRGB("EBCF9E").c(0.92), InkRGB("D9B27C").c(0.90)),
            d.pt(0, 70), d.pt(20, 100)))
        // Eight outline points plus three seam polylines go to linen, which takes the hex fill and
        // edge colours as strings.
        val stem = listOf(d.pt(2, 66), d.pt(30, 54), d.pt(66, 52),
            d.pt(104, 58), d.pt(110, 84), d.pt(84, 98), d.pt(30, 100), d.pt(4, 92))
        val seams = listOf(listOf(d.pt(10, 72), d.pt(34, 64), d.pt(60, 62)),
            listOf(d.pt(46, 90), d.pt(70, 84), d.pt(98, 82)),
            listOf(d.pt(72, 62), d.pt(84, 70), d.pt(100, 72)))
        d.linen(stem, "EFE6D2", "CBBB9C", seams)
        d.cloud(62, 72, 34, 12, InkRGB("D9E8DF"), 0.35)
        d.fan(30, 90, 40, -2.20, -0.82)
        d.cup(70, 82, 22, 19, InkRGB("C9E3D8"), InkRGB("88B3A4"), InkRGB("A5CDBF"), InkRGB("C8DCA8"), 0.62, seed = 4)
        d.seal(90, 92, 4.6)
    }

    fun selfCultivation(d: InkPad) {
        d.paper("F7F2E8", "ECE3D0", 8)
        d.cloud(60, 28, 46, 30, InkRGB("EEE4D0"), 0.55)
        d.cloud(18, 44, 26, 22, InkRGB("FFE4B0"), 0.55)
        d.glow(16, 52, 34, "FFD58A", 0.38)
        d.cloud(80, 38, 22, 10, InkRGB("A9A59C"), 0.24)
        // The board rectangle spans x -10 to 110 and y 64 to 124, so it fills the lower part of
        // the scene.
        val board = d.rect(-10, 64, 120, 60)
        d.fillS(board, d.lin(listOf(InkRGB("EAD3A7").c(0.95), InkRGB("D6B27E").c(0.90)),
            d.pt(0, 64), d.pt(0, 100)))
        d.wash(d.rect(-10, 64, 60, 12), InkRGB("FFEBC0"), 0.5, 4)
        d.sketch(listOf(d.pt(-10, 64), d.pt(40, 63.6), d.pt(110, 64.4)), 0.55, 0.42, 4)
        // 木纹
        repeat(18) { i ->
            val y = 68 + d.rn(i, 5) * 30; val x = d.rn(i, 6) * 100 - 10
            // Each grain mark is 24 wide with a rise of only 0.2 either side, so it draws as a
            // near-flat line.
            d.sketch(listOf(d.pt(x, y), d.pt(x + 12, y + 0.2), d.pt(x + 24, y - 0.2)),
                0.24, 0.12, i, InkRGB("8A6A44"))
        }
        d.sketch(listOf(d.pt(-10, 88), d.pt(40, 88.4), d.pt(110, 88)), 0.50, 0.30, 6)
        d.lamp(14, 66, 1.0)
        d.notebook(56, 80, 38, 18, -0.12, band = false)
        d.shade(66, 76.4, 7, 1.2, 0.30)
        // A thin dark quadrilateral at about (60 to 73.6, 69.2 to 74.6) sits on the notebook, and
        // the white brush stroke below runs along its top edge.
        d.softFill(
            d.poly(listOf(d.pt(60, 70.4), d.pt(73, 69.2), d.pt(73.6, 73.4), d.pt(60.6, 74.6))),
            d.lin(listOf(InkRGB("55504C").c(1), InkRGB("2A2724").c(1)), d.pt(60, 69), d.pt(60, 75)),
            0.20)
        d.brush(listOf(d.pt(60.4, 70.6), d.pt(72.8, 69.4)), 0.40, 0.40, InkPad.white, 0.30, 0)
        d.fountainPen(50, 90.4, 76, 86.6)
        d.seal(91, 91, 4.6)
    }

    fun familyRitual(d: InkPad) {
        d.paper("F8F4EC", "EEE5D4", 5)
        d.cloud(70, 22, 40, 24, InkRGB("FFF5DC"), 0.65)
        d.cloud(20, 36, 30, 16, InkRGB("D8D2C4"), 0.32)
        d.cloud(46, 44, 50, 5, InkRGB("A9A59C"), 0.22)
        // The wall's top edge slopes from y 56 on the left to y 50 on the right, and the sketch
        // below retraces that edge.
        val wall = Path(); wall.mv(d.pt(-8, 56)); wall.ln(d.pt(108, 50))
        wall.ln(d.pt(108, 110)); wall.ln(d.pt(-8, 110)); wall.close()
        d.fillS(wall, d.lin(listOf(InkRGB("EBD3A8").c(0.92), InkRGB("D8B681").c(0.90)),
            d.pt(0, 50), d.pt(0, 100)))
        d.sketch(listOf(d.pt(-8, 56), d.pt(40, 53), d.pt(108, 50)), 0.5, 0.36, 3)
        // Twenty grain strokes are spread over y 60 onward; seeds 0 to 19 vary each stroke.
        repeat(20) { i ->
            val y = 60 + d.rn(i, 3) * 40; val x = d.rn(i, 4) * 100 - 10
            d.sketch(listOf(d.pt(x, y), d.pt(x + 12, y - 0.3), d.pt(x + 26, y + 0.2)),
                0.24, 0.12, i, InkRGB("8A6A44"))
        }
        // The light band starts at the wall's top edge (y 54 to 51) and widens down to y 78 on the
        // left.
        d.lightBand(listOf(d.pt(30, 54), d.pt(100, 51), d.pt(100, 70), d.pt(14, 78)), "FFF3D2", 0.38, 5)
        d.cloud(84, 66, 20, 14, InkRGB("D9CBE6"), 0.42)
        d.card(listOf(d.pt(58, 78), d.pt(78, 72), d.pt(86, 79), d.pt(64, 86)))
        d.teapot(58, 62, 1.15, seed = 2)
        d.parcel(14, 72, 30, 17, ribbon = false, seed = 7)
        d.lisianthus(98, 99, 82, 70, 1.15)
        d.seal(90, 92, 4.6)
    }

    fun kindness(d: InkPad) {
        d.paper("F8F4EB", "EFE8DA", 3)
        d.cloud(24, 28, 36, 24, InkRGB("FBEFD6"), 0.55)
        d.cloud(80, 20, 26, 16, InkRGB("D9D2C2"), 0.38)
        d.lightBand(listOf(d.pt(-6, 8), d.pt(30, 0), d.pt(46, 62), d.pt(-6, 70)),
            "FFF3D6", 0.40, 6)
        d.cloud(60, 50, 44, 6, InkRGB("A9A59C"), 0.28)
        d.table(60, "EEDCBA", "DDBF90")
        d.lightBand(listOf(d.pt(-6, 62), d.pt(40, 61), d.pt(26, 82), d.pt(-6, 84)),
            "FFF1CE", 0.35, 4)
        d.cloud(50, 70, 40, 12, InkRGB("C9DAD0"), 0.35)
        // Seven points outline the dish on the table; linen fills it and draws two seam lines
        // across it.
        val bowl = listOf(
            d.pt(56, 74), d.pt(66, 67), d.pt(80, 66), d.pt(92, 70),
            d.pt(90, 78), d.pt(76, 82), d.pt(62, 81))
        d.linen(bowl, "D8C8BF", "B4A196", listOf(
            listOf(d.pt(62, 74), d.pt(72, 72), d.pt(84, 73)),
            listOf(d.pt(66, 79), d.pt(76, 77), d.pt(88, 76))))
        d.card(listOf(d.pt(30, 82), d.pt(50, 80.5), d.pt(53, 88), d.pt(32, 90)))
        d.cup(30, 75, 25, 21, InkRGB("F2EFE7"), InkRGB("C9C2B3"), InkRGB("E1DACB"), seed = 1)
        // Same colours as the first cup; only the position and seed 9 against seed 1 change the
        // second one.
        d.cup(69, 71, 25, 21, InkRGB("F2EFE7"), InkRGB("C9C2B3"), InkRGB("E1DACB"), seed = 9)
        d.seal(90, 91, 4.6)
    }

    fun dailySettlement(d: InkPad) {
        d.paper("F2EEF0", "E3DEE6", 29)
        d.cloud(50, 34, 70, 44, InkRGB("5A5F8E"), 0.55)
        d.cloud(20, 18, 40, 28, InkRGB("3F4472"), 0.50)
        d.cloud(78, 54, 30, 40, InkRGB("6E6FA0"), 0.40)
        d.cloud(50, 70, 56, 26, InkRGB("8E8DB8"), 0.35)

        // 盒子顶面四角
        val bkL = d.pt(20, 60);  val bkR = d.pt(56, 44)
        val fkR = d.pt(108, 72); val fkL = d.pt(72, 88)

        d.glow(32, 34, 34, "FFE0A0", 0.50)
        val ribbon = Path(); ribbon.mv(d.pt(24, 30)); ribbon.ln(d.pt(40, 31))
        ribbon.ln(d.pt(60, 62)); ribbon.ln(d.pt(22, 66)); ribbon.close()
        d.wash(ribbon, InkRGB("FFEAB8"), 0.36, 4)
        d.shade(66, 98, 40, 2.4, 0.24)

        val hgt = 16.0                       // 屏幕向上是高度

        // The back panel rises hgt above the back edge, so its corners reach y 44 at bkL and y 28
        // at bkR.
        d.softFill(d.poly(listOf(bkL, bkR, d.pt(bkR.x, bkR.y - hgt), d.pt(bkL.x, bkL.y - hgt))),
            d.lin(listOf(InkRGB("5A5E8C").c(1), InkRGB("383C68").c(1)), d.pt(20, 40), d.pt(56, 60)), 0.30)
        d.edges(listOf(d.pt(bkL.x, bkL.y - hgt), d.pt(bkR.x, bkR.y - hgt), bkR),
            0.40, 0.50, 2, closed = false)
        d.edges(listOf(bkL, d.pt(bkL.x, bkL.y - hgt)), 0.40, 0.50, 3, closed = false)

        // 正面 + 侧面，厚 8
        d.softFill(d.poly(listOf(bkL, fkL, d.pt(fkL.x, fkL.y + 8.0), d.pt(bkL.x, bkL.y + 8.0))),
            d.lin(listOf(InkRGB("4B4F7E").c(1), InkRGB("2F335C").c(1)), d.pt(20, 60), d.pt(72, 96)), 0.30)
        // The front edge from fkL to fkR gets the darker gradient; both faces hang 8 below the
        // top-face corners.
        d.softFill(d.poly(listOf(fkL, fkR, d.pt(fkR.x, fkR.y + 8.0), d.pt(fkL.x, fkL.y + 8.0))),
            d.lin(listOf(InkRGB("3A3E6C").c(1), InkRGB("272B52").c(1)), d.pt(72, 88), d.pt(108, 80)), 0.30)
        // The open outline goes down from bkL, along both lower edges and up to fkR, without
        // retracing the top.
        d.edges(listOf(bkL, d.pt(bkL.x, bkL.y + 8.0), d.pt(fkL.x, fkL.y + 8.0),
            d.pt(fkR.x, fkR.y + 8.0), fkR), 0.45, 0.55, 5, closed = false)   // 外轮廓
        d.edges(listOf(fkL, d.pt(fkL.x, fkL.y + 8.0)), 0.40, 0.50, 9, closed = false)  // 前沿竖边

        // 顶面
        d.softFill(d.poly(listOf(bkL, bkR, fkR, fkL)),
            d.lin(listOf(InkRGB("FFFDF6").c(1), InkRGB("E4DEEE").c(1)), bkL, fkR), 0.30)
        // edges gets no closed argument here, unlike the calls above, and the four corners go in
        // order around the top face.
        d.edges(listOf(bkL, bkR, fkR, fkL), 0.45, 0.55, 7)

        // 顶面靠前的一块网格区域
        val sA = lerpPoint(bkL, fkL, 0.42); val sB = lerpPoint(bkR, fkR, 0.42)
        // At 0.42 of the depth, sA is about (41.84, 71.76) and sB about (77.84, 55.76), so the
        // grid covers the front 58 percent of the top.
        val sideWall = d.poly(listOf(sA, sB, fkR, fkL))
        d.softFill(sideWall, d.lin(listOf(InkRGB("F7F3FC").c(1), InkRGB("D3C9EA").c(1)), sA, fkR), 0.30)
        // The grid strokes are drawn inside clipped, so the lines passing through the region can
        // be long without spilling past its outline.
        d.clipped(sideWall) {
            val paint = InkRGB("8E80C0")
            // Seven lines at eighths run front to back; their seeds 1 to 7 and the seeds 21 to 24
            // below do not overlap.
            for (t in 1..7) { val tt = t / 8.0
                d.sketch(listOf(lerpPoint(sA, sB, tt), lerpPoint(fkL, fkR, tt)), 0.26, 0.45, t, paint)
            }
            for (s in 1..4) { val tt = s / 5.0
                d.sketch(listOf(lerpPoint(sA, fkL, tt), lerpPoint(sB, fkR, tt)), 0.26, 0.45, 20 + s, paint)
            }
        }
        d.edges(listOf(sA, sB, fkR, fkL), 0.50, 0.60, 11)

        // 网格上沿的高光细条
        val ledge = d.poly(listOf(
            sA, sB,
            d.pt(sB.x, sB.y + 4), d.pt(sA.x, sA.y + 4)))
        // The ledge is the strip from sA–sB down 4 units, washed white over the grid's back edge.
        d.wash(ledge, InkRGB("FFFFFF"), 0.5, 1.4)

        // 顶面上的椭圆盘
        val cc = lerpPoint(bkL, bkR, 0.45)
        // cc falls 45 percent along the back edge at (36.2, 52.8), so the disc centres at (40.2,
        // 58.8).
        val cx = cc.x + 4; val cy = cc.y + 6
        // The shade uses the disc's -0.42 rotation and sits 1 right and 4 down, so it reads as its
        // shadow.
        d.shade(cx + 1, cy + 4, 15, 3, 0.22, -0.42)
        val coin = d.ell(cx, cy, 16, 7.6, -0.42)
        d.softFill(coin, d.lin(listOf(InkRGB("FFFFFA").c(1), InkRGB("E8E2D2").c(1)),
            d.pt(cx - 14, cy - 8), d.pt(cx + 14, cy + 8)), 0.30)
        d.sketchArc(cx, cy, 16, 7.6, 0.2, 6.0, 0.45, 0.5, 4, -0.42)
        // A shorter, smaller arc inset by one unit adds an inner rim to the disc.
        d.sketchArc(cx + 1, cy + 1, 11, 4.4, 3.6, 5.6, 0.3, 0.3, 6, -0.42)

        // 左侧灯杆与灯罩
        d.sketch(listOf(d.pt(12, 98), d.pt(12, 56), d.pt(13, 30),
            d.pt(20, 22), d.pt(28, 22)), 0.90, 0.70, 12, InkRGB("272B4A"))
        // Three points close the lamp shade, from (20, 26) round to itself; the glow below sits at
        // its open edge near (29, 31).
        val bulb = Path()
        bulb.mv(d.pt(20, 26))
        bulb.qd(d.pt(38, 30), d.pt(28, 16))
        bulb.qd(d.pt(20, 26), d.pt(29, 33))
        d.softFill(bulb, d.lin(listOf(InkRGB("5E6490").c(1), InkRGB("2D315A").c(1)),
            d.pt(20, 20), d.pt(38, 32)), 0.25)
        d.edges(listOf(d.pt(20, 26), d.pt(38, 30)), 0.40, 0.60, 13, closed = false)
        d.glow(29, 31, 6, "FFEFC0", 0.95)

        // The tails point down-left to (54, 28) and (80, 44), toward the left side of the box.
        d.bubble(62.0, 14.0, 20.0, 10.5, 54.0, 28.0, seed = 21, shade = "AFA6D8")
        d.bubble(86.0, 32.0, 14.0, 8.0, 80.0, 44.0, seed = 31, shade = "C2B8E4")
        d.seal(90, 92, 4.4, 0.70)
    }

    /** a 到 b 之间按 t 线性插值的点。 */
    private fun lerpPoint(a: InkPoint, b: InkPoint, t: Double) =
        InkPoint(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t)

    /** 对话气泡：椭圆主体，尾巴指向 (tx, ty)，内有三行白色短线。 */
    private fun InkPad.bubble(
        cx: Double, cy: Double, rx: Double, ry: Double, tx: Double, ty: Double,
        seed: Int, shade: String
    ) {
        val body = ell(cx, cy, rx, ry)
        softFill(body,
            lin(listOf(
                InkRGB(shade).mix(InkPad.white, 0.4).c(0.95),
                InkRGB(shade).c(0.92)),
                pt(cx - rx, cy - ry), pt(cx + rx, cy + ry)),
            0.40)
        val tail = Path()
        // The tail base spans 0.3 rx left to 0.1 rx right of centre near the bottom; for the first
        // bubble that is (56, 22.4) to (64, 23.98), with the tip at (54, 28).
        tail.mv(pt(cx - rx * 0.3, cy + ry * 0.8))
        tail.ln(pt(tx, ty))
        tail.ln(pt(cx + rx * 0.1, cy + ry * 0.95))
        tail.close()
        softFill(tail, InkRGB(shade), 0.92, 0.3)
        sketchArc(cx, cy, rx, ry, 0.40, 6.00, 0.4, 0.4, seed, color = InkRGB("3F3F70"))
        repeat(3) { i ->
            val yy = cy - ry * 0.35 + i * ry * 0.40
            // The rows sit at -0.35, 0.05 and 0.45 of ry from cy, and each runs from cx - len to
            // cx + 0.8 len; the last row uses 0.45 rx, so it is shorter.
            val len = rx * (if (i == 2) 0.45 else 0.7)
            sketch(listOf(pt(cx - len, yy), pt(cx, yy + 0.2), pt(cx + len * 0.8, yy)),
                0.40, 0.35, seed + i, InkRGB("FFFFFF"))
        }
    }

    /**
     * Centres rings, coloured arcs and a small figure at (50, 52), with five scraps and two dashed
     * arrows around them.
     */
    fun releaseAttachment(d: InkPad) {
        d.paper("F7F3EA", "ECE5D3", 31)
        d.cloud(50, 50, 52, 46, InkRGB("FFF9EA"), 0.6)
        d.cloud(50, 50, 30, 26, InkRGB("D9E7DA"), 0.35)
        val ink = InkAudioKit.ink
        // 小纸屑
        d.scrap(14.0, 22.0, 12.0, 9.0, -0.25, "EFE9DB", 1)
        d.scrap(86.0, 30.0, 11.0, 9.0, 0.35, "D9D5CE", 2)
        d.scrap(90.0, 74.0, 11.0, 14.0, 0.20, "F2EEE2", 3)
        d.scrap(12.0, 76.0, 12.0, 7.0, -0.15, "E4DFD2", 4)
        d.scrap(52.0, 90.0, 9.0, 6.0, 0.10, "D6D2C8", 5)
        val cx = 50.0; val cy = 52.0
        // A faint dark ellipse under the rings, slightly rotated, gives them a shadowed ground.
        d.wash(d.ell(cx, cy, 30, 22, -0.15), InkRGB("2B2723"), 0.12, 5)
        // 中心的一圈圈环线
        repeat(8) { i ->
            val rx = 27 + (i % 4) * 1.5; val ry = 20 + (i % 3) * 1.3
            // Each ring grows by the modulo terms and shrinks by i; for i = 5, rx is 27 + 1.5 -
            // 1.5 = 27.0 and ry is 20 + 2.6 - 0.9 = 21.7, and both angle arguments advance 0.8 per
            // ring while staying 5.30 apart.
            d.sketchArc(cx, cy, rx - i * 0.3, ry - i * 0.18, i * 0.8, i * 0.8 + 5.30, 1.25 - i * 0.05, 0.5,
                i * 3 + 1, -0.18 + i * 0.05)
        }
        // Three coloured arcs nest inside the rings, stepping inward by 2 in rx and 1.4 in ry per
        // colour.
        listOf("7FBF86", "56B7A8", "9ED08A").forEachIndexed { i, c ->
            d.sketchArc(cx, cy, 25.0 - i * 2, 18.5 - i * 1.4, i * 1.0 + 0.80, i * 1.0 + 5.20,
                0.70, 0.75, 40 + i, -0.10 + i * 0.06, InkRGB(c))
        }
        d.sketch(listOf(d.pt(76, 40), d.pt(88, 28), d.pt(94, 14)), 0.8, 0.55, 61)
        d.sketch(listOf(d.pt(24, 60), d.pt(12, 66), d.pt(6, 56)), 0.8, 0.50, 62)
        d.sketch(listOf(d.pt(64, 70), d.pt(74, 82), d.pt(70, 94)),
            0.7, 0.45, 63, InkRGB("56B7A8"))
        // The shadow sits at y 70.8, just under the figure's feet at y 70.4.
        d.shade(cx, 70.4 + 0.4, 4, 0.8, 0.30)
        // The head ellipse spans y 57.2 to 61.2, just above the body top at 61.4.
        d.softFill(d.ell(cx, 59.2, 1.7, 2), ink, 0.9, 0.15)
        // 小人剪影
        val top = 70.4 - 9
        // The body runs from y 61.4 down to 67.2, and two legs at x 47.4 to 48.6 and 49.8 to 51.2
        // run down to 70.4.
        val bowl = Path()
        bowl.mv(d.pt(48.1, top))
        bowl.ln(d.pt(51.9, top))
        bowl.ln(d.pt(52.2, 67.2))
        bowl.ln(d.pt(51.2, 67.2))
        bowl.ln(d.pt(51.2, 70.4))
        bowl.ln(d.pt(49.8, 70.4))
        bowl.ln(d.pt(49.8, 67.2))
        bowl.ln(d.pt(48.6, 67.2))
        bowl.ln(d.pt(48.6, 70.4))
        bowl.ln(d.pt(47.4, 70.4))
        bowl.ln(d.pt(47.8, 67.2))
        bowl.close()
        d.fill(bowl, ink, 0.9)
        // 向外飞去的虚线箭头
        val flight = listOf(d.pt(22, 40), d.pt(30, 14), d.pt(46, 10))
        // The dashed path ends at (46, 10) while the head is drawn at (52, 10); ang 0 points it
        // toward +x, and 3.14 on the second arrow points toward -x.
        d.arrow(ink, flight, d.pt(52, 10), 0.0)
        val flight2 = listOf(d.pt(78, 66), d.pt(84, 88), d.pt(70, 92))
        d.arrow(ink, flight2, d.pt(62, 92), 3.14)
        d.inkBlot(8, 94, 4, 12, 0.32)
        d.seal(91, 92, 4.4)
    }

    /** 以 (cx, cy) 为中心、旋转 rot 的一张小纸片，带投影和几行字迹。 */
    private fun InkPad.scrap(
        cx: Double, cy: Double, w: Double, h: Double, rot: Double, fill: String, seed: Int
    ) {
        // Rotates a local offset (x, y) by rot and moves it to (cx, cy), so every point of the
        // scrap shares one rotation.
        fun rp(x: Double, y: Double): InkPoint {
            val a = rot
            return InkPoint(cx + x * cos(a) - y * sin(a), cy + x * sin(a) + y * cos(a))
        }
        val corners = listOf(
            rp(-w / 2, -h / 2), rp(w / 2, -h / 2 + 0.6),
            rp(w / 2 - 0.4, h / 2), rp(-w / 2 + 0.5, h / 2 - 0.7))
        // The shadow is the same four corners shifted (0.8, 1.0) after rotation, so it falls
        // down-right at any rot.
        val shadow = corners.map { pt(it.x + 0.8, it.y + 1.0) }
        wash(poly(shadow), InkRGB("5A4A3A"), 0.20, 0.8)
        softFill(poly(corners), InkRGB(fill), 0.96, 0.20)
        edges(corners, 0.30, 0.3, seed)
        // The row count is h / 2.4 truncated but at least one; h 9 gives 3 rows at local y -2.7,
        // -0.4 and 1.9, and h 14 gives 5 rows.
        repeat(maxOf((h / 2.4).toInt(), 1)) { j ->
            val y = -h / 2 + 1.8 + j * 2.3
            val len = w * (0.34 + 0.12 * rn(seed + j, 5))
            sketch(listOf(rp(-len, y), rp(0.0, y + 0.1), rp(len, y)), 0.35, 0.34, seed + j)
        }
    }

    /** 沿 pts 画平滑虚线，在 tip 处按角度 ang 画箭头。 */
    private fun InkPad.arrow(color: InkRGB, pts: List<InkPoint>, tip: InkPoint, ang: Double) {
        // s[0] needs smoothPoints to return at least one point, or this call throws.
        val s = pen.smoothPoints(pts, 10)
        val p = Path(); p.mv(s[0]); for (q in s.drop(1)) p.ln(q)
        // The dash and gap are equal, each u * 1.6 long, with a round cap at stroke width u * 0.4.
        g.stroke(tp(p), color.c(0.55), u * 0.4, false, Paint.Cap.ROUND,
            dash = floatArrayOf((u * 1.6).toFloat(), (u * 1.6).toFloat()))
        val head = 3.0
        // The two head strokes start 3 back from tip at ang - 0.5 and ang + 0.5; for tip (52, 10)
        // and ang 0 they start near (49.37, 11.44) and (49.37, 8.56).
        brush(listOf(pt(tip.x - cos(ang - 0.5) * head, tip.y - sin(ang - 0.5) * head), tip),
            0.50, 0.30, color, 0.70, 0)
        brush(listOf(pt(tip.x - cos(ang + 0.5) * head, tip.y - sin(ang + 0.5) * head), tip),
            0.50, 0.30, color, 0.70, 0)
    }

    fun seriesSeason(d: InkPad) {
        d.paper("F6F2E9", "ECE5D5", 13)
        d.cloud(50, 50, 56, 52, InkRGB("E6DFD0"), 0.40)
        d.cloud(10, 20, 22, 22, InkRGB("FFEFC6"), 0.55)
        // Sixteen faint lines run from y 4 to y 97 in steps of 6.2, and each bows a little at x
        // 50.
        repeat(16) { i ->
            val y = 4 + i * 6.2
            d.sketch(listOf(d.pt(-6, y), d.pt(50, y + d.rn(i, 7) * 1.2), d.pt(106, y)),
                0.16, 0.08, i)
        }
        d.wheat(26, 108, 16, 28, 5)
        d.plate(50, 56, 25, 25)
        d.cupTop(76, 22, 8.2, "D8A56A", "4B2F22", 3)
        // The four jar corners lean right; the outline sketch below retraces them through
        // midpoints back to (80, 40).
        val jar = Path(); jar.mv(d.pt(80, 40)); jar.ln(d.pt(104, 36))
        jar.ln(d.pt(108, 82)); jar.ln(d.pt(82, 88)); jar.close()
        d.shade(94, 64, 18, 26, 0.16)
        d.softFill(jar, d.lin(listOf(InkRGB("F5F2EA").c(1), InkRGB("DAD4C6").c(1)),
            d.pt(80, 40), d.pt(108, 88)), 0.30)
        d.sketch(listOf(d.pt(80, 40), d.pt(94, 38), d.pt(104, 36),
            d.pt(106, 60), d.pt(108, 82), d.pt(95, 85), d.pt(82, 88),
            d.pt(81, 64), d.pt(80, 40)), 0.40, 0.40, 9)
        d.sketch(listOf(d.pt(81, 52), d.pt(95, 50), d.pt(106, 48)), 0.30, 0.25, 5)
        d.seal(91, 94, 4.4)
    }

    fun seriesCultivation(d: InkPad) {
        d.paper("F7F3EA", "EDE6D6", 17)
        d.cloud(50, 50, 50, 40, InkRGB("FBF6E8"), 0.50)
        d.leafShadow(2, 14, 1.2, 0.16, seed = 3); d.leafShadow(8, 4, 1.0, 0.10, seed = 8)
        d.cloud(40, 88, 40, 8, InkRGB("A9A59C"), 0.18)
        d.inkBlot(88, 16, 5.5, 4, 0.34)
        val fills = listOf("D0BFAA", "DACBB8", "E4D7C5")
        d.shade(28, 70, 15, 2.8, 0.20)
        // 三层叠放的板，越靠后越往下错开
        for (i in 0 until 3) {
            // Offsets are 4.4, 2.2 and 0 for i = 0, 1, 2, so the lowest board is drawn first and
            // the later ones go on top.
            val off = (2 - i) * 2.2
            val s = listOf(d.pt(14, 38 + off + 6), d.pt(40, 36 + off + 6),
                d.pt(40.5, 64 + off * 0.3 + 4), d.pt(14.4, 65 + off * 0.3 + 4))
            d.softFill(d.poly(s), d.lin(listOf(InkRGB(fills[i]).mix(InkPad.white, 0.3).c(1),
                InkRGB(fills[i]).c(1)), d.pt(14, 40), d.pt(40, 66)), 0.30)
            // Top and right edges are one stroke; the left and bottom edges get separate strokes
            // with their own seeds.
            d.sketch(listOf(s[0], s[1], s[2]), 0.36, 0.42, i + 2)
            d.sketch(listOf(s[3], s[0]), 0.30, 0.38, i + 6)
            d.sketch(listOf(s[3], s[2]), 0.30, 0.38, i + 9)
        }
        // Eight text rows run from y 46 to about 64.9 on the top board.
        repeat(8) { i ->
            val y = 46 + i * 2.7
            d.sketch(listOf(d.pt(15, y), d.pt(28, y + 0.3), d.pt(39, y)),
                0.15, 0.12, i, InkRGB("8F7C64"))
        }
        d.shade(58, 71, 10, 2.4, 0.22)
        d.card(listOf(d.pt(48, 40), d.pt(68, 40), d.pt(68, 69), d.pt(48, 69)), "F8F2E0")
        // A white wash over the card's left strip, narrowing from 10 wide at the top to 4 at the
        // bottom.
        d.wash(d.poly(listOf(d.pt(48, 40), d.pt(58, 40), d.pt(52, 69), d.pt(48, 69))), InkPad.white, 0.5, 2)
        d.stone(82, 59, 8.4, 9.6, "34322F", 0.20)
        d.seal(90, 92, 4.4)
    }

    fun seriesRitual(d: InkPad) {
        d.paper("F7F3EA", "ECE4D2", 19)
        d.cloud(10, 40, 14, 44, InkRGB("FFF6DE"), 0.70)
        d.cloud(64, 28, 38, 26, InkRGB("EDE3D0"), 0.50)
        d.sketch(listOf(d.pt(18, -4), d.pt(18.4, 40), d.pt(18, 86)), 0.8, 0.40, 2)
        d.sketch(listOf(d.pt(8, -4), d.pt(8.4, 40), d.pt(8, 86)), 0.4, 0.22, 3)
        // 地面
        d.fillS(d.rect(-10, 84, 120, 30), d.lin(listOf(InkRGB("D9D5C8").c(0.8), InkRGB("EAE4D6").c(0.5)),
            d.pt(0, 84), d.pt(0, 100)))
        d.sketch(listOf(d.pt(-6, 84), d.pt(40, 84.4), d.pt(106, 84)), 0.5, 0.32, 5)
        // 桌子
        val gold = InkRGB("E6C68F"); val metal = InkRGB("C7A06A")
        d.shade(56, 90, 28, 3, 0.20)
        // Two legs at x 32 and 74, each 4.4 wide from y 52 to 90, under the tabletop that ends at
        // y 52.4.
        listOf(32.0, 74.0).forEach { lx ->
            val leg = d.rect(lx, 52, 4.4, 38)
            // Both gradient points share y 0, so the leg shades left to right only.
            d.softFill(leg, d.lin(listOf(gold.c(1), metal.c(1)), d.pt(lx, 0), d.pt(lx + 4.4, 0)), 0.25)
            // Seeds come from lx, so the legs use 32 and 34, and 74 and 76.
            d.sketch(listOf(d.pt(lx, 52), d.pt(lx, 90)), 0.4, 0.40, lx.toInt())
            d.sketch(listOf(d.pt(lx + 4.4, 52), d.pt(lx + 4.4, 90)), 0.4, 0.45, lx.toInt() + 2)
        }
        // 横梁
        d.softFill(d.rect(34, 62, 40, 1.8), metal, 0.5, 0.2)
        // 桌面
        d.softFill(d.rect(26, 46, 56, 6.4, 0.8), d.lin(listOf(gold.mix(InkPad.white, 0.3).c(1), gold.c(1)), d.pt(26, 46), d.pt(26, 52)), 0.25)
        // The outline closes by repeating (26, 46) at the end.
        d.sketch(listOf(d.pt(26, 46), d.pt(54, 45.8), d.pt(82, 46), d.pt(82, 52.4),
            d.pt(26, 52.4), d.pt(26, 46)), 0.42, 0.50, 8)
        d.parcel(31, 30, 22, 14, "DDD3BF", "B7A98C", "8E78A8", true, 3)
        d.bowl(68, 46, 15, 11, 2)
        // 两只略微倾斜的灯笼
        listOf(47.0 to 0.05, 66.0 to -0.05).forEach { (lx, tilt) ->
            d.shade(lx, 96, 7, 1.6, 0.20)
            // Each lantern spans y 83.4 to 100.6, and its tilt is passed to the fill, the cap and
            // both arcs so they stay aligned.
            val body = d.ell(lx, 92, 6.2, 8.6, tilt)
            d.softFill(body, d.lin(listOf(InkRGB("F2E9D6").c(1), InkRGB("CDBFA6").c(1)),
                d.pt(lx - 6, 86), d.pt(lx + 6, 98)), 0.3)
            d.softFill(d.ell(lx, 87.5, 4.4, 3.4, tilt), InkRGB("A8977E"), 0.85, 0.25)
            // Seeds from lx give 47 and 48 for the first lantern, and 66 and 67 for the second.
            d.sketchArc(lx, 92, 6.2, 8.6, 0.0, 6.1, 0.4, 0.5, lx.toInt(), tilt)
            d.sketchArc(lx, 87.5, 4.4, 3.4, 0.0, 6.0, 0.28, 0.4, lx.toInt() + 1, tilt)
        }
        d.seal(90, 92, 4.4)
    }
}
