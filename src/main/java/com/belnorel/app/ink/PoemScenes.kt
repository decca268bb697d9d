/*
 * Paints a set of fixed ink-painting scenes onto an InkContext of width w and height h: numbered
 * covers through cover, numbered backgrounds through poemBG, and named hero scenes through hero,
 * each of which picks one scene function and then runs a grain pass over the result. Every scene
 * paints back to front, starting with paper or a sky gradient, then glows, ridges and water, then
 * foreground objects, and a seal mark on some. Later calls cover earlier ones, so reordering calls
 * changes what is visible. Scattered details such as stars, flakes, petals and leaves take their
 * positions from rd, keyed by the loop index and a fixed number per property, so no random
 * generator state is kept here. branch calls fill a list owned by the caller with tip points, and
 * the scene then decorates those tips, so each branch call must come before its decoration loop.
 */
package com.belnorel.app.ink

import android.graphics.Paint
import android.graphics.Path
import kotlin.math.PI
import kotlin.math.sin

/**
 * Declares no properties, so no value is carried from one scene call to the next inside this
 * object itself.
 */
object PoemScenes {

    fun cover(n: Int, ctx: InkContext, w: Double, h: Double) {
        // Only the exact values 1 through 11 reach c01–c11. Every other Int, such as 0, -3, 12 or
        // 99, falls through to c12, so an out-of-range number still yields a picture.
        when (n) {
            1 -> c01(ctx, w, h)
            2 -> c02(ctx, w, h)
            3 -> c03(ctx, w, h)
            4 -> c04(ctx, w, h)
            5 -> c05(ctx, w, h)
            6 -> c06(ctx, w, h)
            7 -> c07(ctx, w, h)
            8 -> c08(ctx, w, h)
            9 -> c09(ctx, w, h)
            10 -> c10(ctx, w, h)
            11 -> c11(ctx, w, h)
            else -> c12(ctx, w, h)
        }
        // grain runs once, after whichever cover was drawn, so it lies over the whole picture. c08
        // also calls grain itself with its own colour, so a cover drawn through here gets two
        // grain passes in that case.
        grain(ctx, w, h)
    }

    // ===================== 1. LAKE WITH BOATS =====================
    fun c01(ctx: InkContext, w: Double, h: Double) {
        // Cream paper
        paper(ctx, w, h, top = InkRGB("F5EEDF"), bottom = InkRGB("EBDEC4"), seed = 1)

        // Pale glow to the upper right
        val moonC = pt(0.74 * w, 0.30 * h)
        // The glow ellipse is filled on the layer l that soft hands to the block, not on ctx
        // directly. It measures 0.22w by 0.12h around moonC, at 40% alpha.
        soft(ctx, 20.0) { l ->
            l.fill(
                p.ellipse(moonC, 0.22 * w, 0.12 * h),
                InkRGB("F6D9A8").c(0.4)
            )
        }

        // Two misty ridges – a distant pale one over a nearer, darker one
        val ridge1 = PoemRidge(w, 0.58 * h, 0.36 * h, seed = 11, freq = 1.4, phase = 0.2)
        // ridge2 gets 0.62h and 0.24h as its second and third arguments, against ridge1's 0.58h
        // and 0.36h, and a higher freq. It is painted after ridge1 with a darker colour and higher
        // alpha, so it reads as the nearer ridge laid over the distant one.
        val ridge2 = PoemRidge(w, 0.62 * h, 0.24 * h, seed = 12, freq = 2.0, phase = 1.3)
        // mountain takes the ridge, the width, a body colour and alpha, a mist colour and alpha,
        // and a texture value. The two calls differ only in those values and in their order.
        mountain(ctx, ridge1, w, InkRGB("A39A88"), alpha = 0.36,
            mist = InkRGB("F0E5CE"), mistAlpha = 0.7, texture = 8)
        mountain(ctx, ridge2, w, InkRGB("5F5B4E"), alpha = 0.62,
            mist = InkRGB("EFE3CA"), mistAlpha = 0.75, texture = 14)

        // Water across the lower part of the picture
        water(ctx, w, 0.60 * h, h, color = InkRGB("C4BBA3"), alpha = 0.5, seed = 1, ripples = 34)

        // Large boat in the foreground
        boat(ctx, pt(0.60 * w, 0.76 * h), s = 24.0, facing = 1.0)

        // A smaller, fainter boat in the distance, facing the other way
        boat(ctx, pt(0.28 * w, 0.66 * h), s = 7.0, facing = -1.0, alpha = 0.45, hasLine = false)

        // Small flock of birds in the sky
        flock(ctx, pt(0.82 * w, 0.18 * h), count = 5, s = 4.5, alpha = 0.5)

        // Reeds along the bottom-right shore
        reed(ctx, pt(0.92 * w, 1.0 * h), height = 0.30 * h, lean = -0.10,
            color = InkRGB("6F6B5C"), plume = InkRGB("B09A74"), seed = 1)
        // The second reed differs from the first only in its root x (0.96w against 0.92w), its
        // height (0.22h against 0.30h), the sign of its lean and its seed, so the two stalks splay
        // apart. Both roots sit on the bottom edge, at y = h.
        reed(ctx, pt(0.96 * w, 1.0 * h), height = 0.22 * h, lean = 0.08,
            color = InkRGB("6F6B5C"), plume = InkRGB("B09A74"), seed = 2)

        // Seal mark, bottom right
        seal(ctx, pt(0.90 * w, 0.90 * h), size = 11.0)
    }

    // ===================== 2. MAPLE HILL =====================
    fun c02(ctx: InkContext, w: Double, h: Double) {
        // Rosy paper
        paper(ctx, w, h, top = InkRGB("F7E9E0"), bottom = InkRGB("F0D8CB"), seed = 2)

        // Soft glow to the upper left
        val glowC = pt(0.30 * w, 0.30 * h)
        // This is the same glow step as in the first cover, moved to the upper left, with a larger
        // 0.24w by 0.16h ellipse at 50% alpha.
        soft(ctx, 22.0) { l ->
            l.fill(
                p.ellipse(glowC, 0.24 * w, 0.16 * h),
                InkRGB("F8D8C0").c(0.5)
            )
        }

        // Distant misty hill and nearer, darker ridge
        val farHill = PoemRidge(w, 0.80 * h, 0.30 * h, seed = 21, freq = 1.5, phase = 0.8)
        // nearHill takes 0.90h as its second argument, against farHill's 0.80h, and it is painted
        // second with a darker colour, so it overlaps the far hill toward the bottom.
        val nearHill = PoemRidge(w, 0.90 * h, 0.18 * h, seed = 22, freq = 2.2, phase = 0.2)
        mountain(ctx, farHill, w, InkRGB("B79A94"), alpha = 0.36,
            mist = InkRGB("F4E0D3"), mistAlpha = 0.7, texture = 8)
        mountain(ctx, nearHill, w, InkRGB("8A7068"), alpha = 0.46,
            mist = InkRGB("F2DCCF"), mistAlpha = 0.7, texture = 10)

        // Small dark pavilion roof on the left
        val roofTop = pt(0.20 * w, 0.74 * h)
        // Both ridge points lie at 0.74h and both eave points at 0.775h. Each eave reaches 0.03w
        // beyond its ridge point (0.17w against 0.20w, 0.30w against 0.27w), so the roof outline
        // widens toward the bottom.
        roofSlope(
            ctx,
            ridgeA = roofTop,
            ridgeB = pt(0.27 * w, 0.74 * h),
            eaveA = pt(0.17 * w, 0.775 * h),
            eaveB = pt(0.30 * w, 0.775 * h),
            count = 5,
            tile = InkRGB("56494A")
        )
        // pavilion posts
        line(ctx, pt(0.20 * w, 0.775 * h), pt(0.20 * w, 0.85 * h), 1.0, 0.8, alpha = 0.6)
        // The posts start at the eave height, 0.775h, and stand at the ridge x positions 0.20w and
        // 0.27w, so they hang under the roof drawn just above. The three unnamed numbers are
        // passed to line in the same way for both posts.
        line(ctx, pt(0.27 * w, 0.775 * h), pt(0.27 * w, 0.85 * h), 1.0, 0.8, alpha = 0.6)

        // A branch reaching in from the top right; its tips collect leaf clusters
        val tips = ArrayList<InkPoint>()
        // branch appends points to tips through nodes, and the leaf loop below only reads that
        // list, so this call must run first. Starting at x = w + 8 puts the base of the branch
        // just past the right edge of the canvas.
        branch(ctx, pt(w + 8, 0.06 * h), angle = 2.721592653589793, len = 0.36 * w,
            width = 3.6, depth = 3, seed = 5, color = InkRGB("4A3A33"), nodes = tips)

        // Maple leaf colours
        val colors = listOf(InkRGB("D4452F"), InkRGB("E8603E"), InkRGB("C2392B"), InkRGB("EE8A4B"), InkRGB("B8402F"))
        // Each tip gets three leaf clusters. The key i * 3 + k is different for every leaf; for
        // example, tip 2, leaf 1 uses key 7. The second rd argument (140–143) keeps the x offset,
        // y offset, radius and rotation apart for the same key.
        tips.forEachIndexed { i, t ->
            for (k in 0 until 3) {
                // The x offset is centred on the tip, while the y offset is centred 0.3 rather
                // than 0.5. For rd values of 0.25 and 0.25 the offset is (-5, -1). The maple call
                // below then adds another 4 px downward.
                val j = pt((rd(i * 3 + k, 140) - 0.5) * 20.0,
                    (rd(i * 3 + k, 141) - 0.3) * 20.0)
                // For rd = 0.5 the radius is 9 + 6 × 0.5 = 12, and for rd = 0.75 the rotation is
                // 0.25 × 1.6 = 0.4. The colour index (i + k) % 5 cycles the palette; for example,
                // i = 4 and k = 2 give index 1, E8603E.
                maple(
                    ctx,
                    pt(t.x + j.x, t.y + j.y + 4),
                    r = 9 + 6 * rd(i * 3 + k, 142),
                    rot = (rd(i * 3 + k, 143) - 0.5) * 1.6,
                    color = colors[(i + k) % colors.size]
                )
            }
        }

        // A few loose maple leaves
        listOf(
            listOf(0.26, 0.50, 7.0, 0.8),
            listOf(0.40, 0.66, 6.0, -0.5),
            listOf(0.12, 0.62, 5.0, 2.0),
            listOf(0.52, 0.80, 5.5, 0.3)
        ).forEach { (fx, fy, size, tilt) ->
            maple(ctx, pt(fx * w, fy * h), size, tilt,
                colors[(fx * 10).toInt() % colors.size])
        }
    }

