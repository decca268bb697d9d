/*
 * Builds and paints the foreground plant layer of a seasonal ink scene. drawFlora is the entry
 * point. When needsBranch is set it calls makeBranch once and hands the same BranchGeo to
 * drawBranch, drawBranchDecor and drawPerched, in that order, so decor and animals paint over the
 * bark. When hasGroundHero is set, drawGroundHero picks a near-ground plant from spec.flora, and
 * Lush goes on to drawLotus or drawBamboo. Random variation comes from rnd(index, k), where each
 * attribute uses its own constant k so attributes do not share an argument pair.
 */
package com.belnorel.app.feature.season.scene

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkRGB
import kotlin.math.cos
import kotlin.math.sin

// 枝条/花草/水生/鸟
// =====================================================================

private val PIf = kotlin.math.PI.toFloat()
/**
 * Both resolve to the Float overloads of kotlin.math, so angle math stays in Float without casts.
 */
private fun cosf(x: Float) = cos(x)
private fun sinf(x: Float) = sin(x)

/** 按 seed 选主干锚点，生成主干、两级细枝及梢点/栖息点。 */
internal fun SeasonInkPainter.makeBranch(): BranchGeo {
    val g = BranchGeo()
    // Vertical offset shared by every trunk anchor. For example, rnd 0.75 with h = 800 gives
    // (0.25) * 800 * 0.04 = +8.
    val rise = (rnd(1, 70) - 0.5f) * h * 0.04f
    val tall = hasTallGroundAnimal
    // Despite the X in their names, these clamp the y of twig ends to between h*0.2 and highX.
    // highX drops from 0.56h to 0.42h when a tall ground animal is present, which keeps twig ends
    // higher.
    val lowX = h * 0.2f; val highX = if (tall) h * 0.42f else h * 0.56f
    val anchors = listOf(
        listOf(1.06f to 0.255f, 0.91f to 0.30f, 0.77f to 0.335f, 0.63f to 0.385f, 0.52f to 0.440f),
        listOf(1.06f to 0.200f, 0.90f to 0.245f, 0.76f to 0.300f, 0.64f to 0.335f, 0.54f to 0.325f),
        listOf(1.06f to 0.320f, 0.92f to 0.315f, 0.78f to 0.345f, 0.66f to 0.400f, 0.55f to 0.475f),
    )[seed % 3]
    g.trunk = anchors.map { (fx, fy) ->
        var y = fy * h + rise
        // Squeezes the trunk upward for tall animals. With h = 1000 and y = 300: 150 + (300 − 200)
        // * 0.7 = 220.
        if (tall) y = h * 0.15f + (y - h * 0.20f) * 0.7f
        Offset(fx * w, y)
    }
    // at(t) turns a fraction into an index by truncation, clamped to the last point. With 65
    // points, t = 0.5 gives index 32, and t = 1.0 gives the final point.
    val trunkF = smoothPoints(g.trunk, 16)
    fun at(t: Float): Offset = trunkF[minOf((t * (trunkF.size - 1)).toInt(), trunkF.size - 1)]
    // The first entry in tips is the trunk end. Twig and sub-twig ends follow in creation order,
    // which the index-based decor and the berry take(6) rely on.
    g.tips.add(at(1.0f))
    // drawPerched destructures this as p0, p1, p2, so it must keep at least three entries. p2 is
    // the trunk midpoint even though it is listed last.
    g.perch = listOf(at(0.30f), at(0.66f), at(0.5f))
    for (i in 0 until 5) {
        val t = listOf(.20f, .34f, .50f, .66f, .82f)[i]
        val s = at(t)
        // Parity of hou + i alternates neighbouring twigs between up (−π/2, since y grows
        // downward) and down. hou decides which side the first twig takes.
        val side = if ((hou + i) % 2 == 0) -PIf / 2 else PIf / 2
        // Jitter of (rnd − 0.5) rad on the side angle, plus a fixed −0.35 rad bias.
        val a = side + (rnd(i, 71) - 0.5f) * 1.0f - 0.35f
        val len = w * (0.085f + rnd(i, 72) * 0.075f)
        // The control point sits at 0.55 of the length, rotated +0.3 rad, while the tip is rotated
        // −0.1 rad, so the three-point twig bows instead of running straight.
        val ctrl = Offset(s.x + cosf(a + 0.3f) * len * 0.55f, s.y + sinf(a + 0.3f) * len * 0.55f)
        val tip = Offset(s.x + cosf(a - 0.1f) * len, s.y + sinf(a - 0.1f) * len)
        // Only y is clamped, so a twig that would leave the allowed band is flattened vertically
        // while its x stays the same.
        val tipClamp = Offset(tip.x, minOf(maxOf(tip.y, lowX), highX))
        g.twigs.add(listOf(s, ctrl, tipClamp))
        // ctrl goes into mids and becomes both a decor node and the base of two sub-twigs. Each
        // branch therefore yields 16 tips (1 + 5 + 10) and 5 mids.
        g.mids.add(ctrl); g.tips.add(tipClamp)
        for (k in 0 until 2) {
            // The two sub-twigs split at about +0.75 and −0.7 rad from the parent angle. Index
            // i*3+k gives each (i, k) pair its own rnd argument.
            val sa = a + (if (k == 0) 0.75f else -0.7f) + (rnd(i * 3 + k, 73) - 0.5f) * 0.4f
            val l2 = len * (0.42f + rnd(i * 3 + k, 74) * 0.2f)
            val t2 = Offset(ctrl.x + cosf(sa) * l2, ctrl.y + sinf(sa) * l2)
            val t2c = Offset(t2.x, minOf(maxOf(t2.y, lowX), highX))
            // The midpoint is nudged by (+1, −1) so the three brush points are never exactly
            // collinear.
            g.twigs.add(listOf(ctrl, Offset((ctrl.x + t2c.x) / 2 + 1, (ctrl.y + t2c.y) / 2 - 1), t2c))
            g.tips.add(t2c)
        }
    }
    return g
}

