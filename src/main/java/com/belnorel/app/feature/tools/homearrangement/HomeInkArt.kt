/*
 * Draws a small ink-wash building library for the home-arrangement scene: houses of several kinds,
 * seasonal trees and a fenced empty plot, all painted onto an InkCtx. The constructor fixes the
 * scene size, the ground line, the house centre, the season and the night-lamp flag, and it builds
 * one InkPainter whose palette and brushes every method draws with. The public drawHouse, drawTree
 * and drawPlot compose private helpers (line, box, window, tiledRoof, lantern, smoke, scaffold,
 * groundShadow). A progress value from 0 to 1 stages construction: walls rise first, windows
 * appear after 0.6, roofs after 0.9, and construction overlays are drawn while progress is below
 * 1. Every helper that blurs saves c.blurSigma and restores it in a finally block, so later
 * drawing keeps the caller's blur.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.InkPainter
import com.belnorel.app.feature.today.scene.inkEllipsePath
import com.belnorel.app.feature.today.scene.inkLinear
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.feature.today.scene.inkRoundRectPath
import com.belnorel.app.ink.InkRGB
import kotlin.math.min

/** 家居布置：文人水墨建筑库 —— 留白、温润，但不撑满场景。 */
internal class HomeInkArt(
    private val width: Float,
    private val height: Float,
    private val groundY: Float,
    private val houseX: Float,
    termIndex: Int,
    phase: Double,
    private val season: Int,
    /** 夜里是否点灯。 */
    private val lampNight: Boolean,
) {
    /**
     * The painter supplies the palette plus the brush, ellipse, circle and fixed helpers used by
     * every drawing method; hou is always passed as 3 and the spec is a default SeasonSceneSpec.
     */
    private val painter = InkPainter(
        spec = SeasonSceneSpec(),
        termIndex = termIndex,
        hou = 3,
        w = width,
        h = height,
        phase = phase,
    )
    /**
     * The painter's palette is read once here. The colour getters below read its night, paper, ink
     * and mountain values each time they are accessed.
     */
    private val pal = painter.pal

    // 调色：暖灯金、朱砂，其余随昼夜从水墨灰系调出。
    private val warm get() = InkRGB("F6C777")
    private val cinnabar get() = InkRGB("C2453A")
    /**
     * These are getters, not stored values, so each read recomputes the colour from pal. With
     * pal.night at 1 the night blue gets a weight of 0.9 before a final 0.1 mix with paper.
     */
    private val wallLight get() =
        InkRGB("F6EEDC").mix(InkRGB("4F5A7A"), pal.night * 0.9).mix(pal.paper, 0.1)
    /**
     * Derived from wallLight, so the shaded side darkens at night together with the lit side.
     */
    private val wallShade get() = wallLight.mix(pal.mountain.mix(pal.ink, 0.3), 0.26)
    private val roofCol get() = InkRGB("6C6366").mix(InkRGB("1B2134"), pal.night * 0.75)
    private val woodCol get() = InkRGB("6E5A46").mix(InkRGB("2A2F40"), pal.night * 0.6)
    private val doorCol get() = InkRGB("5E4B3C").mix(InkRGB("1E2436"), pal.night * 0.6)
    private val glassCol get() = InkRGB("BFD0D6").mix(pal.skyMid, 0.25).mix(InkRGB("202840"), pal.night * 0.85)

    /**
     * Season 3 adds snow to the roofs and caps; drawTree also tests season 3 directly, and it uses
     * seasons 0 and 2 for blossoms and fruit.
     */
    private val snowy get() = season == 3

    private fun point(x: Float, y: Float): Offset = Offset(x, y)

    // ── 墨线与细部 ────────────────────────────────────────────

    private fun line(
        c: InkCtx,
        a: Offset,
        b: Offset,
        w: Float,
        alpha: Double,
        salt: Int = 0,
        color: InkRGB? = null,
    ) {
        // Each stroke is a three-point brush from a to b whose midpoint is pushed sideways along
        // the unit normal (-dy, dx)/len, which gives the line a slight hand-drawn bow.
        val dx = b.x - a.x
        val dy = b.y - a.y
        // The length is floored at 0.001, so a zero-length segment does not divide by zero when
        // the normal is computed.
        val len = kotlin.math.max(kotlin.math.hypot(dx, dy), 0.001f)
        // The bow grows by 0.02 per unit of length and is capped at 1.2. A 30-unit line gets 0.6 ×
        // (fixed − 0.5), and any line longer than 60 units gets 1.2 × (fixed − 0.5). The salt
        // picks a different value per stroke.
        val wobble = (painter.fixed(salt, 61) - 0.5f) * kotlin.math.min(1.2f, 0.02f * len)
        val mid = point((a.x + b.x) / 2f - dy / len * wobble, (a.y + b.y) / 2f + dx / len * wobble)
        // The brush gets 0.75w and 0.5w as its two width arguments. The colour defaults to
        // pal.ink, with alpha applied.
        painter.brush(c, listOf(a, mid, b), w * 0.75f, w * 0.5f, (color ?: pal.ink).c(alpha), swell = 0.3f)
    }

    /** 矩形的四条墨线（两端略出头）。 */
    private fun box(c: InkCtx, r: Rect, w: Float, alpha: Double, salt: Int = 0) {
        // The edges are traced top, right, bottom, then left. Each edge runs 0.6 past the corners
        // and uses salts salt to salt+3, so each edge bows independently.
        line(c, point(r.left - 0.6f, r.top), point(r.right + 0.6f, r.top), w, alpha, salt)
        line(c, point(r.right, r.top - 0.6f), point(r.right, r.bottom + 0.6f), w, alpha, salt + 1)
        line(c, point(r.right + 0.6f, r.bottom), point(r.left - 0.6f, r.bottom), w, alpha, salt + 2)
        line(c, point(r.left, r.bottom + 0.6f), point(r.left, r.top - 0.6f), w, alpha, salt + 3)
    }

    /**
     * Draws a blurred ellipse only 4 units tall under a building or tree. Its alpha is 0.24 plus
     * 0.1 × dayness.
     */
    private fun groundShadow(c: InkCtx, cx: Float, y: Float, rx: Float) {
        // Blur is set only for this fill and restored in finally, so an exception inside fill
        // cannot leave the context blurred.
        val oldSigma = c.blurSigma
        c.blurSigma = 3f
        try {
            c.fill(
                painter.ellipse(point(cx, y), rx, 4f),
                pal.ground.mix(InkRGB("1C2236"), pal.night * 0.2 + 0.6).c(pal.dayness * 0.1 + 0.24),
            )
        } finally {
            c.blurSigma = oldSigma
        }
    }

    /**
     * For a lit window, the blurred glow is drawn first and the glass fill then covers its centre.
     * A strong glow is wider and brighter: for a 10×8 window the radii are 15×9.6 at sigma 6 and
     * alpha 0.5, against 11×7.2 at sigma 4 and alpha 0.3 when not strong.
     */
    private fun window(c: InkCtx, r: Rect, lit: Boolean, strong: Boolean, salt: Int) {
        if (lit) {
            val oldSigma = c.blurSigma
            c.blurSigma = if (strong) 6f else 4f
            try {
                c.fill(
                    painter.ellipse(
                        point(r.center.x, r.center.y),
                        r.width * if (strong) 1.5f else 1.1f,
                        r.height * if (strong) 1.2f else 0.9f,
                    ),
                    warm.c(if (strong) 0.50 else 0.30),
                )
            } finally {
                c.blurSigma = oldSigma
            }
        }
        // The glass uses a vertical gradient, paler at the top. Lit glass runs from a light warm
        // tone down to warm; unlit glass runs from glassCol paled with paper down to plain
        // glassCol.
        val top = if (lit) warm.mix(InkRGB("FFF1CE"), 0.55) else glassCol.mix(pal.paper, 0.35)
        val bottom = if (lit) warm else glassCol
        c.fill(
            inkRoundRectPath(r, 1.2f),
            inkLinear(listOf(top.c(0.96), bottom.c(0.96)), point(r.center.x, r.top), point(r.center.x, r.bottom)),
        )
        // 窗格：竖一道、横一道
        line(c, point(r.center.x, r.top + 0.4f), point(r.center.x, r.bottom - 0.4f), 0.5f, 0.30, salt + 7)
        // The mullions use salts salt+7 and salt+8, outside the salt to salt+3 range that box uses
        // for the frame, so the bars do not bow in step with the frame edges.
        line(c, point(r.left + 0.4f, r.center.y), point(r.right - 0.4f, r.center.y), 0.5f, 0.26, salt + 8)
        // The frame is drawn last so its ink lines sit above the glass and the mullions.
        box(c, r, 0.7f, 0.55, salt)
    }

    /** 檐下灯笼：朱绳系、红纸身、下垂流苏，自带一晕暖光。 */
    private fun lantern(c: InkCtx, o: Offset, s: Float) {
        // 细绳直下檐边
        line(c, point(o.x, o.y - 4 * s), point(o.x, o.y - 1.5f * s), 0.6f, 0.6)
        // 灯身（5.2s × 6.4s 的扁圆）
        val body = rc(o.x - 2.6f * s, o.y - 1.5f * s, 5.2f * s, 6.4f * s)
        // 暖光晕
        val oldSigma = c.blurSigma
        // The glow circle has radius 6s and is centred 1.5s below the anchor. Its alpha rises from
        // 0.22 by up to 0.2 as pal.night grows.
        c.blurSigma = 3f
        try {
            c.fill(painter.circle(point(o.x, o.y + 1.5f * s), 6 * s), InkRGB("F08A3C").c(0.22 + pal.night * 0.2))
        } finally {
            c.blurSigma = oldSigma
        }
        // The body rectangle spans from o.y − 1.5s to o.y + 4.9s. With s = 1 the ellipse radii are
        // 2.6 by 3.2.
        val ell = inkEllipsePath(body.center.x, body.center.y, body.width / 2f, body.height / 2f)
        c.fill(ell, inkLinear(listOf(InkRGB("E4573A").c(0.95), cinnabar.c(0.95)), point(o.x, body.top), point(o.x, body.bottom)))
        c.stroke(ell, pal.ink.c(0.40), 0.5f)
        // 底部流苏
        line(c, point(o.x, body.bottom), point(o.x - 0.4f, body.bottom + 3.2f * s), 0.7f, 0.7, color = cinnabar)
    }

    /** 屋顶瓦片：瓦面、盖瓦纹、脊线、檐线与檐下投影；雪季覆雪。 */
    private fun tiledRoof(c: InkCtx, cx: Float, eaveY: Float, halfW: Float, topHalf: Float, rise: Float) {
        // The roof is a trapezoid: eave corners at cx ± halfW on eaveY, and ridge ends at cx ±
        // topHalf, raised by rise.
        val eaveL = point(cx - halfW, eaveY)
        val eaveR = point(cx + halfW, eaveY)
        val ridgeY = eaveY - rise
        val ridgeL = point(cx - topHalf, ridgeY)
        val ridgeR = point(cx + topHalf, ridgeY)

        // ── 瓦面：两檐角外挑，脊线平直，檐下微弧 ──
        val tile = Path().apply {
            // The outline starts 3 units outside and 3.5 above the left eave so the corners flare
            // upward. Each side curve bends through a control point 55% of the way toward the
            // ridge at 10% of rise, and the bottom edge sags to eaveY + 3 at the centre.
            moveTo(eaveL.x - 3f, eaveL.y - 3.5f)
            quadraticTo(eaveL.x + (ridgeL.x - eaveL.x) * 0.55f, eaveY - rise * 0.1f, ridgeL.x, ridgeL.y)
            lineTo(ridgeR.x, ridgeR.y)
            quadraticTo(eaveR.x + (ridgeR.x - eaveR.x) * 0.55f, eaveY - rise * 0.1f, eaveR.x + 3f, eaveR.y - 3.5f)
            quadraticTo(cx, eaveY + 3f, eaveL.x - 3f, eaveL.y - 3.5f)
            close()
        }
        // A vertical gradient runs from a paper-lightened roof colour at the ridge to full roofCol
        // just below the eave.
        c.fill(
            tile,
            inkLinear(
                listOf(roofCol.mix(pal.paper, 0.18).c(0.94), roofCol.c(0.96)),
                point(cx, ridgeY),
                point(cx, eaveY + 2f),
            ),
        )
        // 瓦隙：顺坡竖线密排（盖瓦纹），疏密在水墨笔里做
        for (i in 0..8) {
            // Nine seams (i = 0 to 8) interpolate between the ridge and the eave at the same
            // fraction t, so they fan out with the slope. At t = 0.5 the seam runs straight down
            // from the ridge centre.
            val t = i / 8f
            val top = point(ridgeL.x + (ridgeR.x - ridgeL.x) * t, ridgeL.y + 1f)
            val bot = point(eaveL.x + (eaveR.x - eaveL.x) * t, eaveY - 0.8f)
            painter.brush(
                c,
                listOf(top, point((top.x + bot.x) / 2f, (top.y + bot.y) / 2f), bot),
                0.4f, 0.6f, pal.paper.c(0.20),
            )
        }
        // 雪季：瓦面自脊向下覆一层渐淡的雪
        if (snowy) {
            // The snow fill is painted after the seams and before the outline, so it hides the
            // seams near the ridge. It fades to fully transparent at eaveY − 0.35 × rise, which is
            // 65% of the way down from the ridge.
            c.fill(
                tile,
                inkLinear(
                    listOf(Color.White.copy(alpha = 0.88f), Color.White.copy(alpha = 0f)),
                    point(cx, ridgeY),
                    point(cx, eaveY - 0.35f * rise),
                ),
            )
        }
        // 脊线：一道顺脊筒瓦，收一线浓墨
        c.stroke(tile, pal.ink.c(0.58), 0.8f, join = StrokeJoin.Round)
        // The ridge stroke extends 3 units past both ridge ends and lifts 1.2 at the middle. It is
        // drawn after the outline so the heavy ink sits on top.
        painter.brush(
            c,
            listOf(point(ridgeL.x - 3f, ridgeL.y), point(cx, ridgeL.y - 1.2f), point(ridgeR.x + 3f, ridgeR.y)),
            2.2f, 2.2f, pal.ink.c(0.78), swell = 0.25f,
        )
        // 瓦沿：檐下一道灰瓦簷
        line(c, point(eaveL.x - 1f, eaveY + 0.6f), point(eaveR.x + 1f, eaveY + 0.6f), 1.4f, 0.6, 5)
        // 瓦下投影
        c.fill(
            inkRectPath(eaveL.x + 3f, eaveY + 1f, halfW * 2f - 6f, 3.5f),
            inkLinear(listOf(pal.ink.c(0.16), pal.ink.c(0.0)), point(cx, eaveY + 1f), point(cx, eaveY + 4.5f)),
        )
    }

    /** 炊烟：几团渐大渐淡的薄墨，外加一缕淡墨笔。 */
    private fun smoke(c: InkCtx, o: Offset, s: Float) {
        // The smoke colour is ink thinned with paper; both the puffs and the wisp use it, at
        // different alphas.
        val col = pal.ink.mix(pal.paper, 0.45)
        val oldSigma = c.blurSigma
        c.blurSigma = 2.4f
        try {
            // Four puffs (i = 0 to 3) each rise 9s higher and shift 3 to the right, grow by 1.8s
            // and 1.4s in radius, and fade from alpha 0.30 to 0.12. For i = 3 the centre sits 34s
            // above o.
            for (i in 0 until 4) {
                val fi = i.toFloat()
                c.fill(
                    painter.ellipse(
                        point(o.x + 3 * fi + kotlin.math.sin(1.7f * fi) * 1.5f, o.y - 7 * s - fi * 9 * s),
                        (3f + 1.8f * fi) * s,
                        (2.6f + 1.4f * fi) * s,
                    ),
                    col.c(0.30 - i * 0.06),
                )
            }
        } finally {
            c.blurSigma = oldSigma
        }
        // 烟一缕淡墨竖笔，给散开的团子一个根
        painter.brush(
            c,
            listOf(o, point(o.x - 3f * s, o.y - 12f * s), point(o.x + 4f * s, o.y - 24f * s), point(o.x + 1f * s, o.y - 38f * s)),
            1.4f * s, 4.2f * s, col.c(0.16),
        )
    }

    // ── 房型 ────────────────────────────────────────────────────

    fun drawHouse(c: InkCtx, kind: HomeInkKind, progress: Float, floors: Int, mine: Int) {
        // Only the apartment uses floors and mine; the other kinds ignore them. Every kind sets
        // its base 2 units below groundY, and the courtyard shifts this by its lift.
        when (kind) {
            HomeInkKind.cottage -> drawCottage(c, progress, houseX, 1f, lit = true, base = groundY + 2f)
            HomeInkKind.townhouse -> {
                // The side houses sit 19% of the scene width either side. They are drawn before
                // the centre house, so the centre house, at 0.78 scale, overlaps them.
                val gap = width * 0.19f
                // 两侧副屋略矮、不点灯，主屋居中带灯
                drawCottage(c, progress, houseX - gap, 0.72f, lit = false, base = groundY + 2f)
                drawCottage(c, progress, houseX + gap, 0.72f, lit = false, base = groundY + 2f)
                drawCottage(c, progress, houseX, 0.78f, lit = true, base = groundY + 2f)
            }
            HomeInkKind.courtyard -> drawCourtyard(c, progress)
            HomeInkKind.apartment -> drawApartment(c, progress, floors, mine)
        }
    }

    /** 公寓：一栋随进度长高的灰白楼体，自己的层窗常亮。 */
    private fun drawApartment(c: InkCtx, progress: Float, floors: Int, mine: Int) {
        // The building is 24% of the scene width and centred on houseX.
        val w = width * 0.24f
        // 层高随层数压缩，总高不超过画面一半
        val fH = kotlin.math.min(height * 0.045f, (height * 0.50f / floors))
        val fullH = fH * floors
        // The visible height grows linearly with progress up to floors × fH.
        val h = fullH * progress
        val base = groundY + 2f
        val left = houseX - w / 2f
        val top = base - h
        // The seed comes from floors and mine, so the same pair gives the same lit pattern from
        // one draw to the next.
        val rnd = HomeSeededRandom((floors * 7 + mine).toLong())
        // 各层夜里是否随机亮灯
        val litRows = (0..floors).map { lampNight && rnd.next() < 0.35f }

        groundShadow(c, houseX - 4f, base + 2f, w * 0.62f)

        // 墙体、明暗
        val rect = rc(left, top, w, h)
        // A horizontal gradient runs from light on the left to shade on the right. A further strip
        // darkens the right 18% of the wall.
        c.fill(inkRectPath(rect), inkLinear(listOf(wallLight.c(), wallShade.c()), point(rect.left, 0f), point(rect.right, 0f)))
        c.fill(inkRectPath(rect.right - w * 0.18f, top, w * 0.18f, h), wallShade.mix(pal.mountain, 0.5).c(0.30))
        // 墙面几道自顶垂下的淡痕
        for (i in 0..4) {
            // Five faint streaks hang from the top. Their x position is limited to between 8% and
            // 78% of the width, and their length scales with the current height h.
            val x = left + w * (0.08f + painter.fixed(i, 71) * 0.7f)
            val len = h * (0.2f + painter.fixed(i, 72) * 0.5f)
            painter.brush(c, listOf(point(x, top + 1f), point(x + 0.4f, top + len * 0.5f), point(x, top + len)), 0.3f, 1f, pal.ink.c(0.06))
        }
        // 层线：细细几道分层
        for (i in 1 until floors) {
            val y = base - i * fH
            // A floor line is drawn only if it lies below the current top, so floors not yet built
            // get no line.
            if (y > top + 1f) {
                line(c, point(left + 1f, y), point(left + w - 1f, y), 0.5f, 0.12, i + 100)
            }
        }

        if (progress > 0.6f) {
            // 窗：每层 3 窗，自己的层常亮且更暖，其余层夜里随机点亮
            val ww = w * 0.16f
            val wh = fH * 0.46f
            val wgap = w * 0.08f
            // The row of three windows is 0.64w wide (3 × 0.16w + 2 × 0.08w). Its centre sits
            // 0.07w left of houseX.
            val wstart = houseX - w * 0.07f - (3 * ww + 2 * wgap) / 2f
            for (i in 1..floors) {
                // This skips a floor whose top would rise above the built height, with a 0.5
                // tolerance. With fH 36 and h 100, floors 1 and 2 are drawn and floor 3 (at 108)
                // is skipped.
                if (i * fH > h + 0.5f) continue // 未建到此层
                val y = base - i * fH
                // Here y is the top of floor i, so this centres the window vertically within the
                // floor band.
                val winTop = y + (fH - wh) / 2f
                val mineRow = i == mine
                // The mine floor is always lit and gets the strong glow. A mine value outside 1 to
                // floors marks no row.
                val lit = mineRow || litRows[i]
                repeat(3) { k ->
                    window(c, rc(wstart + k * (ww + wgap), winTop, ww, wh), lit = lit, strong = mineRow,
                        salt = i * 5 + k)
                }
                // 自己的层：窗顶一道朱砂笔
                if (mineRow) {
                    // The cinnabar mark spans the whole window row plus 2 units either side. Its
                    // middle point is higher than its ends, so it bows upward.
                    painter.brush(
                        c,
                        listOf(point(wstart - 2f, winTop - 2.6f), point(wstart + (3 * ww + 2 * wgap) / 2f, winTop - 3.1f), point(wstart + 3 * ww + 2 * wgap + 2f, winTop - 2.6f)),
                        1.4f, 1.8f, cinnabar.c(0.88), swell = 0.3f,
                    )
                }
            }
        }
        // 轮廓
        line(c, point(left, base), point(left, top), 1.1f, 0.62, 11)
        line(c, point(left + w, base), point(left + w, top), 1.1f, 0.62, 12)

        // The flat roof and the rooftop room appear only near completion. Before that, a single
        // ink line caps the current top.
        if (progress > 0.9f) {
            // 平屋顶 + 屋顶小间
            val roofTop = top - 4f
            val roof = rc(left - 3f, roofTop, w + 6f, 4f)
            c.fill(inkRectPath(roof), inkLinear(listOf(roofCol.mix(pal.paper, 0.15).c(), roofCol.c()), point(0f, roof.top), point(0f, roof.bottom)))
            box(c, roof, 0.8f, 0.6, 21)
            // The rooftop room is half a floor tall and 26% of the width, and starts 0.08w right
            // of houseX on the roof slab.
            val ch = rc(houseX + w * 0.08f, roofTop - fH * 0.5f, w * 0.26f, fH * 0.5f)
            c.fill(inkRectPath(ch), wallShade.c())
            box(c, ch, 0.8f, 0.55, 25)
            line(c, point(ch.left - 2f, ch.top), point(ch.right + 2f, ch.top), 1.4f, 0.7, 29)
            if (snowy) {
                c.fill(inkRectPath(roof.left, roof.top - 1.5f, roof.width, 2.2f), Color.White.copy(alpha = 0.9f))
            }
        } else {
            line(c, point(left - 0.5f, top), point(left + w + 0.5f, top), 1f, 0.55, 13)
        }

        // 门：落地，略偏左
        val dw = w * 0.14f
        // The door is 0.7 of a floor tall, stands on the base, and is centred 0.10w left of
        // houseX.
        val dh = fH * 0.7f
        val door = rc(houseX - w * 0.10f - dw / 2f, base - dh, dw, dh)
        c.fill(inkRoundRectPath(door, 1.5f), doorCol.c(0.95))
        box(c, door, 0.7f, 0.55, 31)
        line(c, point(door.left - 2f, door.top - 1f), point(door.right + 2f, door.top - 1f), 1.3f, 0.65, 35)

        // 施工：外包脚手架 —— 每层一段，层间斜撑
        if (progress < 1f) scaffold(c, left - 6f, left + w + 6f, base, top - 10f, fH)
    }

    /** 脚手架：两根竖杆 + 逐层横木与隔层斜撑。 */
    private fun scaffold(c: InkCtx, l: Float, r: Float, base: Float, topBound: Float, fH: Float) {
        // The scaffold colour is a wood brown that is mixed toward a paler tone as pal.night
        // rises.
        val bam = InkRGB("8A6A3C").mix(InkRGB("B79A6A"), pal.night * 0.6)
        var i = 0
        var y = base
        // One crossbar is drawn per floor step, from the base up while still below topBound. Every
        // even step adds a diagonal from the left end up one floor to the right end, but only if
        // that end stays below topBound. With base 500, topBound 400 and fH 36, bars fall at 500,
        // 464 and 428; the diagonal at 428 would reach 392 and is skipped.
        while (y > topBound) {
            line(c, point(l, y), point(r, y), 0.9f, 0.52, 200 + i, color = bam)
            if (i % 2 == 0) {
                val inner = y - fH
                if (inner > topBound) line(c, point(l, y), point(r, inner), 0.6f, 0.36, 230 + i, color = bam)
            }
            y -= fH
            i++
        }
        // 两侧竖杆：从地面立到顶端
        line(c, point(l, base), point(l, topBound), 1.1f, 0.55, 260, color = bam)
        line(c, point(r, base), point(r, topBound), 1.1f, 0.55, 261, color = bam)
    }

    /** 农舍：白墙、瓦顶、双窗一门；点灯的屋子夜里亮窗、挂灯笼。 */
    private fun drawCottage(c: InkCtx, progress: Float, x: Float, scale: Float, lit: Boolean, base: Float) {
        // Every dimension scales with scale, so the townhouse side houses at 0.72 shrink width,
        // wall and roof together.
        val w = width * 0.26f * scale          // 面宽
        val wallH = height * 0.16f * scale      // 墙高（屋身）
        val roofRise = height * 0.10f * scale   // 屋脊突起
        // The wall reaches full height at progress 0.9. For example, progress 0.45 gives half
        // height, and the min keeps it at full height after 0.9.
        val h = wallH * kotlin.math.min(progress / 0.9f, 1f)   // 墙先起，瓦后铺
        val left = x - w / 2f
        val top = base - h
        val night = lampNight

        groundShadow(c, x - 3f, base + 2f, w * 0.62f)

        // ── 墙面：素白染宣纸，右侧背光带 ──
        val wall = rc(left, top, w, h)
        c.fill(inkRectPath(wall), inkLinear(listOf(wallLight.c(), wallShade.c()), point(wall.left, 0f), point(wall.right, 0f)))
        // The right 14% of the wall gets a muted shade band. The damp band at the foot is clipped
        // to the current height h, so it never rises above the wall.
        c.fill(inkRectPath(wall.right - w * 0.14f, top, w * 0.14f, h), wallShade.mix(pal.mountain, 0.5).c(0.26))
        // 墙根地气灰阴
        c.fill(
            inkRectPath(left, base - min(h, wallH * 0.14f), w, min(h, wallH * 0.14f)),
            inkLinear(listOf(pal.ground.c(0.0), pal.ground.mix(pal.ink, 0.3).c(0.22)), point(0f, base - wallH * 0.14f), point(0f, base)),
        )
        // 轮廓
        line(c, point(left, base), point(left, top), 1.1f, 0.62, 41)
        line(c, point(left + w, base), point(left + w, top), 1.1f, 0.62, 42)
        line(c, point(left - 1f, base), point(left + w + 1f, base), 1.2f, 0.55, 43)

        // ── 双窗 + 居中门：点灯的屋子夜里亮窗 ──
        if (progress > 0.6f) {
            // The layout runs window, gap, door, gap, window, with the door as wide as a window.
            // startWin centres the total width of 3 × win + 2 × gap on x.
            val win = w * 0.16f
            val winH = wallH * 0.28f
            val doorH = wallH * 0.50f
            val gap = w * 0.18f
            val startWin = x - (win * 2 + win + 2 * gap) / 2f
            // Windows light up only when this house is marked lit and lampNight is set. Only the
            // left window gets the strong glow.
            val bothLit = lit && night
            // Positions use the full wallH rather than h, so the windows and door do not move
            // while the wall is still rising.
            val winTop = base - wallH * 0.2f - winH
            val seg1 = rc(startWin, winTop, win, winH)
            val doorX = startWin + win + gap
            val door = rc(doorX, base - 1f - doorH, win, doorH)
            val seg2 = rc(doorX + win + gap, winTop, win, winH)
            window(c, seg1, lit = bothLit, strong = bothLit, salt = 50)
            window(c, seg2, lit = bothLit, strong = false, salt = 54)
            // 门：门板与一对门环
            c.fill(inkRoundRectPath(door, 2f), doorCol.c(0.95))
            box(c, door, 0.7f, 0.55, 58)
            // The two door rings sit 1.4 units either side of the door centre.
            c.fill(painter.circle(point(door.center.x - 1.4f, door.center.y), 0.5f), warm.mix(pal.ink, 0.2).c(0.7))
            c.fill(painter.circle(point(door.center.x + 1.4f, door.center.y), 0.5f), warm.mix(pal.ink, 0.2).c(0.7))
        }

        // ── 屋顶 + 烟囱：墙体将成时才铺 ──
        if (progress > 0.9f) {
            // The eaves sit 1 unit below the wall top. The half-width (w + 14)/2 + 2 lets the
            // eaves overhang the wall by 9 units on each side.
            val eaveY = top + 1f
            tiledRoof(c, x, eaveY, (w + 14f) / 2f + 2f, w * 0.26f, roofRise)
            // 烟囱：屋脊右侧
            val ch = rc(x + w * 0.28f - 3f, eaveY - roofRise * 1.0f, 6f, eaveY - roofRise * 0.42f - (eaveY - roofRise * 1.0f))
            // The chimney is 6 wide and centred at x + 0.28w, just beyond the ridge end at 0.26w.
            // It runs from ridge height down to 0.42 × roofRise above the eave, so its height is
            // 0.58 × roofRise.
            c.fill(inkRectPath(ch), inkLinear(listOf(wallLight.mix(pal.mountain, 0.25).c(), wallShade.mix(pal.mountain, 0.3).c()), point(ch.left, 0f), point(ch.right, 0f)))
            box(c, ch, 0.7f, 0.58, 62)
            line(c, point(ch.left - 1.2f, ch.top), point(ch.right + 1.2f, ch.top), 1.4f, 0.72, 66)
            // 烟：雪季或夜里才冒
            if (snowy || night) smoke(c, point(x + w * 0.28f, eaveY - roofRise * 1.0f - 1f), scale)
            // 点灯的屋子檐下挂一盏灯笼
            if (lit) lantern(c, point(x + w * 0.40f, eaveY + 5f * scale), scale)
        }

        // ── 施工：虚线轮廓 + 木构件 ──
        if (progress < 1f) {
            // The construction frame always uses the full wallH + 4, so it outlines the finished
            // size while the wall grows inside it. Its two poles reach 4 units above the frame.
            val frame = rc(left - 4f, base - (wallH + 4f), w + 8f, wallH + 4f)
            c.stroke(dashedSegments(listOf(point(frame.left, frame.top), point(frame.right, frame.top), point(frame.right, frame.bottom), point(frame.left, frame.bottom)), true, 3f, 3f), InkRGB("8A6A3C").c(0.55), 0.8f)
            val bam = InkRGB("8A6A3C")
            line(c, point(frame.left, base), point(frame.left, frame.top - 4f), 1.1f, 0.5, 70, color = bam)
            line(c, point(frame.right, base), point(frame.right, frame.top - 4f), 1.1f, 0.5, 71, color = bam)
        }
    }

    /** 庭院：正房前起一道矮墙，意思做小院，不做大园。 */
    private fun drawCourtyard(c: InkCtx, progress: Float) {
        // The cottage base is raised by lift, while the yard wall's base is lowered by lift. This
        // puts the wall lower on screen, in front of the house.
        val lift = height * 0.03f
        drawCottage(c, progress, houseX + width * 0.02f, 0.80f, lit = true, base = groundY + 2f - lift)
        // Below progress 0.3 only the house is drawn.
        if (progress <= 0.3f) return
        val w = width * 0.44f
        val wallH = height * 0.07f
        val base = groundY + lift
        val left = houseX - w / 2f
        val top = base - wallH

        groundShadow(c, houseX - 3f, base + 2f, w * 0.52f)
        // 矮墙墙身
        val wall = rc(left, top, w, wallH)
        c.fill(inkRectPath(wall), inkLinear(listOf(wallLight.mix(InkRGB("D9CDB8"), 0.35).c(), wallShade.c()), point(wall.left, 0f), point(wall.right, 0f)))
        // 墙面几笔淡痕
        for (i in 0..6) {
            // Seven faint horizontal marks fall between 5% and 95% of the width and between 20%
            // and 80% of the wall height.
            val x = left + w * (0.05f + painter.fixed(i, 81) * 0.9f)
            val y = top + wallH * (0.2f + painter.fixed(i, 82) * 0.6f)
            painter.brush(c, listOf(point(x, y), point(x + 5f, y + 0.6f), point(x + 9f, y - 0.2f)), 0.3f, 0.3f, pal.ink.c(0.07), swell = 2f)
        }
        // 灰瓦压顶，竖向盖瓦
        val cap = rc(left - 3f, top - 3f, w + 6f, 3f)
        // The coping extends 3 units past each end of the wall.
        c.fill(inkRectPath(cap), roofCol.c(0.95))
        box(c, cap, 0.7f, 0.55, 91)
        // One tile seam is drawn every 6 units, and the count is truncated. A 176-wide wall gives
        // 29 seams.
        for (j in 0 until (w / 6f).toInt()) {
            val x = cap.left + 3f + j * 6f
            line(c, point(x, cap.top + 0.4f), point(x, cap.bottom - 0.2f), 0.4f, 0.28, 300 + j, color = pal.paper)
        }
        if (snowy) c.fill(inkRectPath(cap.left, cap.top - 1.6f, cap.width, 2.2f), Color.White.copy(alpha = 0.9f))
        // 轮廓 + 基线
        line(c, point(left, base), point(left, top), 1f, 0.58, 92)
        line(c, point(left + w, base), point(left + w, top), 1f, 0.58, 93)
        line(c, point(left - 1f, base), point(left + w + 1f, base), 1.1f, 0.52, 94)
        // 院门：门扇中缝一线，两枚朱砂门环，上覆小瓦顶
        val dw = w * 0.14f
        // The gate is 0.95 of the wall height and centred 0.18w left of houseX. The small tiled
        // roof drawn after it rests on the coping.
        val dh = wallH * 0.95f
        val dx = houseX - w * 0.18f
        val arch = rc(dx - dw / 2f, base - dh, dw, dh)
        c.fill(inkRoundRectPath(arch, 2f), doorCol.c(0.96))
        box(c, arch, 0.8f, 0.6, 95)
        line(c, point(dx, arch.top + 1f), point(dx, arch.bottom), 0.5f, 0.35, 99, color = pal.paper)
        // The door rings sit 0.2 of the gate width either side of the centre seam.
        c.fill(painter.circle(point(dx - dw * 0.2f, arch.center.y), 0.7f), cinnabar.c(0.9))
        c.fill(painter.circle(point(dx + dw * 0.2f, arch.center.y), 0.7f), cinnabar.c(0.9))
        // 门顶瓦
        tiledRoof(c, dx, top - 3f, dw * 1.15f + 4f, dw * 0.55f, wallH * 0.42f)
    }

    // ── 树 ──────────────────────────────────────────────────────

    /**
     * 一棵树：树冠依季节而变，冬季为覆雪枯枝。
     */
    fun drawTree(c: InkCtx, x: Float) {
        // The trunk and crown heights are fractions of the scene height. The crown centre sits 38%
        // of the crown height above the trunk top.
        val trunkH = height * 0.11f
        val crownH = height * 0.16f
        val base = groundY + 2f
        val crownCy = groundY - trunkH - crownH * 0.38f

        groundShadow(c, x + 6f, groundY + 3f, crownH * 0.46f)
        // ── 树干与根脚 ──
        painter.brush(c, listOf(point(x, base), point(x - 1.5f, base - trunkH * 0.5f), point(x + 0.8f, base - trunkH), point(x, base - trunkH - crownH * 0.1f)), 6f, 2.4f, woodCol.c(0.95), swell = 0.22f)
        painter.brush(c, listOf(point(x + 2.2f, base - 1f), point(x + 1.2f, base - trunkH * 0.5f), point(x + 2.6f, base - trunkH)), 1.6f, 0.6f, pal.ink.c(0.30))
        // These two short strokes spread out as root feet to the left and right.
        painter.brush(c, listOf(point(x - 2.4f, base - 0.5f), point(x - 5f, base + 1.2f)), 1.8f, 0.4f, woodCol.c(0.8))
        painter.brush(c, listOf(point(x + 2.6f, base - 0.5f), point(x + 6f, base + 1f)), 1.6f, 0.4f, woodCol.c(0.8))

        if (season == 3) {
            // 冬：不画叶，五根枯枝，枝梢与分杈各积一点雪
            for (i in 0 until 5) {
                // The five branches point straight up, with angles spaced 0.5 radians apart, so
                // the outermost lean 1.0 radian either side.
                val a = -kotlin.math.PI.toFloat() / 2f + (i - 2) * 0.5f
                val len = crownH * (0.52f + painter.fixed(i, 301) * 0.12f)
                val root = point(x + 0.5f, base - trunkH - crownH * 0.06f)
                // The midpoint uses the angle plus 0.12, so each branch bends slightly before
                // reaching its tip.
                val mid = point(root.x + kotlin.math.cos(a + 0.12f) * len * 0.5f, root.y + kotlin.math.sin(a + 0.12f) * len * 0.5f)
                val tip = point(root.x + kotlin.math.cos(a.toDouble()).toFloat() * len, root.y + kotlin.math.sin(a.toDouble()).toFloat() * len)
                painter.brush(c, listOf(root, mid, tip), 2.4f, 0.5f, woodCol.c(0.90))
                // Two twigs leave 1 unit either side of the branch midpoint, at ±0.65 radians from
                // the branch and 36% of its length. Each twig tip gets a snow dab.
                for (f in 0 until 2) {
                    val fork = point(mid.x + (if (f == 0) -1f else 1f), mid.y)
                    val fa = a + (if (f == 0) -0.65f else 0.65f)
                    val flen = len * 0.36f
                    val fm = point(fork.x + kotlin.math.cos(fa.toDouble()).toFloat() * flen, fork.y + kotlin.math.sin(fa.toDouble()).toFloat() * flen)
                    painter.brush(c, listOf(fork, point((fork.x + fm.x) / 2f, (fork.y + fm.y) / 2f - 0.5f), fm), 1.1f, 0.3f, woodCol.c(0.85))
                    c.fill(painter.ellipse(point(fm.x, fm.y - 0.8f), 2f, 1.1f), Color.White.copy(alpha = 0.92f))
                }
                c.fill(painter.ellipse(point(tip.x, tip.y - 0.8f), 2.4f, 1.3f), Color.White.copy(alpha = 0.94f))
            }
            return
        }

        // Autumn (season 2) mixes the green with gold at 0.45, spring (season 0) pales it with
        // paper at 0.12, and other seasons keep pal.green.
        val leaf = pal.green.mix(InkRGB("E0B466"), if (season == 2) 0.45 else 0.0).mix(pal.paper, if (season == 0) 0.12 else 0.0)
        val leafDark = leaf.mix(pal.ink, 0.35).mix(if (season == 2) pal.accent else leaf, if (season == 2) 0.25 else 0.0)
        // Each triple gives an x offset, a y offset and a radius, all as fractions of crownH
        // around the crown centre.
        val blobs = listOf(
            Triple(0f, -0.04f, 0.50f), Triple(-0.30f, 0.10f, 0.36f),
            Triple(0.30f, 0.08f, 0.34f), Triple(-0.08f, -0.32f, 0.30f),
        )
        blobs.forEachIndexed { i, (dx, dy, k) ->
            val cx = x + dx * crownH
            val cy = crownCy + dy * crownH
            val rr = k * crownH
            // 叶团：浅色底团 + 深色叠团
            c.fill(painter.ellipse(point(cx, cy), rr * 1.15f, rr * 0.82f), leaf.c(0.58))
            c.fill(painter.ellipse(point(cx + rr * 0.1f, cy + rr * 0.2f), rr * 0.9f, rr * 0.52f), leafDark.c(0.34))
            // 叶簇散点
            repeat(8) { k2 ->
                val a = painter.fixed(i * 10 + k2, 310) * kotlin.math.PI.toFloat() * 2f
                // Scatter radii run from 0.3 to 1.1 of the blob radius, and the vertical offset is
                // squashed to 0.7. The keys i × 10 + k2 keep each blob's eight dots distinct.
                val rr2 = (0.30f + painter.fixed(i * 10 + k2, 311) * 0.8f) * rr
                val p = point(cx + kotlin.math.cos(a.toDouble()).toFloat() * rr2, cy + kotlin.math.sin(a.toDouble()).toFloat() * rr2 * 0.7f)
                c.fill(painter.ellipse(p, 1.5f + painter.fixed(i * 10 + k2, 312) * 1.5f, 1f + painter.fixed(i * 10 + k2, 312), a), leafDark.c(0.55))
                // 季别点缀：春花 / 秋果
                if (season == 0 && k2 % 3 == 0) c.fill(painter.circle(point(p.x + 1.5f, p.y - 1f), 1.3f), pal.accent.c(0.8))
                // Spring adds blossoms at k2 = 0, 3 and 6; autumn adds fruit at k2 = 0 and 4.
                // Other seasons add neither.
                if (season == 2 && k2 % 4 == 0) c.fill(painter.ellipse(p, 2f, 1.2f, a), pal.accent.mix(InkRGB("D2603F"), 0.4).c(0.62))
            }
        }
        // 冠中一道淡墨弧笔，添一层深度
        val shade = crownH * 0.28f
        // A faint arc across the crown sits slightly above the crown centre.
        painter.brush(c, listOf(point(x - shade, crownCy - crownH * 0.10f), point(x, crownCy - crownH * 0.04f), point(x + shade, crownCy - crownH * 0.10f)), 0.4f, 0.4f, pal.ink.c(0.14), swell = 1.5f)
    }

    // ── 空地：篱笆围的一方新土 ──────────────────────────────────

    fun drawPlot(c: InkCtx) {
        // The plot is a trapezoid whose back edge is 0.84 of the front edge, so it reads as ground
        // seen in perspective. Its centre sits 0.3 × ph above groundY.
        val pw = width * 0.30f
        val ph = height * 0.07f
        val cx = houseX
        val cy = groundY - ph * 0.3f
        // The points run front-left, front-right, back-right, back-left. The rope and post loops
        // below depend on this order.
        val quad = listOf(
            point(cx - pw / 2f, cy + ph / 2f),
            point(cx + pw / 2f, cy + ph / 2f),
            point(cx + pw * 0.42f, cy - ph / 2f),
            point(cx - pw * 0.42f, cy - ph / 2f),
        )
        // 新垦虚土：一笔淡泥痕
        val oldSigma = c.blurSigma
        // A heavy blur softens the patch of turned earth under the fence.
        c.blurSigma = 5f
        try {
            c.fill(painter.ellipse(point(cx, cy), pw * 0.55f, ph * 0.7f), pal.ground.mix(pal.paper, 0.3).c(0.34))
        } finally {
            c.blurSigma = oldSigma
        }
        // 地界：虚线圈
        c.stroke(dashedSegments(quad, closed = true, on = 4f, off = 3f), pal.ink.c(0.52), 1.1f, cap = StrokeCap.Round)
        // 篱笆横绳：相邻两桩之间各一道
        quad.forEachIndexed { i, p ->
            val top = point(p.x, p.y - 13f)
            // The index (i + 1) % 4 wraps the last post back to the first, so four ropes close the
            // fence. Each rope hangs 13 above the post feet and sags 2.2 at the middle.
            val next = quad[(i + 1) % 4]
            val nextTop = point(next.x, next.y - 13f)
            painter.brush(c, listOf(top, point((top.x + nextTop.x) / 2f, (top.y + nextTop.y) / 2f + 2.2f), nextTop), 0.7f, 0.7f, woodCol.mix(pal.ink, 0.3).c(0.55))
        }
        // Posts are drawn after the ropes so they sit on top of them. Each post gets a crack line
        // and a small dark foot.
        quad.forEach { p ->
            painter.brush(c, listOf(point(p.x, p.y + 2f), point(p.x + 0.2f, p.y - 6f), point(p.x, p.y - 14f)), 3.6f, 2.6f, woodCol.c(0.95), swell = 0.1f)
            // 桩身裂纹
            painter.brush(c, listOf(point(p.x + 1f, p.y + 1f), point(p.x + 1.1f, p.y - 12f)), 0.9f, 0.5f, pal.ink.c(0.28))
            // 桩脚落定的地气
            c.fill(painter.ellipse(point(p.x, p.y + 2.2f), 3.2f, 1f), pal.ink.c(0.20))
        }
        // 第二根桩顶系一根红绳
        painter.brush(c, listOf(point(quad[1].x + 1.2f, quad[1].y - 13f), point(quad[1].x + 6f, quad[1].y - 11.5f), point(quad[1].x + 10f, quad[1].y - 12.8f)), 3f, 0.8f, cinnabar.c(0.92), swell = 0.2f)
    }
}