    // ===================== 3. TWO FIGURES ON A ROCK =====================
    fun c03(ctx: InkContext, w: Double, h: Double) {
        // Warm parchment paper
        paper(ctx, w, h, top = InkRGB("F6EAD0"), bottom = InkRGB("F0DDB6"), seed = 3)

        // Soft glow to the upper left
        val moonC = pt(0.28 * w, 0.32 * h)
        soft(ctx, 20.0) { l ->
            l.fill(
                p.ellipse(moonC, 0.22 * w, 0.14 * h),
                InkRGB("FBE3A8").c(0.5)
            )
        }

        // Two sandy ridge layers
        val farRidge = PoemRidge(w, 0.70 * h, 0.34 * h, seed = 31, freq = 1.2, phase = 0.1)
        // nearRidge takes 1.02h as its second argument, the only value in this scene beyond the
        // canvas height, and a small 0.14h third argument.
        val nearRidge = PoemRidge(w, 1.02 * h, 0.14 * h, seed = 32, freq = 1.0, phase = 2.0)
        mountain(ctx, farRidge, w, InkRGB("B59A68"), alpha = 0.36,
            mist = InkRGB("F4E4C2"), mistAlpha = 0.75, texture = 8)
        mountain(ctx, nearRidge, w, InkRGB("B8975C"), alpha = 0.5,
            mist = InkRGB("F2E0B8"), mistAlpha = 0.5, texture = 6)

        // Rock the two figures sit on
        val rockY = 0.84 * h
        // rockY is the seat line for the whole group. The rock is placed 4 px below it, and the
        // sitters, the table, its legs and the items on it are all placed from it, so changing
        // rockY moves them together.
        rock(ctx, pt(0.60 * w, rockY + 4), w = 0.44 * w, h = 0.12 * h,
            tone = InkRGB("B6AC98"), seed = 31, moss = false)

        // Pine on the right
        pine(ctx, pt(0.86 * w, 0.98 * h), height = 0.98 * h, lean = -0.22,
            color = InkRGB("3F5B45"), bark = InkRGB("3B3029"), clusters = 3, seed = 4)

        // The two seated figures
        sitter(ctx, pt(0.60 * w - 0.10 * w, rockY), s = 20.0, facing = 1.0, robe = InkRGB("6D7A82"))
        // The sitters face each other. The left one, at 0.50w, uses facing 1, and the right one,
        // at 0.65w, uses facing -1, which mirrors every offset in sitter that is multiplied by
        // facing.
        sitter(ctx, pt(0.60 * w + 0.05 * w, rockY), s = 20.0, facing = -1.0, robe = InkRGB("B58A4C"))
        // low table between them, with two small items on it
        ctx.fill(
            rect(0.60 * w - 0.026 * w, rockY - 7, 0.052 * w, 2.4),
            InkRGB("6B4A32").c(0.9)
        )
        // The table top spans ±0.026w around 0.60w, from rockY - 7 down to rockY - 4.6. The legs
        // stand at ±0.02w, inside that span, and run from rockY - 5 to rockY, so their tops slip
        // just under the board.
        line(ctx, pt(0.60 * w - 0.02 * w, rockY - 5), pt(0.60 * w - 0.02 * w, rockY),
            0.9, 0.7, alpha = 0.7)
        line(ctx, pt(0.60 * w + 0.02 * w, rockY - 5), pt(0.60 * w + 0.02 * w, rockY),
            0.9, 0.7, alpha = 0.7)
        // Two small items sit on the table: a darker ellipse 3 px left of centre and a small pale
        // one 4 px right of it. Their centres, 10 and 8.6 px above rockY, put them on top of the
        // board.
        ctx.fill(
            p.ellipse(pt(0.60 * w - 3, rockY - 10), 3.0, 2.6),
            InkRGB("7A5C46").c(0.9)
        )
        ctx.fill(
            p.ellipse(pt(0.60 * w + 4, rockY - 8.6), 1.7, 1.2),
            InkRGB("E8E0D0").c(0.95)
        )

        // Grass tufts
        tuft(ctx, pt(0.28 * w, 0.94 * h), s = 7.0, color = InkRGB("8A7A44"))
        tuft(ctx, pt(0.34 * w, 0.97 * h), s = 6.0, color = InkRGB("8A7A44"))
    }

    /** A small seated figure at [at] of size [s]; the sign of [facing] turns it left or right. */
    fun sitter(ctx: InkContext, at: InkPoint, s: Double, facing: Double, robe: InkRGB) {
        // The body starts at the left base corner, 0.62s left of at, and runs to the right base
        // corner through a curve shaped by the point 1.55s above at. Closing the path returns
        // along at.y, so at marks the middle of the base.
        val path = Path()
        path.mv(pt(at.x - 0.62 * s, at.y))
        path.qd(pt(at.x + 0.62 * s, at.y), pt(at.x, at.y - 1.55 * s))
        path.close()
        ctx.fill(path, robe.c(0.92))
        // The outline is stroked after the fill so that it stays visible on top of the robe
        // colour.
        ctx.stroke(path, ink.c(0.4), 0.6)
        // The x offsets of this line are multiplied by -facing, so it falls on the side opposite
        // to the arm and face offsets below. For s = 20 and facing = 1 it runs from (at.x - 2,
        // at.y - 14) to (at.x - 4, at.y).
        line(
            ctx,
            pt(at.x - 0.10 * s * facing, at.y - 0.7 * s),
            pt(at.x - 0.20 * s * facing, at.y),
            0.7,
            0.3,
            ink,
            0.35
        )
        // This ellipse is moved 0.28s forward along facing and 0.42s up, and its tilt, -0.2 ×
        // facing, flips together with the figure. Its colour is robe mixed with ink at 0.15.
        ctx.fill(
            p.ellipse(pt(at.x + 0.28 * s * facing, at.y - 0.42 * s), 0.22 * s, 0.10 * s, -0.2 * facing),
            robe.mix(ink, 0.15).c(0.95)
        )
        // The head circle sits 1.02s above the base with radius 0.17s. For s = 20 that is 20.4 px
        // up with a radius of 3.4.
        ctx.fill(
            p.circle(pt(at.x + 0.04 * s * facing, at.y - 1.02 * s), 0.17 * s),
            InkRGB("EBD2B0").c(0.98)
        )
        // This dark ellipse spans 1.03s to 1.25s above the base, while the head spans 0.85s to
        // 1.19s. Drawn after the head, it covers the head's upper part.
        ctx.fill(
            p.ellipse(pt(at.x + 0.02 * s * facing, at.y - 1.14 * s), 0.18 * s, 0.11 * s),
            ink.c(0.88)
        )
        // The small dark circle at 1.28s, with radius 0.06s, spans 1.22s to 1.34s, so it overlaps
        // the top of the ellipse just drawn.
        ctx.fill(p.circle(pt(at.x + 0.02 * s * facing, at.y - 1.28 * s), 0.06 * s), ink.c(0.88))
        // The faint ground ellipse is drawn last and 1 px below at.y, so it lies over the bottom
        // edge of the robe as well as the ground.
        soft(ctx, 1.5) { l ->
            l.fill(
                p.ellipse(pt(at.x, at.y + 1), 0.7 * s, 0.08 * s),
                ink.c(0.2)
            )
        }
    }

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
        // Each entry holds an x fraction, a y fraction and a size. The loop below destructures the
        // first three elements of each list; the trailing comma after the last entry is valid
        // Kotlin.
        val pads = listOf(
            listOf(0.18, 0.5, 11.0), listOf(0.4, 0.46, 13.0), listOf(0.82, 0.48, 12.0),
            listOf(0.08, 0.6, 14.0),
        )
        for ((px, py, r) in pads) {
            // A pad of size r gets r × 1.4 and r × 0.5 as its two size arguments; for example,
            // 13.0 becomes 18.2 by 6.5. The base green is mixed 0.45 toward the pale E4EBCB, so
            // these floating pads come out paler than the large leaves drawn later.
            lotusLeaf(ctx, pt(w * px, h * py), r * 1.4, r * 0.5, 0.05,
                leaf.mix(InkRGB("E4EBCB"), 0.45), 1)
        }

        // 荷梗
        val rx = 0.66 * w
        // bottom is the shared root height for the flower stalk, the second stalk and the bud
        // stalk, so all three start from the same line.
        val bottom = h * 0.98
        val base0 = pt(rx, bottom)
        // topP is the upper end of the flower stalk. The lotus flower further down is centred 12
        // px below it, so moving topP moves both together.
        val topP = pt(rx, 0.31 * h)
        // The stalk points run from the root upward, and p.brush gets two width numbers, 1.8 and
        // then 1.1, after the point list.
        p.brush(ctx, listOf(base0, pt(0.69 * w, h * 0.7), pt(0.64 * w, h * 0.5), topP), 1.8, 1.1,
            InkRGB("55784C").c(0.9))
        // This stalk ends at 0.54h near x 0.46w, close to the leaf placed at (0.47w, 0.53h). That
        // leaf is drawn afterward, so it covers the stalk's top.
        p.brush(ctx, listOf(pt(w * 0.52, bottom), pt(w * 0.5, 0.74 * h), pt(w * 0.46, 0.54 * h)), 1.6, 1.0,
            InkRGB("55784C").c(0.85))

        // 大荷叶
        lotusLeaf(ctx, pt(w * 0.4, 0.76 * h), 46.0, 17.0, -0.06, leaf, 2)
        // Every large leaf has its own seed (2 to 5) and its own blend of the base green: 0.1
        // toward ink for the right-hand leaf, and toward the pale green for the others. All of
        // them are drawn after the stalks, so they cover the places where the stalks meet them.
        lotusLeaf(ctx, pt(0.86 * w, h * 0.82), 40.0, 15.0, 0.08, leaf.mix(ink, 0.1), 3)
        lotusLeaf(ctx, pt(w * 0.18, h * 0.9), 36.0, 13.0, 0.1, leaf.mix(InkRGB("E4EBCB"), 0.15), 4)
        lotusLeaf(ctx, pt(0.47 * w, 0.53 * h), 30.0, 11.0, -0.1, leaf.mix(InkRGB("E4EBCB"), 0.2), 5)

        // 荷花
        lotusFlower(ctx, pt(topP.x, topP.y + 12), 24.0, InkRGB("EFA4B6"))

        // 花苞及其梗
        val lx = 0.8 * w
        // lpTop sets where the bud stalk ends. budBase, built from it, is both the stalk's last
        // point and the anchor for the two petals.
        val lpTop = h * 0.5
        val budBase = pt(lx, lpTop)
        p.brush(ctx, listOf(pt(0.79 * w, bottom), pt(w * 0.82, 0.78 * h), budBase),
            1.5, 0.9, InkRGB("55784C").c(0.88))
        // 两片朝上的花瓣
        ctx.fill(p.leafPath(pt(budBase.x, budBase.y + 6), -1.5707963267948966, 16.0, 5.5),
            InkRGB("F0A8B8").c(0.95))
        // Both petals start 6 px below budBase. The first angle is -π/2; the second is 0.35 less
        // and shorter (13 against 16) and narrower (4.0 against 5.5), so the pair fan apart.
        ctx.fill(p.leafPath(pt(budBase.x, budBase.y + 6), -1.9207963267948966, 13.0, 4.0),
            InkRGB("F6C8D2").c(0.9))

        // 蜻蜓：身子一笔，两侧各两片翅
        val fy = h * 0.3
        // The insect shares the bud's x, lx = 0.8w, and hovers at 0.3h. Its body line runs 11 px
        // from lx - 5 to lx + 6 and drops 1 px across that length.
        line(ctx, pt(lx - 5, fy), pt(lx + 6, fy + 1), 1.2, 0.4, alpha = 0.75)
        // With s = -1 and then 1, wy = fy - 2s gives wing rows at fy + 2 and fy - 2. Each rotation
        // is multiplied by s, so for s = 1 the two wings in the row tilt 0.3 and -0.2, and for s =
        // -1 they tilt the other way.
        for (s in listOf(-1.0, 1.0)) {
            val wy = fy - 2 * s
            ctx.fill(p.ellipse(pt(lx - 1, wy), 5.5, 1.4, s * 0.3), InkRGB("DCE6EC").c(0.7))
            ctx.fill(p.ellipse(pt(lx + 2, wy), 5.0, 1.2, s * -0.2), InkRGB("DCE6EC").c(0.6))
        }