internal fun SeasonInkPainter.drawFlora(ctx: InkCtx) {
    // Geometry is built once per call and shared, so perches and decor sit on the same twigs that
    // drawBranch paints.
    if (needsBranch) { val g = makeBranch(); drawBranch(ctx, g); drawBranchDecor(ctx, g); drawPerched(ctx, g) }
    if (hasGroundHero) drawGroundHero(ctx)
}

internal fun SeasonInkPainter.drawBranch(ctx: InkCtx, g: BranchGeo) {
    // Bark moves from ink toward brown by up to 35%, scaled by dayness.
    val bark = pal.ink.mix(InkRGB("6B4A32"), pal.dayness * 0.35)
    brush(ctx, g.trunk, 8.5f, 2.4f, bark.c(0.9), swell = 0.1f)
    // A thin paper-coloured line offset up and right of the trunk.
    brush(ctx, g.trunk.map { Offset(it.x + 0.6f, it.y - 1.4f) }, 1.4f, 0.5f, pal.paper.c(0.35))
    g.twigs.forEach { brush(ctx, it, 2.4f, 0.6f, bark.c(0.85)) }
    if (hasSnow) {
        // A snow cap drawn 3.4 px above the trunk line.
        brush(ctx, g.trunk.map { Offset(it.x, it.y - 3.4f) }, 3.4f, 1.2f, white(0.95), swell = 0.3f)
        // Only twigs whose end is above, or less than 4 px below, their start get snow. Steeply
        // drooping twigs stay bare.
        g.twigs.forEach { tw -> if (tw[2].y < tw[0].y + 4) brush(ctx, tw.map { Offset(it.x, it.y - 1.6f) }, 1.6f, 0.6f, white(0.9)) }
    }
}

internal fun SeasonInkPainter.drawBranchDecor(ctx: InkCtx, g: BranchGeo) {
    // nodes lists all 16 tips first and then the 5 mids, 21 in total, so in node-based decor the
    // indices 16–20 are the mids.
    val tips = g.tips; val nodes = g.tips + g.mids
    when (val d = branchDeco) {
        SeasonInkPainter.BranchDeco.Bare -> {}
        // Buds: one bud per node aimed upward with ±0.8 rad of jitter. Even indices also get a
        // second, smaller, lighter bud rotated +0.9 rad.
        SeasonInkPainter.BranchDeco.Buds -> nodes.forEachIndexed { i, p ->
            val ang = -PIf / 2 + (rnd(i, 80) - 0.5f) * 1.6f
            ctx.fill(leafPath(p, ang, 5f + rnd(i, 81) * 4f, 1.8f), pal.green.c(0.9))
            if (i % 2 == 0) ctx.fill(leafPath(p, ang + 0.9f, 4f, 1.4f), pal.green.mix(InkRGB("D8E6A8"), 0.3).c(0.85))
        }
        is SeasonInkPainter.BranchDeco.Blossom -> {
            // d.lilac switches the petal base colour between lilac and pink.
            val petal = if (d.lilac) InkRGB("D6C0E8") else InkRGB("F0B4C0")
            // 随机序号跨所有花点连续递增
            var i = 0
            // Three draws per node, 63 in total for 21 nodes. k 0 and 1 draw blossoms and k 2 a
            // dark centre dot, each scattered by up to 7 px in x and 6 px in y.
            nodes.forEach { p -> repeat(3) { k ->
                val dx = (rnd(i, 82) - 0.5f) * 14f; val dy = (rnd(i, 83) - 0.5f) * 12f; val rr = 3f + rnd(i, 84) * 1.6f
                if (k == 2) ctx.fill(circle(Offset(p.x+dx,p.y+dy), 1.7f), petal.mix(InkRGB("B0506A"), 0.5).c(0.95))
                else blossom(ctx, Offset(p.x+dx,p.y+dy), rr, petal)
                i++
            } }
        }
        SeasonInkPainter.BranchDeco.Leaves -> nodes.forEachIndexed { i, p -> repeat(3) { k ->
            val ang = k * 1.1f + rnd(i * 3 + k, 85) * 1.5f - 0.5f
            val leafCol = pal.green.mix(InkRGB("D9E8A8"), rnd(i * 3 + k, 86) * 0.35)
            leaf(ctx, p, ang, 11f + rnd(i * 3 + k, 87) * 7f, 3.6f, leafCol.c(0.88), vein = pal.green.mix(pal.ink, 0.4).c(0.45))
        } }
        SeasonInkPainter.BranchDeco.Yellow -> {
            // The colour cycles through four autumn tones by (i + k + hou) % 4, so hou rotates the
            // palette.
            val cols = listOf("E2B13E","D9822B","C4472F","E9C85A")
            nodes.forEachIndexed { i, p -> repeat(3) { k ->
                val ang = k * 1.2f + rnd(i * 3 + k, 88) * 1.4f - 0.4f
                leaf(ctx, p, ang, rnd(i * 3 + k, 89) * 6f + 10f, 4.2f, InkRGB(cols[(i + k + hou) % 4]).c(0.9), pal.ink.c(0.25))
            } }
        }
        SeasonInkPainter.BranchDeco.Fallen -> {
            val cols = listOf("D9A236", "C4672B", "B5452F")
            // Only even tip indices get a leaf, 8 of the 16 tips. Angle i * 0.9 spreads them, and
            // colour cycles by i % 3.
            tips.forEachIndexed { i, p -> if (i % 2 == 0) leaf(ctx, p, i * 0.9f, 11f, 4.2f, InkRGB(cols[i % 3]).c(0.88), pal.ink.c(0.25)) }
        }
        SeasonInkPainter.BranchDeco.Mulberry -> nodes.forEachIndexed { i, p ->
            val ang = rnd(i, 90) * 2.2f + 0.4f
            val len = 12f + rnd(i, 91) * 7f
            leaf(ctx, p, ang, len, len * 0.42f, pal.green.mix(InkRGB("E0EBB0"), 0.2).c(0.9), vein = pal.green.mix(pal.ink, 0.5).c(0.55))
            // A dark fruit for nodes with i % 4 == 1, which are indices 1, 5, 9, 13 and 17.
            if (i % 4 == 1) ctx.fill(circle(Offset(p.x + 2, p.y + 6), 2.2f), InkRGB("7B3550").c(0.9))
        }
        // Willow: each even tip hangs five strands spaced 4.4 px apart, from x − 10 to x + 7.6.
        SeasonInkPainter.BranchDeco.Willow -> tips.forEachIndexed { i, p ->
            if (i % 2 == 0) repeat(5) { k ->
                val bx = p.x + k * 4.4f - 10; val len = 20f + rnd(i * 9 + k, 92) * 28f
                // Horizontal drift at the strand end. The mid point takes 0.4 of it, so strands
                // curve as they fall.
                val sway = (rnd(i * 9 + k, 93) - 0.5f) * 8f
                brush(ctx, listOf(Offset(bx, p.y), Offset(bx + sway * 0.4f, p.y + len * 0.5f), Offset(bx + sway, p.y + len)), 1.2f, 0.3f, pal.green.c(0.72))
                // Even strands carry one small leaf at 0.65 of their length.
                if (k % 2 == 0) leaf(ctx, Offset(bx + sway * 0.5f, p.y + len * 0.65f), PIf / 2 + 0.5f, 7f, 1.8f, pal.green.mix(InkRGB("D8E8A8"), 0.25).c(0.85))
            }
        }
    }
    // Berries are drawn after any decor, on the first six tips: the trunk end, twig 0 with its two
    // sub-twigs, twig 1, and twig 1's first sub-twig.
    if (SeasonSceneSpec.Prop.Berries in spec.props) tips.take(6).forEach { p -> repeat(4) { k ->
        val q = Offset(p.x + k * 3.4f - 5, p.y + 2 + (if (k % 2 == 0) 0f else 3f))
        ctx.fill(circle(q, 2.4f), InkRGB("C93A35").c(0.95))
        // A small pale dot up-left on each berry.
        ctx.fill(circle(Offset(q.x-0.6f,q.y-0.7f), 0.7f), white(0.6))
    } }
}

