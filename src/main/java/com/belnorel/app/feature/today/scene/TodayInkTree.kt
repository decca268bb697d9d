/*
 * Paints one ink-style tree for the Today scene onto an InkCtx, with its seasonal look picked by
 * the tree value. Each draw call first builds a skeleton from fixed coordinates: a trunk, six
 * branches, and side twigs whose presence, angle and length come from p.fixed values. It also
 * collects branch tips and side-twig control points. It then paints in layers: an optional blurred
 * glow, bark strokes, snow or frost highlights, and finally leaves, blossoms, buds or fruit placed
 * on those collected nodes. All painting goes through the InkPainter p, which is built once per
 * instance from termIndex and the companion box size.
 */
package com.belnorel.app.feature.today.scene

import androidx.compose.ui.geometry.Offset
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * tree chooses every seasonal branch in draw; termIndex is used only to build the painter.
 */
class TodayInkTree(
    val tree: TodaySceneTree,
    termIndex: Int
) {

    /**
     * A polyline brushed with a width that tapers from startWidth to endWidth.
     */
    private class Twig(
        val points: List<Offset>,
        val startWidth: Float,
        val endWidth: Float
    )

    /**
     * tips holds branch ends and side-twig ends; mids holds side-twig control points; draw uses
     * both as anchors for foliage and fruit.
     */
    private class Skeleton(
        val twigs: List<Twig>,
        val tips: List<Offset>,
        val mids: List<Offset>
    )

    /**
     * Built during construction from the companion boxW and boxH, so the size is the same for
     * every instance.
     */
    val p = InkPainter(
        SeasonSceneSpec(),
        termIndex,
        1,
        boxW,
        boxH,
        0.27
    )

    private val pal: InkPalette
        get() = p.pal

    private fun pt(x: Number, y: Number): Offset = Offset(x.toFloat(), y.toFloat())

    /**
     * Rebuilt on every draw call. Twig order matters to draw: the trunk is index 0, and each
     * branch is followed directly by the side twigs that grew from it.
     */
    private fun skeleton(): Skeleton {
        val twigs = mutableListOf<Twig>()
        val tips = mutableListOf<Offset>()
        val mids = mutableListOf<Offset>()

        val trunk = listOf(
            pt(119, 218),
            pt(114, 196),
            pt(111, 170),
            pt(103, 146),
            pt(92, 124),
            pt(80, 104)
        )
        // The trunk is the widest stroke, tapering from 7.4 to 2.2.
        twigs += Twig(trunk, 7.4f, 2.2f)

        val branches = listOf(
            listOf(pt(110, 172), pt(97, 163), pt(80, 156), pt(60, 154), pt(42, 158)),
            listOf(pt(106, 152), pt(93, 138), pt(78, 130), pt(60, 120), pt(40, 110)),
            listOf(pt(100, 142), pt(97, 122), pt(99, 102), pt(95, 82), pt(88, 62)),
            listOf(pt(90, 122), pt(76, 108), pt(66, 90), pt(56, 74), pt(46, 58)),
            listOf(pt(80, 104), pt(72, 90), pt(72, 74), pt(66, 56), pt(70, 40)),
            listOf(pt(112, 186), pt(104, 182), pt(94, 186), pt(82, 184))
        )

        // Branch widths shrink by 0.18 per index, for example 3.0 for the first branch and 2.1 for
        // the sixth. Each branch's last point is recorded as a tip.
        branches.forEachIndexed { i, branch ->
            twigs += Twig(branch, 3.0f - i * 0.18f, 0.7f)
            tips += branch[branch.size - 1]

            // Small forked twigs sprout on either side of each branch segment.
            for (j in 1 until branch.size) {
                val from = branch[j]
                val dir = branch[j].minus(branch[j - 1])
                val a = atan2(dir.y, dir.x)
                // Side -1 uses key 4 and side 1 uses key 6 for the presence test, and a twig is
                // added only when that value exceeds 0.22.
                listOf(-1f, 1f).forEach { side ->
                    if (p.fixed(i * 10 + j, side.toInt() + 5) > 0.22f) {
                        // The twig turns from the segment direction toward its side by 0.55 plus
                        // 0.55 times a keyed value; a value of 0.5 gives about 0.825 rad.
                        val na = a + side * (0.55f + p.fixed(i * 10 + j, 3) * 0.55f)
                        // Length is 9 plus 13 times a keyed value, so 0.5 gives 15.5.
                        val len = 9 + p.fixed(i * 10 + j, 4) * 13f
                        // The control point sits 55% along the twig with a small horizontal
                        // jitter, and the end is pushed 1.5 down, so twigs sag slightly.
                        val ctrl = pt(
                            from.x + cos(na) * len * 0.55f + (p.fixed(i * 10 + j, 6) - 0.5f) * 3f,
                            from.y + sin(na) * len * 0.55f
                        )
                        val end = pt(
                            from.x + cos(na) * len,
                            from.y + sin(na) * len + 1.5f
                        )
                        // Side twigs are three-point strokes from 1.3 down to 0.3. Their end
                        // counts as a tip and their control point as a mid.
                        twigs += Twig(listOf(from, ctrl, end), 1.3f, 0.3f)
                        tips += end
                        mids += ctrl
                    }
                }
            }
        }
        return Skeleton(twigs, tips, mids)
    }

    /**
     * Recomputed on each access: a fixed bark colour shifted 10% toward the palette's mountain
     * colour.
     */
    private val branchCol: InkRGB
        get() = InkRGB("4A3A2E").mix(pal.mountain, 0.1)

    fun draw(ctx: InkCtx) {
        val sk = skeleton()
        // Snow and Plum both get snow on their branches.
        val snowLit = tree == TodaySceneTree.Snow || tree == TodaySceneTree.Plum

        // Each pair is a glow colour and its alpha. The else case gives no glow.
        val glowCol = when (tree) {
            TodaySceneTree.Blossom -> InkRGB("F3B9C4") to 0.30
            TodaySceneTree.LeafYoung -> InkRGB("C6D68C") to 0.26
            TodaySceneTree.Leaf -> InkRGB("5E9A68") to 0.34
            TodaySceneTree.Autumn -> InkRGB("D79B45") to 0.30
            TodaySceneTree.Plum -> InkRGB("F6D4D8") to 0.18
            else -> null
        }
        if (glowCol != null) {
            // The blur is restored in finally so later bark strokes are not blurred, even if a
            // fill throws.
            val savedBlur = ctx.blurSigma
            ctx.blurSigma = 9f
            try {
                // Nine blurred ellipses with centres in x 34 + f*62 and y 54 + f*96, each keyed by
                // its own index.
                for (i in 0 until 9) {
                    ctx.fill(
                        path = p.ellipse(
                            pt(34 + p.fixed(i, 200) * 62, 54 + p.fixed(i, 201) * 96),
                            20 + p.fixed(i, 202) * 14,
                            14 + p.fixed(i, 203) * 10
                        ),
                        color = glowCol.first.c(glowCol.second)
                    )
                }
            } finally {
                ctx.blurSigma = savedBlur
            }
        }

        // The trunk at index 0 is more opaque (0.94) and swells more (0.12) than every other twig.
        sk.twigs.forEachIndexed { idx, twig ->
            p.brush(
                ctx = ctx,
                pts = twig.points,
                w0 = twig.startWidth,
                w1 = twig.endWidth,
                color = branchCol.c(if (idx == 0) 0.94 else 0.88),
                swell = if (idx == 0) 0.12f else 0.05f
            )

            if (idx == 0) {
                // Four faint grain lines run from trunk point 1 to point 3, with offsets (k-2)*1.2
                // = -2.4, -1.2, 0, 1.2. The offset shrinks to 0.8x at the midpoint and 0.6x at the
                // end.
                for (k in 0 until 4) {
                    val from = twig.points[1]
                    val to = twig.points[3]
                    val off = (k - 2) * 1.2f
                    val pts = listOf(
                        pt(from.x + off, from.y),
                        pt(((from.x + to.x) / 2f) + off * 0.8f, (from.y + to.y) / 2f),
                        pt(to.x + off * 0.6f, to.y)
                    )
                    p.brush(ctx, pts, 0.3f, 0.6f, InkRGB("D8C8A8").c(0.22))
                }
            }
        }

        if (snowLit) {
            // Only the first seven twigs in skeleton order get a thick cap. It is lifted by 0.42
            // of the start width; for the trunk that is about 3.1 up, and it spans 70% of the
            // width (5.18 to 1.54). A thin shaded line is drawn just below the twig.
            sk.twigs.forEachIndexed { idx, twig ->
                if (idx < 7) {
                    val pts = twig.points.map { pt(it.x, it.y - twig.startWidth * 0.42f) }
                    p.brush(
                        ctx = ctx,
                        pts = pts,
                        w0 = twig.startWidth * 0.70f,
                        w1 = twig.endWidth * 0.70f,
                        color = InkRGB("FBFCFD").c(0.96),
                        swell = 0.20f
                    )
                    p.brush(
                        ctx = ctx,
                        pts = twig.points.map { pt(it.x, it.y + twig.startWidth * 0.08f) },
                        w0 = 0.5f,
                        w1 = 0.3f,
                        color = InkRGB("B3C0D3").c(0.45)
                    )
                }
            }
            // All twigs after the first seven get only a thin cap, 0.6 above the line.
            sk.twigs.drop(7).forEach { twig ->
                val pts = twig.points.map { pt(it.x, it.y - 0.6f) }
                p.brush(
                    ctx = ctx,
                    pts = pts,
                    w0 = 1.5f,
                    w1 = 0.6f,
                    color = InkRGB("FBFCFD").c(0.92)
                )
            }
        }

        // Fruit gets a light frost line on the same first seven twigs, lifted by 0.38 of the start
        // width.
        if (tree == TodaySceneTree.Fruit) {
            sk.twigs.take(7).forEach { twig ->
                val pts = twig.points.map { pt(it.x, it.y - twig.startWidth * 0.38f) }
                p.brush(
                    ctx = ctx,
                    pts = pts,
                    w0 = 0.9f,
                    w1 = 0.4f,
                    color = InkRGB("F4F6F8").c(0.55)
                )
            }
        }

        // Tips come first, then mids. The combined index i drives both colour cycling and the
        // keyed variation below.
        val allNodes = sk.tips + sk.mids

        // Each node gets perNode leaves keyed by i*7+k. The angle is -0.4 + (f-0.3)*4.4, so f =
        // 0.3 gives -0.4 rad. The length scales by 0.8 + f*0.5 and the colour cycles by key modulo
        // the colour count. The vein is the leaf colour mixed 45% toward a dark green.
        fun leaves(colors: List<String>, perNode: Int, len: Float) {
            val cs = colors.map { InkRGB(it) }
            allNodes.forEachIndexed { i, c ->
                repeat(perNode) { k ->
                    val ang = -0.4f + (p.fixed(i * 7 + k, 220) - 0.3f) * 4.4f
                    val l = len * (0.8f + p.fixed(i * 7 + k, 221) * 0.5f)
                    val col = cs[(i * 7 + k) % cs.size]
                    p.leaf(
                        ctx = ctx,
                        at = c,
                        angle = ang,
                        len = l,
                        wid = len * 0.34f,
                        color = col.c(0.93),
                        vein = col.mix(InkRGB("1F2E1C"), 0.45).c(0.4)
                    )
                }
            }
        }

        // One blossom goes on every node, sized sizeBase plus up to 1.4 times a keyed value. Even
        // indices also get a smaller blossom offset by 3.5 left and 2.5 down.
        fun blossoms(colors: List<InkRGB>, sizeBase: Float) {
            allNodes.forEachIndexed { i, c ->
                val col = colors[i % colors.size]
                p.blossom(ctx, c, sizeBase + p.fixed(i, 210) * 1.4f, col)
                if (i % 2 == 0) {
                    p.blossom(ctx, pt(c.x - 3.5f, c.y + 2.5f), sizeBase * 0.8f, InkRGB("F6CDD2"))
                }
            }
        }

        // Draws one fruit centred at c: an optional stalk rising 3 above the top, and a slightly
        // wide ellipse shaded by a radial gradient centred up and left. It also gets an outline,
        // four leaf-like sepals, a highlight dot, and, if asked, a snow cap over the top.
        fun persimmon(c: Offset, r: Float, color: InkRGB, stalk: Boolean, snowCap: Boolean = false) {
            if (stalk) {
                p.brush(
                    ctx = ctx,
                    pts = listOf(pt(c.x, c.y - r - 3), pt(c.x, c.y - r)),
                    w0 = 0.8f,
                    w1 = 0.8f,
                    color = InkRGB("4A3A2E").c(0.85)
                )
            }
            val ell = p.ellipse(c, r * 1.12f, r * 0.92f)
            ctx.fill(
                path = ell,
                brush = inkRadial(
                    colors = listOf(
                        color.mix(InkRGB("FFE2A0"), 0.18).c(1.0),
                        color.c(1.0),
                        color.mix(InkRGB("7A2A1A"), 0.35).c(1.0)
                    ),
                    center = pt(c.x - r * 0.30f, c.y - r * 0.30f),
                    endRadius = r * 1.5f
                )
            )
            ctx.stroke(ell, InkRGB("7A2A1A").c(0.4), 0.5f)
            repeat(4) { k ->
                val ang = 0.4f + (k.toFloat() / 4f) * 2f * PI.toFloat()
                ctx.fill(
                    p.ellipse(
                        pt(
                            c.x + cos(ang) * r * 0.5f,
                            c.y - r * 0.80f + sin(ang) * r * 0.16f
                        ),
                        r * 0.38f,
                        r * 0.14f,
                        ang
                    ),
                    InkRGB("5E7A3A").c(0.95)
                )
            }
            ctx.fill(
                path = p.circle(pt(c.x - r * 0.38f, c.y - r * 0.28f), r * 0.20f),
                color = InkRGB("FFF1D8").c(0.55)
            )
            if (snowCap) {
                ctx.fill(
                    path = p.ellipse(pt(c.x, c.y - r * 0.82f), r * 0.95f, r * 0.34f),
                    color = InkRGB("FBFCFD").c(0.96)
                )
            }
        }

        when (tree) {
            TodaySceneTree.Blossom -> blossoms(
                listOf(InkRGB("F4C2C8"), InkRGB("EDA5AE"), InkRGB("EDA5AE")),
                3.0f
            )

            TodaySceneTree.LeafYoung -> {
                leaves(listOf("B8CF7E", "C9DA90", "A9C46C"), 2, 8.0f)
            }

            TodaySceneTree.Leaf -> {
                leaves(listOf("5E9A68", "4A8A5C", "6FAA70", "3F7A52"), 4, 9.5f)
                // In the Leaf look, every third mid gets a small fruit 4 below it.
                sk.mids.forEachIndexed { i, m ->
                    if (i % 3 == 0) persimmon(pt(m.x, m.y + 4), 3.2f, InkRGB("9DB85A"), stalk = true)
                }
            }

            TodaySceneTree.Autumn -> {
                leaves(listOf("D9A442", "C8693A", "B9503A", "E0B452"), 2, 9.0f)
                // In the Autumn look, every even node index carries a fruit hanging 5 below.
                allNodes.forEachIndexed { i, c ->
                    if (i % 2 == 0) persimmon(pt(c.x, c.y + 5), 4.2f, InkRGB("E8873A"), stalk = true)
                }
            }

            // In the Plum look, every fourth node uses the deeper blossom colour and the rest use
            // the pale one.
            TodaySceneTree.Plum -> allNodes.forEachIndexed { i, c ->
                p.blossom(
                    ctx = ctx,
                    at = c,
                    r = 2.6f + p.fixed(i, 211) * 1.1f,
                    color = if (i % 4 == 0) InkRGB("E8909F") else InkRGB("FBE6E8")
                )
            }

            // In the Bud look, every tip gets a small tilted bud, with an extra dot at even
            // indices. Only the first 12 mids get dots.
            TodaySceneTree.Bud -> {
                sk.tips.forEachIndexed { i, c ->
                    ctx.fill(
                        path = p.ellipse(c, 1.5f, 0.95f, rot = -0.6f),
                        color = InkRGB("9FB070").c(0.95)
                    )
                    if (i % 2 == 0) {
                        ctx.fill(
                            path = p.circle(pt(c.x + 1.2f, c.y - 1.2f), 0.9f),
                            color = InkRGB("C2CC8A").c(0.9)
                        )
                    }
                }
                sk.mids.take(12).forEach { m ->
                    ctx.fill(
                        path = p.circle(m, 0.9f),
                        color = InkRGB("8FA463").c(0.85)
                    )
                }
            }

            // In the Fruit look, nodes 0, 5, 10 and so on are skipped, and all the others carry
            // fruit.
            TodaySceneTree.Fruit -> allNodes.forEachIndexed { i, c ->
                if (i % 5 != 0) {
                    persimmon(pt(c.x, c.y + 5.5f), 4.8f, InkRGB("E2573A"), stalk = true)
                }
            }

            TodaySceneTree.Snow -> {
                // i counts nodes by hand, so every fourth node in allNodes order gets a
                // snow-capped fruit.
                var i = 0
                allNodes.forEach { c ->
                    if (i % 4 == 0) persimmon(pt(c.x, c.y + 5.5f), 4.6f, InkRGB("DC4F36"), stalk = true, snowCap = true)
                    i++
                }
            }
        }
    }

    companion object {
        /**
         * These are the box dimensions passed to the InkPainter constructor.
         */
        const val boxW = 120f
        const val boxH = 216f
    }
}