        // 芦苇
        reed(ctx, pt(w * 0.96, h), h * 0.52, -0.08, InkRGB("5E7A52"), InkRGB("A89168"), 4)
        // This reed is shorter (0.4h against 0.52h) and leans the other way, so the two stems
        // cross at the right edge.
        reed(ctx, pt(w * 0.92, h), h * 0.4, 0.06, InkRGB("5E7A52"), InkRGB("A89168"), 5)
    }

    // ---- 孤月空山 ----

    fun c05(ctx: InkContext, w: Double, h: Double) {
        paper(ctx, w, h, InkRGB("DCE5D6"), InkRGB("E8EBDD"), 5)

        // 月晕
        val moonCenter = pt(0.7 * w, h * 0.34)
        // The halo and the moon disc below share moonCenter. The halo covers 0.34w by 0.4h, so it
        // extends well past the disc's 34.0 size argument.
        soft(ctx, 24.0) { c ->
            c.fill(p.ellipse(moonCenter, w * 0.34, h * 0.4), InkRGB("B5C8BA").c(0.55))
        }
        // 明月
        val moonPaper = InkRGB("F8F3DF")
        // The moon is drawn after the halo, so the disc sits on top of the middle of the glow.
        moon(ctx, moonCenter, 34.0, moonPaper, InkRGB("F6F0D4"), 0.38)

        // 淡云几缕
        for ((fy, fx, len) in listOf(listOf(0.3, 0.34, 70.0), listOf(0.38, 0.52, 60.0), listOf(0.46, 0.3, 90.0))) {
            // In these triples the order is y fraction, then x fraction, then length. For (0.3,
            // 0.34, 70) the stroke starts at (0.34w, 0.3h), passes a point 35 px along and 1.5 px
            // higher, and ends 70 px to the right.
            val cx = fx * w
            val cy = fy * h
            p.brush(ctx, listOf(pt(cx, cy), pt(cx + 0.5 * len, cy - 1.5), pt(cx + len, cy)), 0.4, 0.4,
                InkRGB("F4F2E4").c(0.8), 8.0)
        }

        // 远山两重
        val farRidge = PoemRidge(w, h * 0.82, h * 0.28, 51, 1.4, 0.9)
        // nearRidge takes 0.95h and 0.2h against farRidge's 0.82h and 0.28h, and it is drawn
        // second in a darker colour.
        val nearRidge = PoemRidge(w, h * 0.95, h * 0.2, 52, 2.0, 0.2)
        mountain(ctx, farRidge, w, InkRGB("8EA394"), 0.42, InkRGB("E4EADA"), 0.8, 8)
        mountain(ctx, nearRidge, w, InkRGB("5F7766"), 0.55, InkRGB("E6EBDC"), 0.7, 10)

        // 右上角斜伸的树枝，枝梢位置收集到 tree
        val tree = mutableListOf<InkPoint>()
        // Starting at (w + 6, -4) places the branch base just beyond the top right corner. tree
        // collects the tip points that the loop below decorates.
        branch(ctx, pt(w + 6, -4), PI * 0.8, w * 0.3, 2.6, 3, 9, InkRGB("55453A"), tree)
        tree.forEachIndexed { i, tip ->
            // 枝梢叶片
            for (k in 0 until 3) {
                // For even k the angle is (0.2 + 0.6 × rd)π; odd k adds π, so that leaf points the
                // opposite way. For rd = 0.5, leaf 0 points at 0.5π and leaf 1 at 1.5π.
                val angle = (rd(i * 3 + k, 150) * 0.6 + 0.2) * PI + (if (k % 2 == 0) 0.0 else PI)
                // The length is 11 + 4 × rd, keyed by i + k rather than a per-leaf index, so tip
                // 0, leaf 2 and tip 2, leaf 0 get the same length. Each leaf is mixed k × 0.1
                // toward ink: 0, then 0.1, then 0.2.
                ctx.fill(p.leafPath(tip, angle, 11 + 4 * rd(i + k, 151), 3.4),
                    InkRGB("6D8E62").mix(ink, k * 0.1).c(0.82))
            }
            // 黄色小花点
            for (k in 0 until 5) {
                // j = i * 5 + k gives each of the five dots on every tip its own rd key.
                val j = i * 5 + k
                // The x offset is centred on the tip, while y uses rd - 0.2, which leans the dots
                // downward, since y grows down on an Android canvas. An rd value of 0.2 puts a dot
                // level with the tip.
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
        // The paper runs from a cool pale top to a greener bottom, and the glow below sits a
        // little right of centre, behind the bamboo group.
        paper(ctx, w, h, InkRGB("EDEFE8"), InkRGB("DFE5DC"), 6)
        soft(ctx, 20.0) { c ->
            c.fill(p.ellipse(pt(0.66 * w, 0.5 * h), 0.3 * w, h * 0.34), InkRGB("C6D6C6").c(0.45))
        }

        // 淡远山
        mountain(ctx, PoemRidge(w, h * 0.72, 0.22 * h, 61, 1.3, 0.6), w,
            InkRGB("9DB0A3"), 0.28, InkRGB("E8ECE4"), 0.8, 4)

        // leaf is the base green for every stalk and tuft here. The two faint stalks mix it toward
        // pale green by 0.5 and 0.4, and the front right stalk mixes it 0.1 toward ink.
        val leaf = InkRGB("5F8A62")
        // 中景淡竹
        bamboo(ctx, pt(0.48 * w, 0.8 * h), 0.62 * h, 0.03,
            2.0, leaf.mix(InkRGB("DDE8D8"), 0.5), 0.45, 61, 0.8)
        // 右侧淡竹
        val rightX = w * 0.9
        // rightX is reused by the tuft further down, so that tuft stays under this stalk. The rock
        // is drawn between the faint stalks and the front ones, so it lies over the former and
        // under the latter. Only the faint stalks pass the two extra numbers (0.45 or 0.5, and a
        // last value); the front ones name seed and leave those parameters at their defaults.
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
        // The two tufts share size 8.0, colour and the trailing value 6. They sit at 0.46w and at
        // rightX, both at 0.98h.
        tuft(ctx, pt(0.46 * w, grassY), 8.0, leaf, 6)
        tuft(ctx, pt(rightX, grassY), 8.0, leaf, 6)

        seal(ctx, pt(w * 0.92, 0.92 * h), 11.0)
    }


    /**
     * Paints a snowy lake: two ridges, water, a boat and a rock, then a branch whose tips get
     * white caps. snowfall comes last, so the flakes lie over everything else. The mountain calls
     * here pass a ninth value (0.55 and 0.5) that the other scenes leave out.
     */
    fun c07(ctx: InkContext, w: Double, h: Double) {
        paper(ctx, w, h, InkRGB("E6EEEE"), InkRGB("EFF3F0"), 7)
        val ridge = PoemRidge(w, h * 0.6, h * 0.4, 71, 1.3, 0.4)
        val ridge1 = PoemRidge(w, h * 0.64, h * 0.24, 72, 2.0, 1.7)
        mountain(ctx, ridge, w, InkRGB("7E979E"), 0.55, InkRGB("EAF1F0"), 0.75, 8, 0.55)
        mountain(ctx, ridge1, w, InkRGB("5E7880"), 0.64, InkRGB("EAF1F0"), 0.75, 12, 0.5)
        water(ctx, w, h * 0.62, h, InkRGB("B9CFD2"), 0.55, 7, 20, InkRGB("6D858C"))
        boat(ctx, pt(0.58 * w, 0.78 * h), 25.0, 1.0, InkRGB("2B2723"))
        // The rock gets two flag values, false and then true, in place of the single named moss
        // flag used elsewhere.
        rock(ctx, pt(0.12 * w, 0.94 * h), w * 0.3, h * 0.2, InkRGB("8FA0A4"), 7, false, true)
        val tips = ArrayList<InkPoint>()
        // This branch has depth 2 and seed 8. Its tips are collected into tips for the snow caps
        // below.
        branch(ctx, pt(w + 6, 0.28 * h), 2.8902652413026098, w * 0.26, 2.2, 2, 8, InkRGB("4A413B"), tips)
        // snow caps resting on each branch tip
        for (tip in tips) {
            // Each cap is a three-point stroke from 5 px left to 5 px right of the tip, rising to
            // 2 px above it in the middle and 1.4 px at the ends, so it forms a small arch sitting
            // just over the tip.
            p.brush(
                ctx,
                listOf(pt(tip.x - 5, tip.y - 1.4), pt(tip.x, tip.y - 2), pt(tip.x + 5, tip.y - 1.4)),
                1.3, 1.3, InkRGB("FFFFFF").c(0.95), 0.3
            )
        }
        // There are 90 flakes, with seed 7, spread over the whole canvas.
        snowfall(ctx, w, h, 90, 7)
    }

    /**
     * Scatters count flakes over the w by h area; a count of 0 draws nothing. The seed is added to
     * the rd salt values (seed + 160 to seed + 162), so different seeds pick different keys while
     * i always counts from 0.
     */
    fun snowfall(ctx: InkContext, w: Double, h: Double, count: Int, seed: Int) {
        for (i in 0 until count) {
            // x is rd times w, so for rd = 0.5 the flake lands at w / 2. y is derived from h in
            // the same way.
            val x = rd(i, seed + 160) * w
            val y = rd(i, seed + 161) * h
            // For rd = 0 the radius is 0.6, and for rd = 0.5 it is 1.2.
            val r = rd(i, seed + 162) * 1.2 + 0.6
            // faint offset shadow, then the flake itself
            ctx.fill(p.circle(pt(0.6 + x, 0.4 + y), r), InkRGB("7F95A0").c(0.14))
            ctx.fill(p.circle(pt(x, y), r), InkRGB("FFFFFF").c(0.9))
        }
    }

    /**
     * Paints a night lake: a sky gradient, an opaque lower band, stars, a crescent and dark
     * ridges, a hut with a lit window, water with moonlight strokes, a dark shore, a boat with a
     * reflected glow, and a branch with hanging leaves. It finishes with its own grain call.
     */
    fun c08(ctx: InkContext, w: Double, h: Double) {
        val dark = InkRGB("1E2438")
        // fillV spreads the three stops, each paired with 1.0, over y from 0 to 0.62h. The
        // rectangle reaches h + 1, one unit past the bottom edge.
        fillV(
            ctx, rect(0, 0, w, h + 1),
            listOf(InkRGB("2A3250") to 1.0, InkRGB("55618A") to 1.0, InkRGB("A6A3B6") to 1.0),
            0.0, 0.62 * h
        )
        // This opaque band runs from 0.6h to 1.02h, so it covers the gradient from a little above
        // the gradient's 0.62h end point downward.
        ctx.fill(rect(0, h * 0.6, w, 0.42 * h), InkRGB("38415F").c(1.0))
        // stars
        for (i in 0 until 34) {
            // The 34 stars are placed using rd(i, 171) × 0.46h, which keeps them in the upper part
            // of the sky. For rd = 0.5 the radius is 0.75 and the alpha 0.6.
            ctx.fill(
                p.circle(pt(rd(i, 170) * w, rd(i, 171) * h * 0.46), rd(i, 172) * 0.7 + 0.4),
                InkRGB("F4EEDC").c(rd(i, 173) * 0.5 + 0.35)
            )
        }
        // The crescent is drawn before the ridges, so any ridge that reaches its height covers it.
        crescent(ctx, pt(0.24 * w, h * 0.3), 16.0, InkRGB("F4EEDC"), 0.22)
        val ridge = PoemRidge(w, 0.62 * h, h * 0.26, 81, 1.6, 0.3)
        val ridge1 = PoemRidge(w, h * 0.64, h * 0.14, 82, 2.4, 1.1)
        // Both ridges use the same dark colour. The nearer one gets a higher alpha (0.82 against
        // 0.55) and a darker mist, so it reads as the deeper layer.
        mountain(ctx, ridge, w, dark, 0.55, InkRGB("8B8CA6"), 0.7, 4)
        mountain(ctx, ridge1, w, dark, 0.82, InkRGB("5A6486"), 0.5, 5)
        // distant hut with a lit window
        ctx.fill(rect(0.37 * w, h * 0.5, 7, 5), dark.c(0.9))
        // The window sits inside the hut body. For w = 400 the hut spans x 148 to 155 and the
        // window 152 to 154.4, placed 0.005h below the hut's top.
        ctx.fill(rect(0.375 * w + 2, 0.505 * h, 2.4, 2.6), InkRGB("F6C97A").c(0.95))
        water(ctx, w, h * 0.64, h, InkRGB("7A86AA"), 0.35, 8, 30, InkRGB("C9CFE6"))
        // moonlight ripples
        for (i in 0 until 6) {
            // Each ripple lies 0.05h below the last, starting at 0.68h, so i = 5 lies at 0.93h.
            // Its left end moves 1.5 px further out per step and its right end 2 px, while the
            // alpha falls from 0.28 to 0.13.
            val y = h * (0.05 * i + 0.68)
            val x = 0.22 * w
            p.brush(
                ctx,
                listOf(pt(x - 8 - 1.5 * i, y), pt(4 + x, y + 0.3), pt(x + 14 + i * 2, y)),
                0.9, 0.9, InkRGB("F4EEDC").c(0.28 - i * 0.03), 0.5
            )
        }
        // The shore is a thin closed sliver. It curves from (0.06w, 0.74h) to (0.4w, 0.74h), drops
        // 0.03h, and curves back along 0.77h, with its two curves shaped by points at 0.6h and
        // 0.65h, before being filled dark.
        val shore = Path()
        shore.mv(pt(0.06 * w, 0.74 * h))
        shore.qd(pt(w * 0.4, 0.74 * h), pt(0.23 * w, h * 0.6))
        shore.ln(pt(w * 0.4, 0.77 * h))
        shore.qd(pt(0.06 * w, 0.77 * h), pt(0.23 * w, 0.65 * h))
        shore.close()
        ctx.fill(shore, InkRGB("141A2C").c(0.9))
        // This open curve is stroked, not filled. It runs along 0.775h, just below the sliver's
        // lower edge.
        val arc = Path()
        arc.mv(pt(w * 0.14, 0.775 * h))
        arc.qd(pt(0.32 * w, 0.775 * h), pt(0.23 * w, h * 0.68))
        ctx.stroke(arc, InkRGB("141A2C").c(0.7), 1.2)
        // The boat uses the same colour as the shore, with alpha 0.95 and two flags, true then
        // false.
        boat(ctx, pt(w * 0.64, 0.82 * h), 24.0, 1.0, InkRGB("141A2C"), 0.95, true, false)
        // lantern glow reflected under the boat
        soft(ctx, 1.5) { l ->
            val x = 0.64 * w - 17
            // Both glow ellipses share x = 0.64w - 17, to the left of the boat's anchor. The lower
            // one is smaller and fainter (6 by 1.2 at 0.3, against 10 by 1.4 at 0.5).
            l.fill(p.ellipse(pt(x, 0.88 * h), 10.0, 1.4), InkRGB("F6C97A").c(0.5))
            l.fill(p.ellipse(pt(x, 0.92 * h), 6.0, 1.2), InkRGB("F6C97A").c(0.3))
        }
        val tips = ArrayList<InkPoint>()
        // This branch has depth 2 and seed 12, and starts just past the right edge at 0.02h.
        branch(ctx, pt(w + 6, 0.02 * h), 2.701769682087222, w * 0.26, 2.4, 2, 12, InkRGB("151A28"), tips)
        // two maple leaves hanging below each branch tip
        tips.forEachIndexed { i, tip ->
            for (j in 0 until 2) {
                // Each tip hangs two leaves 6 px below it, at x - 3 and x + 3. Their size and
                // rotation are keyed by i + j, so neighbouring tips can share keys. The second
                // leaf's colour is mixed 0.3 toward the darker red.
                val leaf = pt(tip.x + j * 6 - 3, tip.y + 6)
                maple(
                    ctx, leaf, 7 + 3 * rd(i + j, 175), rd(i + j, 176) - 0.5,
                    InkRGB("A8392E").mix(InkRGB("5A2A33"), j * 0.3)
                )
            }
        }
        bird(ctx, pt(w * 0.46, 0.2 * h), 4.0, InkRGB("141A2C"), 0.8)
        bird(ctx, pt(0.52 * w, h * 0.26), 3.2, InkRGB("141A2C"), 0.7)
        // This pale grain at strength 0.7 is painted here; when the scene comes through cover, the
        // default grain pass follows it.
        grain(ctx, w, h, InkRGB("D8D2C0"), 0.7)
    }

    /**
     * Paints a dusk temple hill: a four-stop sky gradient, a glow and a crescent, then a ridge.
     * The pagoda and the hall are both placed using ridge.y, followed by a path, a nearer ridge, a
     * ground band, mist, a pine and birds.
     */
    fun c09(ctx: InkContext, w: Double, h: Double) {
        // The four stops are spread from 0 to h, so this gradient covers the whole sky, unlike
        // c08, which stops at 0.62h.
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
        // ridge is kept in a val because its y function is read twice below, to seat the pagoda
        // and the hall on the ridge line.
        val ridge = PoemRidge(w, h * 0.74, h * 0.34, 91, 1.2, 0.8)
        mountain(ctx, ridge, w, InkRGB("5F6488"), 0.48, InkRGB("E8D4CA"), 0.7, 8)
        val pagodaX = w * 0.7
        // ridge.y(pagodaX) gives the ridge height at 0.7w. The extra 2 px moves the pagoda's base
        // lower, so it sits into the slope rather than on its edge.
        pagoda(ctx, pt(pagodaX, ridge.y(pagodaX) + 2), 0.3 * h)
        // small temple hall on the ridge
        val hallX = w * 0.8
        // The hall uses the same approach at 0.8w, 3 px lower. Every part of it below is placed
        // from hallX and hallY.
        val hallY = ridge.y(hallX) + 3
        // The body is 18 wide and 7 tall, ending at hallY. The lit door, 4 by 3.4, sits centred
        // inside it.
        ctx.fill(rect(hallX - 9, hallY - 7, 18, 7), InkRGB("3A3A52").c(0.88))
        ctx.fill(rect(hallX - 2, hallY - 5, 4, 3.4), InkRGB("F6C97A").c(0.95))
        // The ridge points lie 13 px above hallY, at ±6. The eave points lie at hallY - 7, the top
        // of the body, at ±13, so the roof reaches 4 px past each side of the 18 px body.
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
        // This nearer ridge has seed 92 and a darker colour at 0.7 alpha. It comes after the hall
        // and the path in the painting order.
        mountain(ctx, PoemRidge(w, h * 0.9, h * 0.22, 92, 2.0, 2.3), w, InkRGB("3F4262"), 0.7, InkRGB("E6D4C8"), 0.65, 8)
        // This pale band covers 0.9h to 1.02h at 0.7 alpha, softening the bottom of the near
        // ridge.
        ctx.fill(rect(0, h * 0.9, w, h * 0.12), InkRGB("D9CBBC").c(0.7))
        mistBand(ctx, w, h * 0.62, h * 0.12, InkRGB("F0DCD0"), 0.55)
        pine(ctx, pt(0.14 * w, 1.01 * h), h * 0.62, 0.05, InkRGB("2E3A42"), InkRGB("2B2A34"), 9, 3)
        flock(ctx, pt(0.46 * w, h * 0.34), 7, 3.8, InkRGB("2B2A3A"), 0.65)
    }

    /**
     * Builds a four-tier tower upward from base. On each pass it draws a body and a curved eave
     * above y, then raises y by h and shrinks width by 0.86, and finally brushes a spire on top. s
     * scales everything: width starts at 0.34s, and the tier spacing h is 0.22s.
     */
    fun pagoda(ctx: InkContext, base: InkPoint, s: Double) {
        val roof = InkRGB("2F3048")
        var y = base.y
        var width = 0.34 * s
        val h = 0.22 * s
        // base
        ctx.fill(rect(base.x - width * 0.9, y - 3, 1.8 * width, 3), roof.c(0.9))
        for (i in 0 until 4) {
            // The body takes 0.55 of each tier step, and the rest of the step leaves room for the
            // eave that rises above it.
            val tierHeight = h * 0.55
            val top = y - tierHeight
            val tier = roof.mix(InkRGB("8A86A2"), 0.12)
            ctx.fill(rect(base.x - 0.62 * width, top, 1.24 * width, tierHeight), tier.c(0.9))
            // Only tiers 0 and 2 get a lit window. It is 2.2 wide and placed from 0.8 of the body
            // height above y.
            if (i % 2 == 0) ctx.fill(rect(base.x - 1.1, y - 0.8 * tierHeight, 2.2, tierHeight * 0.55), InkRGB("F6C97A").c(0.95))
            // curved roof eaves
            val eave = Path()
            eave.mv(pt(base.x - 1.05 * width, top + 1))
            // The first curve runs from the left eave tip to the centre point, at h × 0.45 above
            // the body top. The second runs from the centre to the right eave tip, so the eave
            // spans ±1.05 × width, wider than the body.
            eave.qd(pt(base.x, top - h * 0.45), pt(base.x - 0.45 * width, top - 1))
            eave.qd(pt(base.x + 1.05 * width, top + 1), pt(base.x + 0.45 * width, top - 1))
            eave.close()
            ctx.fill(eave, roof.c(0.96))
            // For s = 100, width goes 34, 29.24, 25.15, 21.63, and each tier rises 22. After the
            // loop y is base.y - 88, and the spire is brushed from base.y - 79.2 up to base.y -
            // 100.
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
        // This glow ellipse in the upper left is 0.24w by 0.14h at 0.6 alpha.
        soft(ctx, 22.0) { c2 -> c2.fill(p.ellipse(pt(w * 0.28, h * 0.26), w * 0.24, h * 0.14), InkRGB("FAE2DA").c(0.6)) }

        // misty pale blue-rose ridges
        mountain(ctx, PoemRidge(w, h * 0.64, h * 0.3, 101, 1.3, 1.4), w, InkRGB("B79DA2"), 0.32,
            InkRGB("F4E4E0"), 0.8, 5)

        // ── lower ground ──
        val city = Path()
        // The outline starts at (0.55w, 0.62h), winds down to the left edge at x = -6, drops to
        // 1.02h, runs along the bottom, climbs the right side at x = w + 6, and returns toward the
        // start. The -6 and w + 6 values push the side edges just outside the canvas.
        city.mv(pt(w * 0.55, h * 0.62))
        city.cv(pt(w * 0.2, h * 0.9), pt(w * 0.8, h * 0.7), pt(w * 0.4, h * 0.78))
        city.ln(pt(-6, h * 0.96))
        city.ln(pt(-6, h * 1.02))
        city.ln(pt(w * 0.4, h * 1.02))
        city.cv(pt(w + 6, h * 0.8), pt(w * 0.7, h * 0.96), pt(w * 0.9, h * 0.86))
        city.ln(pt(w + 6, h * 0.66))
        city.cv(pt(w * 0.55, h * 0.62), pt(w * 0.95, h * 0.64), pt(w * 0.75, h * 0.6))
        city.close()
        // The second number of each pair is 0.55 and 0.75 here, rather than the 1.0 used by the
        // sky fills. The gradient spans y from 0.6h to h.
        fillV(ctx, city, listOf(InkRGB("B9CBCB") to 0.55, InkRGB("A3BAC0") to 0.75), h * 0.6, h)
        // A faint ink stroke at 0.12 alpha outlines the same path after the fill.
        ctx.stroke(city, ink.c(0.12), 0.6)

        // mist bands
        for (i in 0 until 14) {
            // The 14 strokes are keyed by i with salts 180 and 181. For rd = 0.5 a stroke starts
            // at (0.55w, 0.88h) and spans 22 px, rising 0.6 px in the middle.
            val x = (0.15 + rd(i, 180) * 0.8) * w
            val y = (0.78 + rd(i, 181) * 0.2) * h
            p.brush(ctx, listOf(pt(x, y), pt(x + 10, y - 0.6), pt(x + 22, y)), 0.2, 0.2, InkRGB("FFFFFF").c(0.5), 4.0)
        }

        // ── small dense pink blossoms ──
        for (i in 0 until 20) {
            // The 20 blossoms share the lower band with the mist. For rd = 0.5 a blossom lands at
            // (0.525w, 0.85h), and its rotation is rd × 3.
            val x = (0.1 + rd(i, 182) * 0.85) * w
            val y = (0.74 + rd(i, 183) * 0.22) * h
            ctx.fill(p.ellipse(pt(x, y), 2.4, 1.2, rd(i, 184) * 3), InkRGB("F4B6C2").c(0.92))
        }

        // rock and grass tuft
        rock(ctx, pt(w * 0.12, h * 0.9), w * 0.22, h * 0.16, InkRGB("A39A98"), 10)
        tuft(ctx, pt(w * 0.92, h * 0.64), 7.0, InkRGB("7C9A74"))

        // ── flowering branch reaching in from the right ──
        val tips = mutableListOf<InkPoint>()
        // This branch has depth 3 and width 3.40, and its start angle is given as Math.PI - 0.38.
        // Its tips feed the blossom loop below.
        branch(ctx, pt(w + 8, h * 0.04), Math.PI - 0.38, w * 0.34, 3.40, 3, 6, InkRGB("4C3A36"), tips)
        // The colour index (ti + j) % 3 steps through these three pinks, so neighbouring blossoms
        // on the same tip differ.
        val rosy = listOf(InkRGB("F2A6B6"), InkRGB("F6C0CA"), InkRGB("EC92A8"))
        for ((ti, tip) in tips.withIndex()) {
            for (j in 0 until 4) {
                // The key ti * 4 + j is different for every one of the four blossoms on each tip.
                // The x offset is centred on the tip, while the y offset uses rd - 0.3; for rd =
                // 0.5 both offsets are small, 0 and 4.
                val ox = (rd(ti * 4 + j, 190) - 0.5) * 22
                val oy = (rd(ti * 4 + j, 191) - 0.3) * 20
                // The size is 4.2 + 2.2 × rd, so for rd = 0.5 it is 5.3.
                InkPen.blossom(ctx, pt(tip.x + ox, tip.y + oy), 4.2 + rd(ti * 4 + j, 192) * 2.2, rosy[(ti + j) % 3])
            }
            // Each tip gets one leaf at angle 0.75π, drawn after its blossoms so it lies on top of
            // them.
            ctx.fill(p.leafPath(tip, Math.PI * 0.75, 12.0, 3.0), InkRGB("86A878").c(0.8))
        }
        // a few falling petals on the wind
        for (i in 0 until 6) {
            // The six petals are scattered between 0.3w and 0.65w and between 0.34h and 0.64h for
            // rd values from 0 to 1, each rotated by rd × 3.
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
        // The far shore curve runs from 0.04w to 0.32w at 0.67h, shaped by a point at (0.18w,
        // 0.58h). It is stroked 2.2 wide with round caps, not filled.
        shore.mv(pt(w * 0.04, h * 0.67))
        shore.qd(pt(w * 0.32, h * 0.67), pt(w * 0.18, h * 0.58))
        ctx.stroke(shore, ink.c(0.45), 2.2, cap = Paint.Cap.ROUND)

        val toWall = mutableListOf<InkPoint>()
        branch(ctx, pt(w + 8, -2), Math.PI * 0.88, w * 0.46, 3.2, 1, 4, InkRGB("4A3C38"), toWall)

        // ── a row of weeping willows hugging the water ──
        val willowGreen = InkRGB("86A872")
        // The 34 willows are placed along a diagonal from the top right corner toward the middle.
        // Each one's position, length, drape and colour come from its index i.
        val nWillows = 34
        for (i in 0 until nWillows) {
            // t goes from 0 up to 33/34 and never reaches 1.
            val t = i.toDouble() / nWillows
            // x starts at w + 4 and moves left by t × 0.52w, plus a small jitter. For i = 17, t =
            // 0.5, so x is w + 4 - 0.26w plus jitter, and y = -2 + 0.1h + 2 × sin 3, about 0.1h -
            // 1.72.
            val x = w + 4 - t * w * 0.52 + (rd(i, 205) - 0.5) * 5
            val y = -2 + t * h * 0.2 + sin(t * 6) * 2
            // The term 0.5 + 0.5 × sin(...) lies between 0 and 1, so the middle part adds up to
            // 0.34. The last factor falls from 1 toward about 0.76 as t grows. For t = 0 and rd =
            // 0 the length is about 0.554h.
            val len = h * (0.22 + 0.34 * (0.5 + 0.5 * sin(t * 17 + 1.3)) + rd(i, 200) * 0.18) * (1 - t * 0.25)
            // Subtracting 0.35 rather than 0.5 skews the drape to one side: rd = 0 gives -6.3, rd
            // = 0.35 gives 0, and rd = 1 gives 11.7.
            val drape = (rd(i, 201) - 0.35) * 18
            // Each willow mixes the base green up to 0.3 toward the paler B8CDA0 and passes its
            // index i as its last argument.
            willow(ctx, pt(x, y), len, drape, willowGreen.mix(InkRGB("B8CDA0"), rd(i, 206) * 0.3), i)
        }

        // ── two swallows flying ──
        swallow(ctx, pt(w * 0.44, h * 0.5), 12.0)
        // The second swallow is smaller (8.0 against 12.0), sits higher and further left, and
        // passes an extra 0.1.
        swallow(ctx, pt(w * 0.30, h * 0.40), 8.0, 0.1)
        // two faint ellipses on the water
        for ((bx, by) in listOf(0.44 to 0.84, 0.40 to 0.86)) {
            // These are outlines only, 18 by 3, at 0.25 alpha, set just below the swallows' x
            // positions.
            ctx.stroke(p.ellipse(pt(w * bx, h * by), 18.0, 3.0), InkRGB("8A7C86").c(0.25), 0.6)
        }
    }
    // MARK: - Poem backgrounds

    // MARK: sun low over water, reeds in the shallows
    fun c12(ctx: InkContext, w: Double, h: Double) {
        paper(ctx, w, h, InkRGB("F4E0CA"), InkRGB("EFC9A8"), 12)
        // sun is shared by the glow, the disc and the reflection strokes, so moving it keeps all
        // three lined up.
        val sun = pt(w * .64, h * .52)
        soft(ctx, 26.0) { c -> c.fill(p.ellipse(sun, w * .46, h * .30), InkRGB("F6B880").c(.55)) }
        sun(ctx, sun, 28.0)
        // The ridge and the water both take 0.62h as their second argument, so the water starts at
        // the ridge's baseline value.
        mountain(ctx, PoemRidge(w, h * .62, h * .20, 121, 1.2, .9), w, InkRGB("B07C5C"), 0.42, InkRGB("F2D2B0"), 0.80, 6)
        water(ctx, w, h * .62, h, InkRGB("D69A74"), 0.50, 12, 24, InkRGB("8E5A44"))
        // Nine strokes run down from 0.64h in steps of 0.035h, so i = 8 sits at 0.92h. The half
        // width s grows from 8 to 35.2, and the alpha falls from 0.42 to 0.18, so the lower
        // reflections are wider and fainter.
        for (i in 0 until 9) {
            val y = h * (0.64 + i.toDouble() * 0.035)
            val s = (8 + i.toDouble() * 3.4)
            p.brush(ctx, listOf(pt(sun.x - s, y), pt(sun.x, y + 0.2), pt(sun.x + s, y)), 1.4, 1.4, InkRGB("E4573A").c(0.42 - i.toDouble() * 0.03), 0.5)
        }
        // Naming alpha leaves the flock's colour parameter at its default.
        flock(ctx, pt(w * 0.8, h * 0.2), 7, 4.5, alpha = 0.55)
        // reed silhouettes in the shallows
        for (r in listOf(listOf(0.06, 0.40, 0.08), listOf(0.12, 0.30, -0.06), listOf(0.17, 0.36, 0.10), listOf(0.03, 0.26, -0.10))) {
            // Each triple holds an x fraction, a height fraction and a lean. The seed (100 ×
            // xf).toInt() truncates, giving 6, 12, 17 and 3, even where the product is a little
            // off a whole number.
            val xf = r[0]; val lh = r[1]; val lean = r[2]
            reed(ctx, pt(w * xf, h * 1.0), h * lh, lean, InkRGB("7A4E3A"), InkRGB("B88A66"), (100 * xf).toInt())
        }
        rock(ctx, pt(w * 0.92, h * 0.96), w * 0.26, h * 0.12, InkRGB("B78A68"), 12, false)
        seal(ctx, pt(w * 0.9, h * 0.84), 11.0)
    }

    // MARK: night sky, moon and ridges
    fun appreciation(ctx: InkContext, w: Double, h: Double) {
        // night sky
        fillV(ctx, rect(0, 0, w, h + 1), listOf(InkRGB("1C202D") to 1.0, InkRGB("2E3448") to 1.0, InkRGB("3C4560") to 1.0), 0.0, h * 0.8)
        // The gradient stops run to 0.8h, but this opaque band starts at 0.7h, so it covers the
        // lower part of the gradient.
        ctx.fill(rect(0, h * 0.7, w, h * 0.4), InkRGB("2A3046").c(1.0))
        // The 46 stars are placed using rd(i, 211) × 0.55h, with radius 0.4 + 0.8 × rd and alpha
        // 0.25 + 0.5 × rd.
        for (i in 0 until 46) {
            ctx.fill(p.circle(pt(rd(i, 210) * w, rd(i, 211) * h * 0.55), 0.4 + rd(i, 212) * 0.8), InkRGB("F4EEDC").c(0.25 + rd(i, 213) * 0.5))
        }
        val moon = pt(w * 0.68, h * 0.30)
        // The glow radius is a fixed 90 px, not a fraction of w or h, so its relative size changes
        // with the canvas.
        soft(ctx, 26.0) { c -> c.fill(p.circle(moon, 90.0), InkRGB("C9CCE0").c(0.22)) }
        moon(ctx, moon, 30.0, InkRGB("F4EEDC"), InkRGB("DAD8E6"), 0.26)
        // The three ridges take steadily lower values (0.74h, 0.88h, 1.02h) and higher freq and
        // phase values, and they are drawn far to near.
        val far = PoemRidge(w, h * 0.74, h * 0.30, 201, 1.3, 0.5)
        val mid = PoemRidge(w, h * 0.88, h * 0.26, 202, 1.9, 1.6)
        val near = PoemRidge(w, h * 1.02, h * 0.26, 203, 2.5, 2.4)
        // Going from far to near, the body alpha rises (0.50, 0.72, 0.92) while the mist alpha
        // falls (0.30, 0.25, 0.15), so each nearer layer is more solid.
        mountain(ctx, far, w, InkRGB("6F7898"), 0.50, InkRGB("5A6384"), 0.30, 6)
        mountain(ctx, mid, w, InkRGB("4A5272"), 0.72, InkRGB("424B68"), 0.25, 8)
        mountain(ctx, near, w, InkRGB("2B3048"), 0.92, InkRGB("323851"), 0.15, 8)
        pine(ctx, pt(w * 0.18, h * 1.02), h * 0.52, 0.060, InkRGB("1E2838"), InkRGB("12162A"), 20, 3)
        flock(ctx, pt(w * 0.42, h * 0.18), 5, 4.5, InkRGB("D8D6E6"), 0.6)
        // Nothing in this object dispatches to this scene, so this call at strength 0.8 is the
        // only grain pass it gets from here.
        grain(ctx, w, h, InkRGB("DAD6C6"), 0.8)
    }

    /**
     * Works like cover for the six backgrounds: 1 through 5 go to b01 through b05, and every other
     * Int goes to b06.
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
        // grain runs after the chosen background, so it lies over the whole picture.
        grain(ctx, w, h)
    }

    // MARK: shared helpers
    fun bgPaper(ctx: InkContext, w: Double, h: Double, left: InkRGB, right: InkRGB, glow: InkRGB, seed: Int) {
        // A horizontal gradient from left to right, each end at 1.0, spread between x 0.10w and w.
        // b01, b03, b04 and b06 all start from this paper.
        fillH(ctx, rect(0, 0, w, h + 1), left, 1.0, right, 1.0, w * 0.10, w)
        // The tall glow sits at 0.80w, 0.50h, covering 0.26w by 0.62h at 0.5 alpha.
        soft(ctx, 16.0) { c -> c.fill(p.ellipse(pt(w * 0.80, h * 0.50), w * 0.26, h * 0.62), glow.c(0.50)) }
        soft(ctx, 14.0) { c ->
            for (i in 0 until 3) {
                // The three faint blotches use salts seed + 1 to seed + 3, so each background
                // passes its own seed and gets its own layout. With seed 21 the salts are 22, 23
                // and 24. The rotation is rd - 0.5.
                c.fill(p.ellipse(pt((0.3 + rd(i, seed + 1) * 0.5) * w, rd(i, seed + 2) * h), w * 0.14, h * 0.20, rd(i, seed + 3) - 0.5),
                    InkRGB("CDBB98").c(0.14))
            }
        }
    }

    // MARK: blossom branch
    fun b01(ctx: InkContext, w: Double, h: Double) {
        // b01 passes seed 21 to bgPaper, which uses salts 22 to 24 for the blotches.
        bgPaper(ctx, w, h, InkRGB("FCF8F1"), InkRGB("F7ECE6"), InkRGB("F6D9DE"), 21)
        val tips = mutableListOf<InkPoint>()
        // This branch has depth 3 and seed 3, and starts just past the right edge at 0.12h.
        branch(ctx, pt(w + 6, h * 0.12), 2.941592653589793, w * 0.30, 2.8, 3, 3, InkRGB("4C3A36"), tips)
        val pink = listOf(InkRGB("F2A6B6"), InkRGB("F8CBD2"), InkRGB("EC92A8"))
        for ((i, t) in tips.withIndex()) {
            for (j in 0 until 2) {
                // k = i * 2 + j gives each of the two blossoms on every tip its own key.
                val k = i * 2 + j
                // The x offset is centred on the tip, while y uses rd - 0.2, leaning downward. For
                // rd = 0.5 the offset is (0, 3.6).
                val ox = (rd(k, 220) - 0.5) * 14
                val oy = (rd(k, 221) - 0.2) * 12
                // The size is 3.4 + 1.8 × rd. The colour index (i + j) % 3 cycles the pink list.
                InkPen.blossom(ctx, pt(t.x + ox, t.y + oy), 3.4 + rd(k, 222) * 1.8, pink[(i + j) % 3])
            }
            // This dark dot, 3 px left of and 3 px below each tip, is drawn after that tip's
            // blossoms, so it sits on top of them.
            ctx.fill(p.circle(pt(t.x - 3, t.y + 3), 1.4), InkRGB("B24A64").c(0.80))
        }
        for (k in 0 until 4) {
            // The four petals are scattered between 0.5w and 0.8w and between 0.5h and 0.9h for rd
            // values from 0 to 1.
            ctx.fill(p.ellipse(pt(w * (0.5 + rd(k, 223) * 0.3), h * (0.5 + rd(k, 224) * 0.4)), 2.2, 1.1, rd(k, 225) * 3), InkRGB("F4B6C2").c(0.85))
        }
    }

    // MARK: moon with cloud strokes
    fun b02(ctx: InkContext, w: Double, h: Double) {
        // b02 fills its own gradient directly instead of calling bgPaper, with the gradient
        // starting at 0.15w.
        fillH(ctx, rect(0, 0, w, h + 1), InkRGB("FBF7F2"), 1.0, InkRGB("E4DEEC"), 1.0, w * 0.15, w)
        soft(ctx, 18.0) { c -> c.fill(p.ellipse(pt(w * 0.80, h * 0.50), w * 0.26, h * 0.80), InkRGB("CFC8E2").c(0.55)) }
        // The moon's size is h × 0.30, so here it scales with the canvas height, unlike the
        // fixed-size moons in c05 and appreciation.
        moon(ctx, pt(w * 0.80, h * 0.46), h * 0.30, InkRGB("FBF6E6"), InkRGB("FFF8E4"), 0.5)
        for (l in listOf(listOf(0.30, 0.52, 80.0), listOf(0.62, 0.56, 110.0), listOf(0.78, 0.46, 90.0))) {
            // In these triples the first value is the y fraction (top), the second the x fraction
            // (cxx), and the third the length in pixels.
            val top = l[0]; val cxx = l[1]; val len = l[2]
            p.brush(ctx, listOf(pt(cxx * w, top * h), pt(cxx * w + 0.5 * len, top * h - 1), pt(cxx * w + len, top * h)),
                0.5, 0.5, InkRGB("FBF9F4").c(0.9), 7.0)
        }
        // The seven dots fall in the right half and the upper 40% of the height, at 0.35 alpha.
        for (i in 0 until 7) {
            ctx.fill(p.circle(pt((0.5 + rd(i, 230) * 0.48) * w, rd(i, 231) * h * 0.4), 0.6 + rd(i, 232) * 0.5),
                InkRGB("8E86A8").c(0.35))
        }
    }

    // MARK: bamboo
    fun b03(ctx: InkContext, w: Double, h: Double) {
        // bamboo pale sage
        bgPaper(ctx, w, h, InkRGB("FBF8F0"), InkRGB("EDF0E2"), InkRGB("D6E2CE"), 23)
        // sage is the base green for both stalks; the faint stalk mixes it 0.30 toward pale green.
        val sage = InkRGB("6C9A68")
        // The base sits below the canvas at 1.08h, the height of 1.35h is taller than the canvas,
        // and the lean is a steep -0.34, so the stalk enters from below and crosses the right part
        // of the picture.
        bamboo(ctx, pt(w * 0.93, h * 1.08), h * 1.35, -0.34, 2.6, sage.mix(InkRGB("DDE8D8"), 0.30), 0.50, 31, 0.55)
        // Naming seed and leafScale leaves the parameter between them at its default. leafScale is
        // 0.62 here, against 0.55 on the faint stalk.
        bamboo(ctx, pt(w * 0.86, h * 1.10), h * 1.28, -0.30, 3.0, sage, seed = 32, leafScale = 0.62)
        // low horizon line
        line(ctx, pt(w * 0.55, h * 0.98), pt(w * 1.02, h * 0.98), 0.5, 0.30, InkRGB("8A9A84"), 0.2)
    }


    /**
     * Paints a stone with a dark pool on it, anchored at o, and a brush whose tip reaches toward
     * the stone from the upper right.
     */
    fun b04(ctx: InkContext, w: Double, h: Double) {
        bgPaper(ctx, w, h, InkRGB("FDF9F0"), InkRGB("F5EDDC"), InkRGB("EFE0C4"), 24)
        val ox = w * 0.72
        val oy = h * 0.7
        val o = pt(ox, oy)
        // The shadow sits 4 px right of and 10 px below o, 40 by 7, and is drawn first so the
        // stone covers its top.
        soft(ctx, 3.0) { l ->
            l.fill(p.ellipse(pt(o.x + 4, o.y + 10), 40.0, 7.0), ink.c(0.22))
        }

        // thick is the gap between o.y and the top of the body. The body spans o.y - 5 to o.y + 9,
        // and the fillV range below uses those same limits.
        val thick = 5.0
        val well = InkPath.roundedRect(o.x - 34, o.y - thick, 68.0, 14.0, 4.0)
        fillV(
            ctx, well,
            listOf(InkRGB("7C7F82") to 1.0, InkRGB("4A4D52") to 1.0),
            o.y - thick, o.y + 9
        )
        ctx.stroke(well, ink.c(0.50), 0.8)
        // The face ellipse is centred at o.y - thick with a 34 by 9 size, half of the body's 68
        // width, so its sides meet the body's sides.
        val ellipse = p.ellipse(pt(o.x, o.y - thick), 34.0, 9.0)
        // The range o.y - 14 to o.y + 4 matches the face ellipse's top and bottom, (o.y - 5) ∓ 9.
        fillV(
            ctx, ellipse,
            listOf(InkRGB("8E9195") to 1.0, InkRGB("6A6D72") to 1.0),
            o.y - 14, o.y + 4
        )
        ctx.stroke(ellipse, ink.c(0.50), 0.8)
        // The dark pool is smaller (21 by 5.4) and shifted 6 px right on the face.
        ctx.fill(p.ellipse(pt(o.x + 6, o.y - thick), 21.0, 5.4), InkRGB("1A1816").c(0.95))
        // блик на поверхности туши
        ctx.fill(
            p.ellipse(pt(o.x + 1.0, o.y - 6.6), 8.0, 1.4, -0.1),
            InkRGB("FFFFFF").c(0.22)
        )

        val brushBase = pt(w * 0.96, h * 0.3)
        val brushTip = pt(o.x - 30, o.y - 12)
        // mid is the midpoint between brushBase and brushTip. For w = 400 and h = 300, the base is
        // (384, 90), o is (288, 210), the tip is (258, 198), and mid is (321, 144).
        val mid = pt((brushBase.x + brushTip.x) / 2, (brushBase.y + brushTip.y) / 2)
        // The first half of the handle runs from the base to mid, with widths 2.6 then 3.0. The
        // second half continues from mid with 3.0 then 2.6, so the handle is widest where the two
        // halves meet.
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

        // The bristles start where the handle ends, at the tip + (8, -3), pass through brushTip,
        // and end 7 px left and 3.5 px lower, tapering from 2.6 to 0.3 in a near-black colour.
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
        // This thin pale line along the first half of the handle starts 3 px left of and 1 px
        // below brushBase.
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
        // The sky uses three stops spread over the full height.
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

        // horizon is 0.62h, while the water below starts at 0.6h, so the water's range begins
        // slightly above the ridge's baseline value.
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
        water(ctx, w, h * 0.6, h, InkRGB("C9C5DA"), 0.55, 5, 22, InkRGB("7A7690"))

        // The boat and the three rings below all use bx, so moving the boat moves its rings with
        // it.
        val bx = w * 0.76
        val by = h * 0.7
        boat(ctx, pt(bx, by), 16.0, 1.0)

        // For k = 0 the ring is 24 by 2.6 at 0.78h with alpha 0.2. For k = 2 it is 46 by 4.8, 10
        // px lower, with alpha 0.1, so each ring is wider, lower and fainter than the one before.
        for (i in 0 until 3) {
            val k = i.toDouble()
            ctx.stroke(
                p.ellipse(pt(bx + 3, h * 0.78 + k * 5), 24 + k * 11, 2.6 + k * 1.1),
                InkRGB("7A7690").c(0.2 - k * 0.05), 0.6
            )
        }
        // Naming alpha leaves the bird's colour parameter at its default.
        bird(ctx, pt(w * 0.62, h * 0.22), 3.6, alpha = 0.5)
    }

    fun b06(ctx: InkContext, w: Double, h: Double) {
        bgPaper(ctx, w, h, InkRGB("FCF7EC"), InkRGB("F7E9D8"), InkRGB("F6DAC0"), 26)
        // b is the anchor for the rock and for the two large leaves set just above it.
        val b = pt(w * 0.8, h * 0.8)
        // The rock's size is a fixed 78 by 46 px, not a fraction of w or h, and it reuses this
        // background's seed, 26.
        rock(ctx, b, 78.0, 46.0, InkRGB("B9B2A6"), 26, false)
        val sr = 15.0
        // The two leaves on the rock are offset from b: 8 px left and 14 px up, and 14 px right
        // and 6 px up.
        maple(ctx, pt(b.x - 8, b.y - 14), sr, -0.3, InkRGB("E8683E"))
        maple(ctx, pt(b.x + 14, b.y - 6), 12.0, 0.9, InkRGB("D4452F"))
        // ещё два поменьше — выше по сцене
        maple(ctx, pt(w * 0.64, h * 0.34), 8.0, 2.0, InkRGB("EE8A4B"))
        // These two smaller leaves are placed by fractions of w and h rather than from b.
        maple(ctx, pt(w * 0.9, h * 0.24), 6.0, -1.0, InkRGB("D4452F"))
    }

    // Диспатч hero-сцены по имени; неизвестное имя рисует chamber.
    fun hero(name: String, ctx: InkContext, w: Double, h: Double) {
        // heroSky runs before the match, so every hero scene, including an unknown name, paints
        // over the same sky.
        heroSky(ctx, w, h)
        // The match compares whole strings exactly and is case-sensitive, so "Gate", an empty
        // string or any other name draws heroChamber.
        when (name) {
            "gate" -> heroGate(ctx, w, h)
            "eave" -> heroEave(ctx, w, h)
            "study" -> heroStudy(ctx, w, h)
            "hall" -> heroHall(ctx, w, h)
            else -> heroChamber(ctx, w, h)
        }
        // grain runs last at strength 0.8, over whichever hero scene was drawn.
        grain(ctx, w, h, strength = 0.8)
    }

    // MARK: - study

    fun heroStudy(ctx: InkContext, w: Double, h: Double) {
        // T is the height of the roof line. For h = 300 it is 66, so the wall is 236 + 2 = 238
        // tall and ends at 302, just past the bottom edge because of overlap.
        val T = h * 0.22
        val overlap = 2.0
        // The wall starts at x 200 and is w - 196 wide, so it reaches w + 4, past the right edge.
        // Its left edge and the window are fixed pixel positions, not fractions of w.
        wall(ctx, InkRect(200.0, T, w - 196, h - T + overlap), 1)
        // The roof corner starts at 196, 4 px left of the wall.
        roofCorner(ctx, 196.0, T, w)

        // The window is fixed at x 232 and 100 wide, and runs from 0.36h to 0.84h. For h = 300
        // that is y 108 to 252.
        val win = InkRect(232.0, h * 0.36, 100.0, h * 0.48)
        // The glow is centred on the window and is taller than the window itself (0.46h against
        // 0.48h total height, measured from the centre).
        soft(ctx, 14.0) { l ->
            l.fill(
                p.ellipse(pt(win.midX, win.midY), 90.0, h * 0.46),
                InkRGB("F7CE80").c(0.3)
            )
        }
        val glass = win.path()
        // The glass gradient runs from the window's top to its bottom. Everything inside the layer
        // block further down is clipped to the same rectangle.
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
            // Book colours are chosen by (row + bi) % 5, so a shelf row starts at a different
            // colour from the row above.
            val shelfColors =
                listOf(InkRGB("C9A97C"), InkRGB("8A9A84"), InkRGB("B8654A"), InkRGB("6F7C96"), InkRGB("E4D2A8"))
            // The height minus 14 is split into four rows starting 10 below the top. For h = 300
            // the height is 144, each row is 32.5 tall, and row 0 runs from 118 to 150.5.
            for (row in 0 until 4) {
                val top = win.minY + 10 + row * (win.height - 14) / 4
                val bot = top + (win.height - 14) / 4
                // The shelf board sits 2 px above each row's bottom, and the books below stand on
                // it.
                l.fill(
                    rect(win.minX + 5, bot - 2, 28, 1.6),
                    InkRGB("4A2E1E").c(0.8)
                )
                // Books are laid left to right until bx reaches minX + 31. Each pass advances bx
                // by bw + 0.6, so with rd = 0 each step is 3.2 and eight books fit. The key row *
                // 9 + bi stays distinct while fewer than nine books fit in a row.
                var bx = win.minX + 6
                var bi = 0
                while (bx < win.minX + 31) {
                    val bw = 2.6 + rd(row * 9 + bi, 240) * 2.0
                    // The height is 8 + 5 × rd, and each book's bottom is set on the board at bot
                    // - 2.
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
            // Both legs are 21 tall and end at maxY. The table top runs from maxY - 24 to maxY -
            // 21, so the legs start at its lower edge.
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
            // The stand runs from maxY - 26, the bottom of the lamp circle (maxY - 34 plus radius
            // 8), down to maxY - 24, the top of the table.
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
            // The second book is narrower (9 against 12) and sits directly on the first, 3 px
            // higher.
            l.fill(
                rect(win.minX + 56, win.maxY - 30, 9, 3),
                InkRGB("C9A97C").c(0.9)
            )
        }
        // The lattice is drawn after the clipped layer, so it lies over the silhouettes and the
        // glass.
        lattice(ctx, win, 5, 3)
        // The thick frame is stroked on the window's own edge. The next stroke uses insetBy(-2.5,
        // -2.5) to add a thin ink line apart from it.
        ctx.stroke(win.path(), InkRGB("46291D").c(0.9), 4.0)
        ctx.stroke(win.insetBy(-2.5, -2.5).path(), ink.c(0.4), 0.7)
        // The sill reaches 7 px past each side of the window and starts overlap (2) below its
        // bottom edge.
        val sill =
            InkPath.roundedRect(win.minX - 7, win.maxY + overlap, win.width + 14, 6.0, 1.5)
        ctx.fill(sill, InkRGB("D6CFBF").c(1.0))
        ctx.stroke(sill, ink.c(0.4), 0.7)

        // The small bamboo stands 8 px inside the window's left edge with its base at 1.02h. The
        // large one stands at x 182 with its base at 1.06h and a height of 0.8h.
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


    // MARK: - Hero poem scenes

    fun heroHall(ctx: InkContext, w: Double, h: Double) {
        // The pillars run from 0.20h to 0.84h. Every other part of this scene is placed from
        // pillarTop, pillarBot and fixed x values.
        val pillarTop = h * 0.20
        val pillarBot = h * 0.84
        val pillarSpan = pillarBot - pillarTop
        // The inner panel starts at x 200 and reaches w + 10, and starts 10 below pillarTop, so
        // the beam strip drawn later covers the band above it.
        val pl = InkRect(200.0, pillarTop + 10.0, w - 190.0, pillarSpan - 10.0)
        fillV(ctx, pl.path(), listOf(InkRGB("7A5A44") to 1.0, InkRGB("EDC684") to 1.0), pl.minY, pl.maxY)
        // The glow is centred at (268, pillarBot - 22), the height of the table top, which spans x
        // 236 to 292.
        soft(ctx, 12.0) { l ->
            l.fill(p.ellipse(pt(268, pillarBot - 22.0), 62.0, 26.0), InkRGB("FBE3A6").c(0.5))
        }
        val scroll = InkRect(244.0, pl.minY + 8.0, 30.0, 46.0)
        ctx.fill(scroll.path(), InkRGB("F4EAD2").c(0.97))
        ctx.stroke(scroll.path(), InkRGB("6B4A32").c(0.8), 1.0)
        // The ridge is sized to the scroll's width in its own local x. The layer then shifts by
        // scroll.minX so x 0 lands on the scroll's left edge, and the clip keeps the ridge inside
        // the scroll.
        val ridge = PoemRidge(scroll.width, scroll.maxY - 6.0, 16.0, 3, 1.5, 0.2)
        ctx.drawLayer { c ->
            c.clip(scroll.path())
            c.translateBy(scroll.minX, 0.0)
            mountain(c, ridge, scroll.width, InkRGB("5E6C66"), 0.7, InkRGB("F4EAD2"), 0.5, 2)
        }
        // The table top is 56 wide and 3.4 thick at pillarBot - 22. The legs at x 240 and 285 are
        // 19 tall and end at pillarBot.
        ctx.fill(rect(236, pillarBot - 22.0, 56, 3.4), InkRGB("5A3A26").c(0.98))
        ctx.fill(rect(240, pillarBot - 19.0, 2.6, 19), InkRGB("4A2E1E").c(0.95))
        ctx.fill(rect(285, pillarBot - 19.0, 2.6, 19), InkRGB("4A2E1E").c(0.95))
        // The pot, its lid and the two cups sit on the table. The lid is centred 6.5 above the
        // pot, and the cups are 8 px apart.
        ctx.fill(p.ellipse(pt(252, pillarBot - 29.0), 6.0, 6.4), InkRGB("7A5C46").c(0.98))
        ctx.fill(p.ellipse(pt(252, pillarBot - 35.5), 3.0, 1.4), InkRGB("4A3A2E").c(0.98))
        ctx.fill(p.ellipse(pt(270, pillarBot - 24.5), 3.2, 2.2), InkRGB("F4EEDC").c(0.98))
        ctx.fill(p.ellipse(pt(278, pillarBot - 24.5), 3.2, 2.2), InkRGB("F4EEDC").c(0.98))
        // The steam brush rises from just above the lid at pillarBot - 39 to pillarBot - 56,
        // bending right and then back left.
        p.brush(ctx, listOf(pt(252, pillarBot - 39.0), pt(256, pillarBot - 48.0), pt(250, pillarBot - 56.0)), 0.2, 0.2, InkRGB("FFFFFF").c(0.6), 5.0)

        // The window starts at x 332, 10 px right of the second column, and reaches w + 10.
        val win = InkRect(332.0, pillarTop + 12.0, w - 322.0, pillarSpan - 12.0)
        wood(ctx, win)
        lattice(ctx, win.insetBy(3.0, 5.0), 3, 5, 0.7)
        // The beam strip is 12 tall at pillarTop, starts at x 150, and covers the gap above the
        // panel.
        wall(ctx, InkRect(150.0, pillarTop, w - 150.0, 12.0), 3, InkRGB("8A5E44"))
        roofCorner(ctx, 150.0, pillarTop, w)
        // The eight rafter ends start at x 186 and are spaced 26 apart, so the last one starts at
        // 368.
        for (i in 0 until 8) ctx.fill(rect(150.0 + 36 + i * 26.0, pillarTop + 4.5, 9, 6), InkRGB("3A2418").c(0.85))
        // The columns at x 192 and 322 run from the beam's lower edge to pillarBot and are drawn
        // after the panel and window, so they lie on top of both.
        column(ctx, 192.0, pillarTop + 10.0, pillarBot, 9.0)
        column(ctx, 322.0, pillarTop + 10.0, pillarBot, 9.0)
        // The lantern's last argument is pillarTop + 10, the lower edge of the beam strip.
        lantern(ctx, pt(212, pillarTop + 36.0), 9.0, pillarTop + 10.0)
        // The step's top edge runs from x 150 to w + 6, but its bottom starts at x 140, so its
        // left side slopes outward.
        ctx.fill(poly(listOf(pt(150, pillarBot), pt(w + 6.0, pillarBot), pt(w + 6.0, pillarBot + 7.0), pt(140, pillarBot + 7.0))), InkRGB("D9D2C2").c(1.0))
        // The ground below widens further to x 128 at h + 4. Its gradient runs from pillarBot + 7
        // to h.
        fillV(ctx, poly(listOf(pt(140, pillarBot + 7.0), pt(w + 6.0, pillarBot + 7.0), pt(w + 6.0, h + 4.0), pt(128, h + 4.0))), listOf(InkRGB("CFC8B8") to 1.0, InkRGB("F4EFE6") to 1.0), pillarBot + 7.0, h)
        line(ctx, pt(150, pillarBot), pt(w + 6.0, pillarBot), 0.8, 0.8, alpha = 0.45)
        line(ctx, pt(140, pillarBot + 7.0), pt(w + 6.0, pillarBot + 7.0), 0.8, 0.8, alpha = 0.4)
        // The mist band is centred at pillarBot + 4 and gets pillarTop, 0.2h, as its height
        // argument.
        mistBand(ctx, w, pillarBot + 4.0, pillarTop, InkRGB("F9F7F3"), 0.6)
        tuft(ctx, pt(124, h * 0.96), 7.0, InkRGB("7C9A74"))
    }

    /**
     * Paints a wall with a round opening. Inside the clipped circle is a small landscape of sky, a
     * ridge, ground, a pine and a rock. Rings and shading are drawn around the opening, a tiled
     * coping along the wall top, and a shore band to the left of the wall.
     */
    fun heroGate(ctx: InkContext, w: Double, h: Double) {
        val yShore = h * 0.64
        val t = h * 0.16
        // The shore band spans x -4 to 182 (176 + 10 - 4) and y from yShore to yShore + 0.2h. Its
        // left edge starts 4 px off the canvas.
        fillV(ctx, rect(-4, yShore, 176.0 + 10.0, h * 0.20), listOf(InkRGB("E8E2D4") to 1.0, InkRGB("DDD6C6") to 1.0), yShore, h * 0.20 + yShore)
        ctx.fill(rect(-4, yShore - 3.0, 176.0 + 10.0, 3.4), InkRGB("6B6760").c(0.85))
        line(ctx, pt(-4, yShore + 0.2), pt(176.0 + 6.0, yShore + 0.2), 0.7, 0.7, alpha = 0.4)
        // The wall starts at x 176, reaches w + 8 and h + 4, and starts at t = 0.16h.
        wall(ctx, InkRect(176.0, t, w - 176.0 + 8.0, h - t + 4.0), 4)

        // sun is the centre of the round opening. For h = 300 it is at y 168 with radius 102,
        // spanning y 66 to 270, below the coping at t = 48.
        val sun = pt(266, h * 0.56)
        val sr = h * 0.34
        // sunClip serves both as the clip for the landscape and as the path of the wide ring
        // stroked after it, so the ring covers the clipped edge.
        val sunClip = p.circle(sun, sr)
        ctx.drawLayer { c ->
            c.clip(sunClip)
            // This gradient fills the circle's bounding square. The clip keeps only the round
            // part.
            fillV(c, rect(sun.x - sr, sun.y - sr, sr * 2, sr * 2), listOf(InkRGB("DDE0EA") to 1.0, InkRGB("F4E3D4") to 1.0, InkRGB("F6F0E4") to 1.0), sun.y - sr, sun.y + sr)
            mountain(c, PoemRidge(w, sun.y + sr * 0.35, sr * 0.6, 8, 1.2, 0.2), w, InkRGB("8E96A8"), 0.5, InkRGB("F4E8DE"), 0.6, 3)
            // The ground band starts 0.4 sr below the centre and runs to the circle's bottom,
            // covering the lower part of the ridge.
            fillV(c, rect(sun.x - sr, sun.y + sr * 0.4, sr * 2, sr * 0.7), listOf(InkRGB("DCD6C6") to 1.0, InkRGB("EFEAE0") to 1.0), sr * 0.4 + sun.y, sun.y + sr)
            pine(c, pt(sun.x + sr * 0.15, sun.y + sr * 0.78), sr * 1.4, -0.18, InkRGB("45624C"), InkRGB("3B3029"), 5, 3, 0.9)
            rock(c, pt(sun.x - sr * 0.45, sun.y + sr * 0.76), sr * 0.62, sr * 0.3, InkRGB("A9A59A"), 14)
        }
        // The ring is 6 wide, so it spans sr - 3 to sr + 3. The two thin strokes that follow sit
        // exactly on those edges.
        ctx.stroke(sunClip, InkRGB("CFC8B8").c(1.0), 6.0)
        ctx.stroke(p.circle(sun, sr + 3.0), ink.c(0.45), 0.8)
        ctx.stroke(p.circle(sun, sr - 3.0), ink.c(0.4), 0.7)
        // The stroke on radius sr - 4 fades from 0.2 to 0 alpha across x from sun.x - sr to sun.x,
        // shading the left side of the opening.
        ctx.strokeLinearGradient(p.circle(sun, sr - 4.0), listOf(InkRGB("2B2118").c(0.2), InkRGB("2B2118").c(0.0)), pt(sun.x - sr, 0), pt(sun.x, 0), 5.0)

        // The strip spans x 170 to w + 8 and y t - 7 to t + 5, overlapping the wall's top edge at
        // t.
        val dLeft = 176.0 - 6.0; val dRight = w + 8.0; val dBot = t + 5.0; val dTop = t - 7.0
        val door = Path()
        door.mv(pt(dLeft, dBot))
        var x = dLeft + 14.0
        // The left end curves up from (170, t + 5) to (184, t - 7), shaped by a point at (172, t -
        // 3). The straight edges then run right and down.
        door.qd(pt(x, dTop), pt(dLeft + 2.0, t - 3.0))
        door.ln(pt(dRight, dTop))
        door.ln(pt(dRight, dBot))
        door.close()
        fillV(ctx, door, listOf(InkRGB("5B5750") to 1.0, InkRGB("3E3A35") to 1.0), dTop, dBot)
        // x reuses the curve's end, 184, and steps 5 px until w + 6. For w = 400 that gives 45
        // lines. Each line runs from t - 6.5 to t + 4.5 and has a small ellipse 2.4 px right of it
        // at t + 5.6, just below the strip's bottom at t + 5.
        while (x < w + 6.0) { line(ctx, pt(x, t - 6.5), pt(x, t + 4.5), 0.7, 0.8, InkRGB("1F1C19"), 0.5); ctx.fill(p.ellipse(pt(2.4 + x, t + 5.6), 1.7, 1.3), InkRGB("201D1A").c(0.7)); x += 5.0 }
        // The outline is stroked after the lines so it stays on top of them.
        ctx.stroke(door, ink.c(0.5), 0.8)

        tuft(ctx, pt(176.0 + 10.0, h * 0.99), 8.0, InkRGB("7C9A74"))
        tuft(ctx, pt(w - 20.0, h * 0.99), 7.0, InkRGB("7C9A74"))
        // This tuft sits on the shore band's lower edge, at yShore + 0.2h.
        tuft(ctx, pt(100, h * 0.20 + yShore), 6.0, InkRGB("7C9A74"))
    }


    fun heroEave(ctx: InkContext, w: Double, h: Double) {
        val top = h * 0.27
        // rightIn serves as the width of both the wall, from x 188, and the beam, from x 190, so
        // both run past the right edge.
        val rightIn = w - 168.0
        val overflow = 2.0
        wall(ctx, InkRect(188.0, top, rightIn, (h - top) + overflow), 5, InkRGB("F1E9D8"))
        // roofCorner returns a y value, and the beam and the rafter ends below are placed from it.
        val roofY = roofCorner(ctx, 168.0, top, w)

        // The beam is 9 tall and starts 6 below roofY.
        val beam = InkRect(168.0 + 22.0, roofY + 6, rightIn, 9.0)
        wood(ctx, beam, false)
        // The nine rafter ends start at x 198, are spaced 22 apart, and run from roofY + 1 to
        // roofY + 6.5, just reaching the beam's top.
        for (i in 0 until 9) {
            ctx.fill(rect(168.0 + 30 + i * 22.0, roofY + 1, 8, 5.5), InkRGB("3A2418").c(0.85))
        }

        // The column runs from the beam's bottom to h + 4, past the bottom edge.
        column(ctx, 326.0, beam.maxY, h + overflow * 2, 11.0)
        lantern(ctx, pt(250, beam.maxY + 30), 11.0, beam.maxY)
        // The hanging panel is centred at x 290, 24 by 62, and 14 below the beam.
        val doorRect = InkRect(290.0 - 12, beam.maxY + 14, 24.0, 62.0)
        // The two cords, drawn with line2, run from the beam to 2 px inside the panel's top, at x
        // 282 and 298.
        line2(ctx, pt(290.0 - 8, beam.maxY), pt(290.0 - 8, doorRect.minY + 2))
        line2(ctx, pt(290.0 + 8, beam.maxY), pt(290.0 + 8, doorRect.minY + 2))
        // The top rod is 4 px wider than the panel and overlaps its top by 1 px.
        ctx.fill(rect(doorRect.minX - 2, doorRect.minY - 2, doorRect.width + 4, 3), InkRGB("6B4A32").c(0.95))
        val door = doorRect.path()
        fillV(ctx, door, listOf(InkRGB("F8F0DC") to 1.0, InkRGB("EADFC4") to 1.0), doorRect.minY, doorRect.maxY)
        ctx.stroke(door, InkRGB("6B4A32").c(0.75), 0.9)
        // Three columns of dashes sit at minX + 5, + 12 and + 19. The key k * 20 + i stays
        // distinct while fewer than 20 dashes fit in a column.
        repeat(3) { k ->
            var y = doorRect.minY + 7
            var i = 0
            while (y < doorRect.maxY - 8) {
                // Each dash is 3 + 4 × rd long and is followed by a 2.6 gap. With rd = 0 the step
                // is 5.6, so nine dashes fit in the 47 px from minY + 7 to maxY - 8.
                val dash = 3 + 4 * rd(k * 20 + i, 250)
                // The dash's lower end moves sideways by rd - 0.5, so dashes with different keys
                // slant differently.
                p.brush(ctx, listOf(pt(doorRect.minX + 5 + k * 7.0, y), pt(doorRect.minX + 5 + k * 7.0 + (rd(k * 20 + i, 251) - 0.5), y + dash)), 1.3, 0.8, ink.c(0.55))
                y += dash + 2.6
                i++
            }
        }
        // The bottom rod mirrors the top one at maxY - 1.
        ctx.fill(rect(doorRect.minX - 2, doorRect.maxY - 1, doorRect.width + 4, 3), InkRGB("6B4A32").c(0.95))
        // The small red mark hangs below the bottom rod, centred at x 290.
        ctx.fill(rect(290.0 - 2, doorRect.maxY + 2, 4, 6), InkRGB("C2452F").c(0.9))
        tuft(ctx, pt(w - 24, h * 0.99), 8.0, InkRGB("7C9A74"))
    }

    /**
     * Draws a line with a fixed 0.7 width, a dark brown colour and 0.8 alpha; it is used for the
     * two cords in heroEave.
     */
    private fun line2(ctx: InkContext, a: InkPoint, b: InkPoint) =
        line(ctx, a, b, 0.7, 0.7, InkRGB("3A2A22"), 0.8)

    /**
     * Paints a wall with a lit window. Inside the clipped window are a green strip, a table and a
     * pot with a lid. Outside it are three wisps above the pot, two hinged side panels, a frame, a
     * sill, and a branch with blossoms.
     */
    fun heroChamber(ctx: InkContext, w: Double, h: Double) {
        // The wall starts at x 206 and reaches w + 8 and h + 4, covering the canvas from the top
        // edge down.
        val chamber = InkRect(206.0, 0.0, w - 206.0 + 8, h + 4.0)
        wall(ctx, chamber, 6)
        // The roof corner starts 22 px left of the wall, at 0.12h, with an extra argument of 12.
        roofCorner(ctx, 206.0 - 22, h * 0.12, w, 12)

        // The window is fixed at x 236 and 96 wide, and runs from 0.28h to 0.82h.
        val windowFrame = InkRect(236.0, h * 0.28, 96.0, h * 0.54)
        val frame = windowFrame.path()
        fillV(ctx, frame, listOf(InkRGB("8A6A58") to 1.0, InkRGB("F0C98A") to 1.0), windowFrame.minY, windowFrame.maxY)
        // Everything in this block is clipped to the window, so the glow and the furniture cannot
        // spill onto the wall.
        ctx.drawLayer {
            it.clip(windowFrame.path())
            soft(it, 10.0) { s ->
                s.fill(p.ellipse(pt(windowFrame.midX, windowFrame.maxY - 18), 46.0, 26.0), InkRGB("FFE9B0").c(0.7))
            }
            // The green strip is the window's leftmost 28 px, with both stops at alpha 0.8.
            fillV(it, rect(windowFrame.minX, windowFrame.minY, 28, windowFrame.height), listOf(InkRGB("8FA39A") to 0.8, InkRGB("A9B8AE") to 0.8), windowFrame.minY, windowFrame.maxY)
            // Each of the four lines runs 2 px further right at the bottom than at the top, spaced
            // 6 apart from minX + 4.
            for (i in 0 until 4) line(it, pt(windowFrame.minX + 4 + i * 6.0, windowFrame.minY), pt(windowFrame.minX + 6 + i * 6.0, windowFrame.maxY), 0.8, 0.5, InkRGB("5E7468"), 0.35)
            // The table top is 46 wide from minX + 40 at maxY - 20. The legs at minX + 44 and minX
            // + 80 are 17 tall and end at maxY.
            it.fill(rect(windowFrame.minX + 40, windowFrame.maxY - 20, 46, 3), InkRGB("5A3A26").c(0.98))
            it.fill(rect(windowFrame.minX + 44, windowFrame.maxY - 17, 2.4, 17), InkRGB("4A2E1E").c(0.95))
            it.fill(rect(windowFrame.minX + 80, windowFrame.maxY - 17, 2.4, 17), InkRGB("4A2E1E").c(0.95))
            // This point is the centre of the pot shape on the table. Its ellipse reaches down to
            // maxY - 20.8, just above the table top.
            val bar = pt(windowFrame.minX + 63, windowFrame.maxY - 28)
            it.fill(p.ellipse(bar, 10.0, 7.2), InkRGB("B07A4A").c(1.0))
            it.stroke(p.ellipse(bar, 10.0, 7.2), InkRGB("3A2418").c(0.6), 0.7)
            it.fill(rect(bar.x - 7, bar.y + 5, 2, 5), InkRGB("6B4A32").c(1.0))
            it.fill(rect(bar.x + 5, bar.y + 5, 2, 5), InkRGB("6B4A32").c(1.0))
            // The lid is centred 6.5 above the pot's centre, and the knob 8.6 above.
            it.fill(p.ellipse(pt(bar.x, bar.y - 6.5), 6.0, 2.8), InkRGB("8A5A3A").c(1.0))
            it.fill(p.circle(pt(bar.x, bar.y - 8.6), 1.8), InkRGB("6B4A32").c(1.0))
        }
        // The wisps are centred on the pot's x, starting 10 above the pot's centre.
        val cx = windowFrame.minX + 63
        val cy = windowFrame.maxY - 38
        // Each tilt shifts a wisp sideways. Its first point is moved only 0.4 × tilt, so the three
        // wisps start close together and spread apart as they rise 68 px in 14 px steps.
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
            // The white stroke is drawn first, then a grey copy shifted 0.8 px right, which lies
            // over its right edge.
            p.brush(ctx, pts, 0.5, 1.8, InkRGB("FFFFFF").c(0.55), 0.5)
            p.brush(ctx, pts.map { pt(it.x + 0.8, it.y) }, 0.3, 0.9, InkRGB("8A8A98").c(0.3))
        }
        // side is -1 for the left panel, anchored at minX, and 1 for the right, anchored at maxX,
        // so each panel opens outward.
        for ((side, anchorX) in listOf(-1.0 to windowFrame.minX, 1.0 to windowFrame.maxX)) {
            val outer = anchorX + side * 22.0
            // Each panel is a quad whose outer edge, 22 px away, extends 8 px above and below the
            // window, so it flares out.
            val rail = poly(listOf(pt(anchorX, windowFrame.minY), pt(outer, windowFrame.minY - 8), pt(outer, windowFrame.maxY + 8), pt(anchorX, windowFrame.maxY)))
            ctx.fill(rail, InkRGB("F0C98A").c(0.55))
            // Two dividers join the top and bottom edges at 1/3 and 2/3 of the way from the inner
            // edge to the outer edge.
            for (i in 1 until 3) {
                val t = i.toDouble() / 3
                line(ctx, lerp(pt(anchorX, windowFrame.minY), pt(outer, windowFrame.minY - 8), t), lerp(pt(anchorX, windowFrame.maxY), pt(outer, windowFrame.maxY + 8), t), 1.2, 1.2, InkRGB("5E3A28"), 0.85)
            }
            // Four cross lines join the inner edge to the outer edge at the same fraction of their
            // heights, t = 0.2 to 0.8.
            for (i in 1 until 5) {
                val t = i.toDouble() / 5
                line(ctx, lerp(pt(anchorX, windowFrame.minY), pt(anchorX, windowFrame.maxY), t), lerp(pt(outer, windowFrame.minY - 8), pt(outer, windowFrame.maxY + 8), t), 1.2, 1.2, InkRGB("5E3A28"), 0.85)
            }
            ctx.stroke(rail, InkRGB("46291D").c(0.92), 3.2, join = Paint.Join.ROUND)
        }
        // The window frame is stroked after both panels, so its edge lies over where the panels
        // meet the window.
        ctx.stroke(frame, InkRGB("46291D").c(0.9), 3.0)
        // The sill reaches 7 px past each side and starts 3 below the window's bottom.
        val sill = InkPath.roundedRect(windowFrame.minX - 7, windowFrame.maxY + 3, windowFrame.width + 14, 6.0, 1.5)
        ctx.fill(sill, InkRGB("D6CFBF").c(1.0))
        ctx.stroke(sill, ink.c(0.4), 0.7)

        // The branch starts 6 px left of the wall and below the canvas at 1.02h, with depth 2 and
        // seed 15. ends collects its tips.
        val ends = ArrayList<InkPoint>()
        // Start angle of about -0.62π.
        branch(ctx, pt(206.0 - 6, h * 1.02), -1.9477874452256718, h * 0.36, 2.2, 2, 15, InkRGB("4C3A36"), ends)
        // Even-indexed ends get the deeper pink and odd ones the paler pink, each moved 1 px right
        // of its end point.
        ends.forEachIndexed { i, pt -> InkPen.blossom(ctx, pt(pt.x + 1, pt.y), 3.4, if (i % 2 == 0) InkRGB("F2A6B6") else InkRGB("F8CBD2")) }
    }

}