/**
 * Maps a fauna to its colours and body proportions. Any fauna not listed, Sparrows included, gets
 * the brown default on the last branch.
 */
internal fun SeasonInkPainter.birdStyle(f: SeasonSceneSpec.Fauna): BirdStyle = when (f) {
    SeasonSceneSpec.Fauna.Oriole -> BirdStyle(InkRGB("EBB82E"), InkRGB("2B2926"), InkRGB("F3CD55"), InkRGB("2B2926"), tailLen = 0.75f, mask = true)
    SeasonSceneSpec.Fauna.Magpie -> BirdStyle(InkRGB("27262A"), InkRGB("3F6592"), InkRGB("F4F1EA"), InkRGB("23304A"), tailLen = 1.5f)
    SeasonSceneSpec.Fauna.Shrike -> BirdStyle(InkRGB("8F7C6B"), InkRGB("5B4C40"), InkRGB("EADFD0"), InkRGB("5B4C40"), tailLen = 1.0f, mask = true)
    SeasonSceneSpec.Fauna.Hoopoe -> BirdStyle(InkRGB("DBA36E"), InkRGB("2B2926"), InkRGB("EBCBA2"), InkRGB("2B2926"), tailLen = 0.8f, crest = true, beakLen = 0.5f)
    SeasonSceneSpec.Fauna.Doves -> BirdStyle(InkRGB("A8AEB8"), InkRGB("7F8794"), InkRGB("CBD0D8"), InkRGB("7F8794"), tailLen = 0.6f, bodyW = 1.12f, bodyH = 1.12f)
    SeasonSceneSpec.Fauna.Pheasant -> BirdStyle(InkRGB("B8613A"), InkRGB("8A4A2C"), InkRGB("5E7C66"), InkRGB("C79A4B"), InkRGB("D8C69A"), 2.3f, legs = 0.34f)
    SeasonSceneSpec.Fauna.Hens -> BirdStyle(InkRGB("F3EDE1"), InkRGB("DACFBC"), InkRGB("F8F4EC"), InkRGB("DACFBC"), tailLen = 0.55f, bodyW = 1.2f, bodyH = 1.18f, comb = true, legs = 0.30f)
    SeasonSceneSpec.Fauna.Quail -> BirdStyle(InkRGB("A68B66"), InkRGB("7B6249"), InkRGB("D8C6A4"), InkRGB("7B6249"), tailLen = 0.22f, bodyW = 1.1f, bodyH = 1.05f, legs = 0.16f)
    else -> BirdStyle(InkRGB("9D7B57"), InkRGB("6B4E36"), InkRGB("E3D6C0"), InkRGB("6B4E36"), tailLen = 0.7f)
}

/** 画一只鸟。feet=落脚点，faceLeft=朝左。 */
internal fun SeasonInkPainter.drawBird(ctx: InkCtx, feet: Offset, s: Float, st: BirdStyle, faceLeft: Boolean = true) {
    // Captured so the finally block restores them together with the canvas, whatever the body does
    // to ctx or however it exits.
    val blurSigma = ctx.blurSigma
    val blend = ctx.blend
    ctx.canvas.save()
    try {
        // All later coordinates are relative to the feet. Negative y is above them.
        ctx.translate(feet.x, feet.y)
        // Mirroring x turns the left-facing drawing to face right.
        if (!faceLeft) ctx.scale(-1f, 1f)
        // The body centre sits (legs + 0.5) * s above the feet. For Hens with s = 40: −(0.30 +
        // 0.5) * 40 = −32.
        val ink = pal.ink; val legLen = st.legs; val bodyY = -(legLen + 0.5f) * s
        val bR = 0.62f * s; val bW = bR * st.bodyW; val bH = 0.4f * s * st.bodyH
        val body = Offset(0f, bodyY)
        // The tail is painted first, toward +x (behind a left-facing bird), so the body covers its
        // root. tailLen sets its reach.
        brush(ctx, listOf(Offset(s*0.42f,bodyY+s*0.05f),Offset((st.tailLen*0.5f+0.42f)*s,bodyY+s*0.18f),Offset((st.tailLen+0.42f)*s,bodyY+s*0.34f)), s*0.30f, s*0.12f, st.tail.c(0.95))
        // Two legs run from 0.30 s below the body centre down to the feet. Stroke width never goes
        // below 0.8.
        listOf(-0.08f, 0.12f).forEach { lx -> ctx.stroke(androidx.compose.ui.graphics.Path().apply { moveTo(s*lx,bodyY+s*0.30f); lineTo(s*lx,0f) }, ink.c(0.75), kotlin.math.max(0.8f,s*0.04f)) }
        ctx.fill(ellipse(body, bW, bH, -0.18f), st.body.c(0.98))
        ctx.fill(ellipse(Offset(-0.16f*s,bodyY+0.14f*s*st.bodyH), st.bodyW*(0.36f*s), s*0.2f*st.bodyH, -0.1f), st.belly.c(0.9))
        ctx.fill(leafPath(Offset(-0.18f*s,bodyY-s*0.10f), 0.22f, 0.86f*s*st.bodyW, s*0.30f), st.wing.c(0.95))
        // The head sits front-left and scales with bodyW and bodyH, so wider birds place the head
        // further forward.
        val head = Offset(-0.52f*s*st.bodyW, bodyY-s*0.30f*st.bodyH); val hr = 0.26f*s
        ctx.fill(circle(head, hr), st.body.c(1.0))
        // The beak points left, lengthened by beakLen. Crested birds get it lowered by 0.08 s.
        val beakTip = Offset(head.x - (st.beakLen + 0.22f)*s, head.y + s*0.04f + if (st.crest) s*0.08f else 0f)
        ctx.fill(androidx.compose.ui.graphics.Path().apply {
            moveTo(head.x-s*0.22f, head.y-s*0.05f); lineTo(beakTip.x, beakTip.y); lineTo(head.x-s*0.2f, head.y+s*0.09f); close()
        }, st.beak.c(1.0))
        if (st.mask) brush(ctx, listOf(Offset(head.x-s*0.2f,head.y-s*0.02f),Offset(head.x-s*0.02f,head.y-s*0.02f),Offset(head.x+s*0.16f,head.y+s*0.04f)), s*0.1f, s*0.07f, InkRGB("23201E").c(0.95))
        // Five crest feathers fanned from −π/2 − 0.15 in 0.32 rad steps. Odd ones are mixed 85%
        // toward dark.
        if (st.crest) repeat(5) { i -> val a = -PIf/2 - 0.15f + i*0.32f
            brush(ctx, listOf(Offset(head.x+s*0.05f,head.y-s*0.18f), Offset(head.x+cosf(a)*0.30f*s,head.y-s*0.2f+sinf(a)*0.20f*s), Offset(head.x+cosf(a)*0.50f*s,head.y-s*0.2f+sinf(a)*0.45f*s)), s*0.1f, s*0.04f, InkRGB("D99A62").mix(InkRGB("2B2926"), if(i%2==0)0.0 else 0.85).c(0.95)) }
        if (st.comb) { repeat(3) { i -> ctx.fill(circle(Offset(head.x+(i-1)*0.10f*s, head.y-0.27f*s), 0.09f*s), InkRGB("D6423A").c(1.0)) }
            ctx.fill(circle(Offset(head.x-0.12f*s, head.y+0.28f*s), s*0.07f), InkRGB("D6423A").c(1.0)) }
        // Eye radius is never below 0.8, so small birds still show one.
        ctx.fill(circle(Offset(head.x-0.07f*s, head.y-s*0.04f), kotlin.math.max(0.8f,0.035f*s)), Color(0.1f,0.09f,0.08f))
        // Crested birds also get three pale wing bars, 0.16 s apart.
        if (st.crest) { repeat(3) { i -> brush(ctx, listOf(
            Offset((i*0.16f)*s, bodyY-s*0.08f), Offset((i*0.16f+0.04f)*s, bodyY+s*0.04f)), s*0.06f, s*0.06f, InkRGB("F4EEDF").c(0.95)) } }
    } finally {
        ctx.canvas.restore()
        ctx.blurSigma = blurSigma
        ctx.blend = blend
    }
}

/** 在枝上栖息点画鸟、蝉与鸟巢。 */
internal fun SeasonInkPainter.drawPerched(ctx: InkCtx, g: BranchGeo) {
    // Base bird scale. Each species multiplies it.
    val sc = h * 0.105f
    // Destructuring needs at least three perches. makeBranch supplies exactly three.
    val (p0, p1, p2) = g.perch
    spec.fauna.forEach { f -> when (f) {
        // The oriole pair shares p0 and p1. The second is 0.88 scale and faces right.
        SeasonSceneSpec.Fauna.Oriole -> { drawBird(ctx, Offset(p0.x,p0.y-3f), sc, birdStyle(f)); drawBird(ctx, Offset(p1.x,p1.y-3f), sc*0.88f, birdStyle(f), false) }
        SeasonSceneSpec.Fauna.Magpie -> drawBird(ctx, Offset(p2.x,p2.y-3f), sc*1.05f, birdStyle(f))
        SeasonSceneSpec.Fauna.Shrike, SeasonSceneSpec.Fauna.Hoopoe -> drawBird(ctx, Offset(p0.x,p0.y-3f), sc*1.05f, birdStyle(f))
        SeasonSceneSpec.Fauna.Doves -> { drawBird(ctx, Offset(p0.x,p0.y-3f), sc*1.05f, birdStyle(f)); drawBird(ctx, Offset(p1.x+4,p1.y-3f), sc*0.95f, birdStyle(f), false) }
        // Sparrows sit on all three perches at 0.62 scale, each shifted i * 2 px. Only the middle
        // one (i = 1) faces right.
        SeasonSceneSpec.Fauna.Sparrows -> listOf(p0,p1,p2).forEachIndexed { i,p -> drawBird(ctx, Offset(p.x+i*2f,p.y-2.5f), sc*0.62f, birdStyle(f), i!=1) }
        SeasonSceneSpec.Fauna.Cicadas -> { drawCicada(ctx, Offset(p0.x+6,p0.y-3f), sc*0.5f) }
        // Two smaller cicadas, unlike the single larger one for Cicadas.
        SeasonSceneSpec.Fauna.CicadasSmall -> { drawCicada(ctx, Offset(p0.x+6,p0.y-3f), sc*0.36f); drawCicada(ctx, Offset(p1.x,p1.y-3f), sc*0.30f) }
        else -> {}
    } }
    // The nest sits at p1, so it overlaps an oriole or dove drawn there.
    if (SeasonSceneSpec.Prop.Nest in spec.props) {
        val nest = Offset(p1.x, p1.y-5f)
        // Sixteen short strokes centred around an ellipse of 9 by 6 px. Their angles step 0.41 rad
        // plus rnd.
        repeat(16) { i -> val a = i*0.41f + rnd(i,94)
            val x1 = nest.x+cosf(a)*9f; val y1 = nest.y+sinf(a)*6f
            // Each stroke is 12 px wide in x. Its end y is jittered by (rnd − 0.5) * 4.
            ctx.stroke(androidx.compose.ui.graphics.Path().apply { moveTo(x1-6f,y1-2f); lineTo(x1+6f,y1+(rnd(i,95)-0.5f)*2f*2f) }, pal.ink.mix(InkRGB("7A5B3A"),0.4).c(0.9), 1.2f) }
        // A translucent dark bowl is filled over the straw strokes.
        ctx.fill(ellipse(nest, 8f, 4.5f), pal.ink.c(0.35))
    }
}

/** 蝉：半透明羽翼 + 深色身 + 黄眼。 */
internal fun SeasonInkPainter.drawCicada(ctx: InkCtx, p: Offset, s: Float) {
    // The wing anchor is shifted up and back from p, so the wings overlap the body's rear.
    val q = Offset(p.x-s*0.1f, p.y-s*0.2f)
    // Two translucent wing layers at 0.25 and 0.55 rad. Only the first gets an outline.
    ctx.fill(leafPath(q, 0.25f, s*1.5f, s*0.46f), InkRGB("F4F1E6").c(0.7))
    ctx.stroke(leafPath(q, 0.25f, s*1.5f, s*0.46f), pal.ink.c(0.35), 0.5f)
    ctx.fill(leafPath(q, 0.55f, s*1.3f, s*0.4f), InkRGB("F4F1E6").c(0.6))
    ctx.fill(ellipse(Offset(p.x, p.y-s*0.25f), s*0.62f, s*0.3f, 0.1f), InkRGB("2E3A33").c(0.96))
    ctx.fill(circle(Offset(p.x-s*0.62f,p.y-s*0.28f), s*0.26f), InkRGB("2E3A33").c(1.0))
    ctx.fill(circle(Offset(p.x-s*0.7f,p.y-s*0.34f), kotlin.math.max(0.7f,0.07f*s)), InkRGB("D9A236").c(1.0))
}

internal fun SeasonInkPainter.stalk(ctx: InkCtx, base: Offset, top: Offset, bend: Float, w0: Float, w1: Float, color: Color) {
    // The middle point is the base–top midpoint shifted horizontally by bend. A positive bend bows
    // the stalk right.
    val mid = Offset((base.x+top.x)/2+bend, (base.y+top.y)/2)
    brush(ctx, listOf(base, mid, top), w0, w1, color)
}

// ===== 主角底纹 / 近景主植物 =====

internal fun SeasonInkPainter.drawGroundHero(ctx: InkCtx) {
    // The Wall prop pins the plant group at 0.93 w. Otherwise it sits at 0.74 w plus up to rnd *
    // 0.07 w.
    val cx = if (SeasonSceneSpec.Prop.Wall in spec.props) w*0.93f else w*(0.74f+rnd(3,100)*0.07f)
    when (spec.flora) {
    SeasonSceneSpec.Flora.Grass, SeasonSceneSpec.Flora.Yellowing,
    SeasonSceneSpec.Flora.FrostGround, SeasonSceneSpec.Flora.DryPatches -> {
        val tints = spec.flora == SeasonSceneSpec.Flora.Yellowing
        val frost = spec.flora == SeasonSceneSpec.Flora.FrostGround
        val dry = spec.flora == SeasonSceneSpec.Flora.DryPatches
        // Dry patches use 14 blades instead of 30, and at 0.7 of the height.
        repeat(if (dry) 14 else 30) { i -> val x = cx+(rnd(i,101)-0.5f)*w*0.42f
            val by = bankY(x)+2f; val tallF = h*(0.10f+rnd(i,102)*0.17f)*(if(dry)0.7f else 1f)
            // Centring at 0.55 instead of 0.5 biases lean to the left.
            val lean = (rnd(i,103)-0.55f)*tallF*0.7f
            // Colour rules apply in order: Yellowing tints, Frost replaces, and Dry replaces
            // everything with one flat colour.
            var col = pal.green.mix(InkRGB("D8E6A8"), rnd(i,104)*0.3)
            if (tints) col = col.mix(InkRGB("D8B850"),0.4)
            if (frost) col = InkRGB("A9B3A0").mix(InkRGB("F4F7FA"), rnd(i,105)*0.4)
            if (dry) col = InkRGB("C9B27A")
            // Bases sit 2 px below bankY so blades start inside the bank.
            brush(ctx, listOf(Offset(x,by),Offset(x+lean*0.4f,by-tallF*0.55f),Offset(x+lean,by-tallF)), 2f, 0.2f, col.c(0.9))
            if (frost) ctx.fill(circle(Offset(x+lean,by-tallF),1.3f), white(0.95)) }
        // Only plain Grass gets seven small flower dots, alternating cream and pink by i parity.
        if (spec.flora == SeasonSceneSpec.Flora.Grass) repeat(7) { i -> val x = cx+(rnd(i,106)-0.5f)*w*0.34f
            ctx.fill(circle(Offset(x, bankY(x)-6f-rnd(i,107)*h*0.08f), 1.7f), InkRGB(if(i%2==0)"F6F0DC" else "F2C0C8").c(0.95)) }
        // Dry cracks sit at fixed x positions (0.6 w to 0.92 w in 0.08 w steps), independent of
        // cx.
        if (dry) repeat(5) { i -> val x=w*0.6f+i*w*0.08f
            ctx.stroke(androidx.compose.ui.graphics.Path().apply { moveTo(x,bankY(x)+6); lineTo(x+8,bankY(x)+9); lineTo(x+13,bankY(x)+7) }, InkRGB("8A6F4A").c(0.55), 0.8f) }
    }
    SeasonSceneSpec.Flora.Wheat, SeasonSceneSpec.Flora.Rice -> {
        val rice = spec.flora == SeasonSceneSpec.Flora.Rice
        val colInk = InkRGB(if(rice)"C9A445" else "D6AC4E")
        repeat(30) { i -> val x = cx+(rnd(i,111)-0.5f)*w*0.44f
            val by=bankY(x)+3f; val len = h*(0.15f+rnd(i,112)*0.14f)
            // Rice leans more than wheat (factor 0.9 against 0.4).
            val lean = (rnd(i,113)-0.5f)*len*(if(rice)0.9f else 0.4f)
            val col = colInk.mix(pal.green,0.35)
            val head = Offset(x+lean,by-len)
            stalk(ctx, Offset(x,by), head, lean*0.3f, 1.5f, 0.6f, col.c(0.9))
            // Five points droop forward from the head as a goes 0 to 1.7 rad. At a = 1.7 the point
            // lies about 10.9 px left and 8.2 px below the head (10.2 − 2).
            if (rice) { val heads = (0 until 5).map { t -> val a = t/4f*1.7f; Offset(head.x-sinf(a)*11f, head.y+(1-cosf(a))*9f-2f) }
                brush(ctx, heads, 1.2f,0.6f, colInk.c(0.95))
                // Grains hang from points 1–4 only, so the first point stays bare.
                heads.forEachIndexed { ti, p -> if (ti>0) ctx.fill(ellipse(Offset(p.x,p.y+2),1.6f,2.6f,0.5f), colInk.c(0.95)) }
            } else {
                (0 until 5).forEach { k -> ctx.fill(ellipse(Offset(head.x+(if(k%2==0)-1.2f else 1.2f),head.y-k*3.2f),1.6f,2.9f,if(k%2==0)-0.5f else 0.5f), colInk.c(0.95)) }
                // An awn line from 14 to 22 px above the head.
                brush(ctx, listOf(Offset(head.x,head.y-14),Offset(head.x+0.5f,head.y-22)), 0.5f,0.2f, colInk.mix(pal.ink,0.3).c(0.8))
            }
        }
    }
    SeasonSceneSpec.Flora.Chrysanthemum -> {
        // Three chrysanthemums 24 px apart. The middle one is 12 px taller.
        repeat(3) { i -> val x = cx+(i-1)*24f; val by=bankY(x)+2f; val len=h*(0.20f+rnd(i,114)*0.08f)+(if(i==1)12 else 0)
            val head = Offset(x+(rnd(i,115)-0.5f)*10f, by-len)
            stalk(ctx, Offset(x,by), head, (rnd(i,116)-0.5f)*12f, 2f,1f, pal.green.c(0.95))
            // Three leaves climb the stalk at 22%, 42% and 62% of its length, alternating sides.
            repeat(3) { k -> val hy=by-len*(0.22f+k*0.20f)
                leaf(ctx, Offset(x,hy), -PIf/2+(if(k%2==0)-0.9f else 0.9f), 14f, 5.5f, pal.green.mix(pal.ink,0.1).c(0.92), pal.ink.c(0.25)) }
            // The third flower is cream and the others yellow.
            val petal = if (i==2) InkRGB("F5EFD8") else InkRGB("E8BA38")
            // Two rings of 20 petals. The inner ring is rotated 0.15 rad, shorter (6 against 9.5)
            // and mixed 25% toward the centre colour.
            repeat(2) { layer -> repeat(20) { i2 -> val prot = (i2/20f)*2f*PIf + layer*0.15f
                val rr = if (layer==0) 9.5f else 6f
                val a = Offset(head.x+cosf(prot)*2f, head.y+sinf(prot)*1.8f)
                val b = Offset(head.x+cosf(prot)*rr, head.y+sinf(prot)*rr*0.82f)
                brush(ctx, listOf(a,b), 1.2f,2.4f, petal.mix(InkRGB("B5791E"),if(layer==1)0.25 else 0.0).c(0.96)) } }
            ctx.fill(circle(head,2.4f), InkRGB("B5791E").c(0.95))
        }
    }
    // Lotus ignores cx and uses fixed positions. Bamboo is centred on cx.
    SeasonSceneSpec.Flora.Lush -> if (lushKind == SeasonInkPainter.LushKind.Lotus) drawLotus(ctx) else drawBamboo(ctx, cx)
    SeasonSceneSpec.Flora.Herbs -> {
        // Six herbs spaced 11 px apart, at offsets −27.5 to +27.5 from cx.
        repeat(6) { i -> val x=cx+(i-2.5f)*11f; val by=bankY(x)+2f
            val len=h*(0.14f+rnd(i,108)*0.10f); val head=Offset(x+(rnd(i,109)-0.5f)*16f, by-len)
            stalk(ctx, Offset(x,by), head, (rnd(i,110)-0.5f)*10f,2f,0.8f, pal.green.c(0.9))
            repeat(3) { k -> leaf(ctx, Offset(x,by-len*(0.2f+k*0.22f)), -PIf/2+(if(k%2==0)-1f else 1f), 14f, 4.2f, pal.green.mix(InkRGB("DDEBB0"),0.2).c(0.9), pal.ink.c(0.22)) }
            // Five yellow dots 1.26 rad apart, close to one full turn (6.3 rad).
            repeat(5) { k -> val a = k*1.26f; ctx.fill(circle(Offset(head.x+cosf(a)*3.4f, head.y+sinf(a)*2.6f), 1.9f), InkRGB("F0D45A").c(0.96)) }
        }
    }
    SeasonSceneSpec.Flora.Vine -> {
        val by = bankY(cx)
        // A straight woody guide from the bank to h*0.28. The leafy stem waves around it.
        val stem = androidx.compose.ui.graphics.Path().apply { moveTo(cx,by); lineTo(cx+4,h*0.28f) }
        ctx.stroke(stem, pal.ink.mix(InkRGB("7A5B3A"),0.5).c(0.7), 1.3f)
        // Fourteen points from bank to top. x follows 4t plus a sine of amplitude 11 px.
        val pts = (0..13).map { i -> val t = i/13f; val y = by-(by-h*0.28f)*t; Offset(cx+4f*t+sinf(t*9)*11f, y) }
        brush(ctx, pts, 1.6f,0.8f, pal.green.c(0.95))
        // Odd points carry leaves: i % 4 == 1 points right (−0.2 rad), the others left (π + 0.2).
        pts.forEachIndexed { i, p -> if (i%2==1) leaf(ctx, p, if(i%4==1)-0.2f else PIf+0.2f, 15f,7f, pal.green.mix(InkRGB("D8E6A8"),0.15).c(0.92), pal.ink.c(0.25)) }
        // Two fruits hang below points 4 and 8.
        repeat(2) { k -> val p = pts[4+k*4]; ctx.fill(ellipse(Offset(p.x+4,p.y+8), 3.2f,4.8f), InkRGB("D9622E").c(0.95)) }
    }
    SeasonSceneSpec.Flora.Reeds -> {
        repeat(11) { i -> val x=cx+(rnd(i,117)-0.5f)*w*0.34f; val by=bankY(x)+3f
            // Lean is always negative, so every reed bends left by 18% plus up to rnd * 20% of its
            // length.
            val len=h*(0.25f+rnd(i,118)*0.20f); val lean=-len*(0.18f+rnd(i,119)*0.2f)
            val head=Offset(x+lean, by-len)
            stalk(ctx, Offset(x,by), head, lean*0.2f, 2f,1f, InkRGB("A39B6B").c(0.92))
            // The plume is an ellipse above the head with a paler inner highlight.
            ctx.fill(ellipse(Offset(head.x-2f, head.y-5f), 3.2f,10f,-0.35f), InkRGB("D9CFC0").c(0.9))
            ctx.fill(ellipse(Offset(head.x-2.8f, head.y-6f), 1.8f,7f,-0.35f), white(0.55))
            // Every even reed gets one long, thin leaf from a third of the way up.
            if (i%2==0) leaf(ctx, Offset(x+lean*0.3f, by-len*0.35f), -PIf/2+0.9f, len*0.55f, 2.8f, InkRGB("A8A878").c(0.85))
        }
    }
    SeasonSceneSpec.Flora.SnowSprout -> {
        val by = bankY(cx)+1f
        // Two leaves splay from one base, and a snow ellipse is drawn over their roots.
        leaf(ctx, Offset(cx,by), -PIf/2-0.5f, 13f,3.2f, InkRGB("7FB67E").c(0.98))
        leaf(ctx, Offset(cx+1,by), -PIf/2+0.4f, 11f,3f, InkRGB("8EC48A").c(0.98))
        ctx.fill(ellipse(Offset(cx,by+1f), 11f,3.2f), white(0.95))
    }
    else -> {}
    }
}

internal fun SeasonInkPainter.drawLotus(ctx: InkCtx) {
    // A local counter that shadows the seed read by makeBranch. It adds 0, 1 and 2 rad to the rib
    // angles of the three pads.
    var seed = 0
    // Each triple is (x factor, y factor, horizontal radius). The vertical radius is 0.36 of it.
    listOf(Triple(0.52f,0.575f,20f), Triple(0.70f,0.545f,26f), Triple(0.86f,0.585f,22f)).forEach { (fx,fy,rx) ->
        val c = Offset(w*fx, h*fy); val ry = rx*0.36f
        // stem
        brush(ctx, listOf(Offset(c.x+2,c.y+14),Offset(c.x,c.y+4),c), 1.4f,1.0f, pal.green.mix(pal.ink,0.2).c(0.8))
        // body + ribs
        ctx.fill(ellipse(c, rx, ry), pal.green.mix(InkRGB("D8E8B0"),0.15).c(0.92))
        ctx.fill(ellipse(Offset(c.x-rx*0.2f,c.y-ry*0.2f), rx*0.62f, ry*0.5f), InkRGB("E8F2C8").c(0.22))
        // Seven ribs per pad, 2π/7 apart, reaching 92% of the rim.
        repeat(7) { i -> val ra = (i/7f)*2f*PIf + seed
            ctx.stroke(androidx.compose.ui.graphics.Path().apply { moveTo(c.x,c.y); lineTo(c.x+cosf(ra)*rx*0.92f, c.y+sinf(ra)*ry*0.92f) }, pal.ink.c(0.2), 0.5f) }
        ctx.stroke(ellipse(c, rx, ry), pal.ink.c(0.28), 0.6f)
        seed++
    }
    // 花：水面上一枝
    val fc = Offset(w*0.62f, h*0.57f)
    val tip = Offset(w*0.64f, h*0.33f)
    stalk(ctx, fc, tip, -4f, 2.2f,1.4f, pal.green.mix(pal.ink,0.15).c(0.92))
    val petal = InkRGB("F0A6B6")
    // Seven petals fanned from −1.02 to +1.02 rad around straight up. Even ones are lightened.
    repeat(7) { i -> val ang = -PIf/2+(i-3)*0.34f
        ctx.fill(leafPath(tip, ang, 17f, 5.2f), petal.mix(InkRGB("FFF2F2"), if(i%2==0)0.25 else 0.0).c(0.94))
        ctx.stroke(leafPath(tip, ang, 17f, 5.2f), InkRGB("B04E68").c(0.3), 0.5f) }
    // A yellow seedpod dot 3 px above the tip.
    ctx.fill(circle(Offset(tip.x, tip.y-3f),2.2f), InkRGB("E8C65A").c(0.95))
}

internal fun SeasonInkPainter.drawBamboo(ctx: InkCtx, x0: Float) {
    // Three culms at −18, 0 and +17 px. The middle one (ci = 1) tops out lower, at 0.22 h against
    // 0.17 h.
    listOf(-18f, 0f, 17f).forEachIndexed { ci, off ->
        val x = x0+off; val by = bankY(x)+2f; val topY = h*(0.17f+ci%2*0.05f)
        // Tilt is −2.4, 0 and +2.4, so the outer culms lean apart.
        val tilt = (ci-1)*2.4f
        brush(ctx, listOf(Offset(x,by),Offset(x+tilt,(by+topY)/2),Offset(x+tilt*1.8f,topY)), 4.4f, 2.4f, pal.green.mix(pal.ink,0.12).c(0.95))
        // Five node bands at t = 1/6 … 5/6. Their x follows tilt * 1.8 * t², so they curve with
        // the culm.
        repeat(5) { k -> val t=(k+1)/6f; val ny = by-(by-topY)*t; val nx = x+tilt*1.8f*t*t
            ctx.fill(roundRectPath(nx-3.2f, ny-0.7f, 6.4f, 1.4f, 0.7f), pal.ink.c(0.4)) }
        // Four leaf clusters, at t = 0.82, 0.62, 0.42 and 0.22, raised by 4 px.
        repeat(4) { k -> val t = (1-(0.18f+k*0.20f)); val ly=by-(by-topY)*t-4f; val lx=x+tilt*1.8f*t*t
            // Leaves alternate left (0.85 π) and right (0.12 π). The last two turn +0.35 rad.
            // Index ci*20 + k*4 + i2 stays unique because k*4 + i2 < 20.
            repeat(4) { i2 -> val ang = PIf*(if(i2%2==0)0.85f else 0.12f)+(rnd(ci*20+k*4+i2,120)-0.5f)*0.5f+(if(i2>1)0.35f else 0f)
                ctx.fill(leafPath(Offset(lx,ly), ang, 21f+rnd(ci*20+k*4+i2,121)*9f, 2.7f), pal.green.mix(InkRGB("D9E8B0"),0.15).c(0.9)) } }
    }
}
