/*
 * Draws season cover art in Compose. Each public composable picks a scene and hands a drawing
 * lambda to InkCoverCanvas, which paints it into an offscreen bitmap inside drawWithCache and then
 * copies that bitmap behind a Box. InkSeasonCover maps a clamped index to an almanac pentad.
 * InkSeasonCoverImage resolves an asset name to that cover, the lifestyle cover or a fallback.
 * drawLifestyle builds its scene back to front: wall, hills, dial, branch shadow, branch, ground,
 * then speckles. Every helper shares one InkCtx, so each one saves blurSigma and blend before
 * changing them and puts them back afterwards, and canvas transforms are wrapped in save and
 * restore.
 */
package com.belnorel.app.ink

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.ImageBitmapConfig
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.semantics.clearAndSetSemantics

import com.belnorel.app.feature.season.SeasonAlmanac
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.season.scene.SeasonInkPainter
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.inkLinear
import com.belnorel.app.feature.today.scene.inkRadial
import com.belnorel.app.feature.today.scene.inkRectPath

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

// 入口封面的视框尺寸
private const val lifeWidth = 600f
/**
 * drawLifestyle lays out every shape in this 600 by 342 space and then maps the space onto the
 * real cover size.
 */
private const val lifeHeight = 342f

/** 按候索引（0…71）取对应场景封面。 */
@Composable
fun InkSeasonCover(index: Int, modifier: Modifier = Modifier, t: Double = 0.4) {
    // Out-of-range indices are pinned to the nearest end rather than rejected. For example, -5
    // becomes 0, which gives pentad(0, 0), and 71 gives pentad(23, 2).
    val clamped = min(max(index, 0), 71)
    // Three consecutive indices share one first argument. For example, index 40 becomes pentad(13,
    // 1).
    val pentad = SeasonAlmanac.pentad(clamped / 3, clamped % 3)
    InkCoverCanvas(modifier) { ctx, size -> InkSeasonCoverArt.draw(ctx, size, pentad, t) }
}

/** 按封面资源名绘制；未知资源名交给 fallback。 */
@Composable
fun InkSeasonCoverImage(
    assetName: String,
    modifier: Modifier = Modifier,
    fallback: @Composable () -> Unit = {},
) {
    // A catalog hit takes priority, so the lifestyle name is checked only when hou returns null.
    val idx = InkSeasonCoverCatalog.hou(assetName)
    when {
        idx != null -> InkSeasonCover(idx, modifier)
        assetName == "season_lifestyle_cover" -> InkSeasonLifestyleCover(modifier)
        else -> fallback()
    }
}

/** 节令首页入口封面：素墙光影、远山、日晷与花枝。 */
@Composable
fun InkSeasonLifestyleCover(modifier: Modifier = Modifier) {
    InkCoverCanvas(modifier) { ctx, size -> InkSeasonCoverArt.drawLifestyle(ctx, size) }
}

/** 自绘封面画布：场景先画进离屏位图（dp 坐标缩放到 px），再整张贴到背景。 */
@Composable
private fun InkCoverCanvas(modifier: Modifier, drawScene: (InkCtx, Size) -> Unit) {
    // clearAndSetSemantics with an empty block removes the cover from the accessibility tree, so
    // it is treated as purely decorative.
    Box(
        modifier
            .clearAndSetSemantics { }
            .drawWithCache {
                // Each dimension is forced to at least 1 because a bitmap cannot have zero width
                // or height. The bitmap is rebuilt only when drawWithCache recomputes its cache,
                // for example after a size change.
                val bmp = ImageBitmap(size.width.toInt().coerceAtLeast(1), size.height.toInt().coerceAtLeast(1), ImageBitmapConfig.Argb8888)
                val canvas = Canvas(bmp)
                // The scene is scaled up by density so that scene code can work in dp. At density
                // 2, a 300 by 170 px box reaches the scene as a 150 by 85 size.
                canvas.scale(density, density)            // dp 用户坐标 → px
                val ctx = InkCtx(canvas)
                drawScene(ctx, Size(size.width / density, size.height / density))
                // Each draw pass only copies the cached bitmap, so the scene itself is not redrawn
                // on every frame.
                onDrawBehind { drawContext.canvas.drawImage(bmp, Offset.Zero, Paint()) }
            },
    )
}

private fun InkCtx.inLayer(block: InkCtx.() -> Unit) {
    // The large bounds let the layer hold anything drawn in it. A DstOut fill inside the layer
    // erases only the layer's own pixels, not what is already on the canvas below.
    canvas.saveLayer(Rect(-100_000f, -100_000f, 100_000f, 100_000f), Paint())
    try {
        block()
    } finally {
        // restore runs in finally, so the layer is composited back even if block throws.
        canvas.restore()
    }
}

fun InkSeasonCoverArt.drawLifestyle(ctx: InkCtx, size: Size) {
    // The function returns early for sizes of 1 or less, which avoids a zero or near-zero scale
    // below.
    if (size.width <= 1f || size.height <= 1f) return
    // Taking the larger ratio makes the art cover the whole area, and the extra part is cropped.
    // For a 300 by 200 size, uniform is max(0.5, 0.585) = 0.585.
    val uniform = max(size.width / lifeWidth, size.height / lifeHeight)
    val renderedW = size.width / uniform
    val renderedH = size.height / uniform
    // The crop is split evenly between both sides. In the 300 by 200 example, renderedW is about
    // 513, so alignX is about 43.5 and alignY is 0.
    val alignX = max(lifeWidth - renderedW, 0f) * 0.5f
    val alignY = max(lifeHeight - renderedH, 0f) * 0.5f
    // pen supplies the palette, fixed values, circles, brush strokes, leaf paths and blossoms that
    // every helper below uses.
    val pen = SeasonInkPainter(SeasonSceneSpec(), 4, 1, lifeWidth, lifeHeight, 0.45)
    val paper = pen.pal.paper

    // blurSigma and blend are saved separately because the code does not rely on canvas save and
    // restore to bring them back.
    val savedBlur = ctx.blurSigma
    val savedBlend = ctx.blend
    ctx.canvas.save()
    try {
        // The clip is set before scaling, so it matches the real cover size and not the 600 by 342
        // space.
        ctx.clip(inkRectPath(0f, 0f, size.width, size.height))
        ctx.scale(uniform, uniform)
        // The translate follows the scale, so it is measured in viewbox units.
        ctx.translate(-alignX, -alignY)
        drawLifeWall(ctx, lifeWidth, lifeHeight)
        drawLifeHills(ctx, lifeWidth, lifeHeight)
        drawLifeDial(ctx, pen)
        val stem = lifeStem()

        // 花枝投影：错位、略拉长并模糊
        val innerBlur = ctx.blurSigma
        val innerBlend = ctx.blend
        ctx.canvas.save()
        try {
            val shadowBlur = ctx.blurSigma
            // The shadow copy is blurred, shifted 150 units right and 10 units down, and stretched
            // 2 percent vertically. The canvas restore below removes that shift and stretch before
            // the real branch is drawn on top.
            ctx.blurSigma = 3.2f
            try {
                ctx.translate(150f, 10f)
                ctx.scale(1f, 1.02f)
                drawLifeBranch(ctx, pen, stem, true)
            } finally {
                ctx.blurSigma = shadowBlur
            }
        } finally {
            ctx.canvas.restore()
            ctx.blurSigma = innerBlur
            ctx.blend = innerBlend
        }
        drawLifeBranch(ctx, pen, stem, false)

        // The ground band starts at 318.06 and is 25.94 tall, so it reaches 344, just past the
        // bottom edge at 342.
        val groundTop = 318.06f
        ctx.fill(
            inkRectPath(0f, groundTop, lifeWidth, 23.94f + 2),
            inkLinear(listOf(InkRGB("CDBF9F").c(0.0), InkRGB("CDBF9F").c(0.38)), Offset(0f, groundTop), Offset(0f, lifeHeight)),
        )
        // 160 small squares are scattered over the whole viewbox as paper grain. If pen.fixed
        // returns 0.5, the square side dr is 0.9.
        for (i in 0 until 160) {
            val dx = pen.fixed(i, 61) * lifeWidth
            val dy = pen.fixed(i, 62) * lifeHeight
            val dr = 0.5f + pen.fixed(i, 63) * 0.8f
            ctx.fill(inkRectPath(dx, dy, dr, dr), pen.pal.ink.c(0.03 + pen.fixed(i, 64) * 0.035))
        }
    } finally {
        ctx.canvas.restore()
        ctx.blurSigma = savedBlur
        ctx.blend = savedBlend
    }

    // This call comes after the restore, so it works in the unscaled size coordinates and without
    // the clip.
    drawFinish(ctx, size, paper, "时")
}

private fun drawLifeWall(c: InkCtx, w: Float, h: Float) {
    c.fill(
        inkRectPath(0f, 0f, w, h),
        inkLinear(listOf(InkRGB("F8F3E6").color, InkRGB("F0E9D9").color, InkRGB("E2D8C0").color), Offset(0f, 0f), Offset(w, h)),
    )
    val rayBlur = c.blurSigma
    c.blurSigma = 7f
    try {
        // Two light bands fall diagonally, each shifting 150 units to the right from top to
        // bottom. They start 10 units outside the top and bottom edges so the blur leaves no hard
        // ends.
        listOf(30f to 118f, 150f to 188f).forEach { (left, right) ->
            val p = Path()
            p.moveTo(left, -10f)
            p.lineTo(right, -10f)
            p.lineTo(right + 150f, h + 10f)
            p.lineTo(left + 150f, h + 10f)
            p.close()
            c.fill(p, InkRGB("FFFBEF").c(0.62))
        }
    } finally {
        c.blurSigma = rayBlur
    }
    val shadeBlur = c.blurSigma
    c.blurSigma = 5f
    try {
        val shadow = Path()
        // A thin darker band, 14 units wide, runs parallel to the light bands and starts at the
        // first band's right edge.
        shadow.moveTo(118f, -10f)
        shadow.lineTo(132f, -10f)
        shadow.lineTo(282f, h + 10f)
        shadow.lineTo(268f, h + 10f)
        shadow.close()
        c.fill(shadow, InkRGB("8E8369").c(0.10))
        val base = Path()
        // A 10-unit-tall strip slopes down from 0.3h at the left edge to 0.52h at the right edge.
        base.moveTo(-10f, h * 0.3f)
        base.lineTo(w + 10f, h * 0.52f)
        base.lineTo(w + 10f, h * 0.52f + 10f)
        base.lineTo(-10f, h * 0.3f + 10f)
        base.close()
        c.fill(base, InkRGB("8E8369").c(0.07))
    } finally {
        c.blurSigma = shadeBlur
    }
    c.fill(
        inkRectPath(0f, 0f, w, h),
        inkRadial(listOf(InkRGB("B8AA88").c(0.0), InkRGB("B8AA88").c(0.26)), Offset(w * 0.12f, h * 0.14f), w * 0.95f, w * 0.35f),
    )
}

private fun drawLifeHills(c: InkCtx, w: Float, h: Float) {
    val color = InkRGB("86A592")
    repeat(2) { i ->
        val base = h * (0.80f + 0.06f * i)
        val amp = h * (0.10f - 0.03f * i)
        val p = Path()
        p.moveTo(-10f, h + 4f)
        var x = -10f
        while (x <= w * 0.62f) {
            val t = x / w
            // The two sines together stay within -1 to 1, so the bracketed factor stays within 0
            // to 1. The taper shrinks to 0 at x = 0.62w. At x = 0 for ridge 0, y = 0.80h - 0.05h =
            // 256.5.
            val y = base - amp * (0.5f + 0.5f * (0.6f * sin(7.2f * t + 2.1f * i) + 0.4f * sin(15f * t + i))) *
                max(0f, 1f - t / 0.62f)
            p.lineTo(x, y)
            x += 5f
        }
        // The outline closes 4 units below the bottom edge so the fill reaches the edge with no
        // gap.
        p.lineTo(w * 0.62f, h + 4f)
        p.close()
        // 远山在图层内向右渐隐
        c.inLayer {
            val hillBlur = blurSigma
            blurSigma = 2.4f
            try {
                fill(p, inkLinear(listOf(color.c(0.20 - 0.06 * i), color.c(0.0)), Offset(0f, base - amp), Offset(0f, h)))
                // DstOut with a black ramp from 0.22w to 0.60w removes more and more of the ridge
                // toward the right. The erase rectangle reaches 0.64w, which is past the ridge's
                // end at 0.62w.
                blend = BlendMode.DstOut
                fill(
                    inkRectPath(0f, 0f, w * 0.64f, h),
                    inkLinear(listOf(Color.Black.copy(alpha = 0f), Color.Black.copy(alpha = 1f)), Offset(w * 0.22f, 0f), Offset(w * 0.60f, 0f)),
                )
                // blend is set back to SrcOver before the layer closes, so later fills on the
                // shared context draw normally.
                blend = BlendMode.SrcOver
            } finally {
                blurSigma = hillBlur
            }
        }
    }
}

private fun drawLifeDial(c: InkCtx, pen: SeasonInkPainter) {
    val center = Offset(92f, 78f)
    val glowBlur = c.blurSigma
    c.blurSigma = 10f
    try {
        c.fill(pen.circle(center, 44f), InkRGB("E9A27F").c(0.26))
    } finally {
        c.blurSigma = glowBlur
    }
    for (hour in 0 until 24) {
        // The -π/2 offset puts hour 0 at the top, and angles grow clockwise because y points down.
        // Hour 6 comes out at angle 0, which is the right side.
        val angle = (hour / 24f) * (2f * PI.toFloat()) - PI.toFloat() / 2f
        // Hours 0, 6, 12 and 18 are major ticks. All ticks start at radius 29. Major ticks end at
        // 39 and minor ticks end at 34.
        val major = hour % 6 == 0
        val inner = 20f + 9f
        val outer = 20f + if (major) 19f else 14f
        val p = Path()
        p.moveTo(center.x + cos(angle) * inner, center.y + sin(angle) * inner)
        p.lineTo(center.x + cos(angle) * outer, center.y + sin(angle) * outer)
        c.stroke(p, pen.pal.ink.c(if (major) 0.46 else 0.26), if (major) 1.1f else 0.7f, StrokeCap.Round)
    }
    c.stroke(pen.circle(center, 26f), pen.pal.ink.c(0.16), 0.6f)
    val cinnabar = InkRGB("E4573A")
    c.fill(pen.circle(center, 20f), cinnabar.c(0.90))
    // A smaller disc, shifted up and to the left, lies over the main disc.
    c.fill(pen.circle(Offset(center.x - 3.6000001f, center.y - 4f), 12.4f), InkRGB("FFD9B5").c(0.20))
}

private fun lifeStem(): List<Offset> {
    // The root sits below the 342-unit bottom edge, so the stem appears to enter from outside the
    // frame. The points zigzag up to y = 8.
    val root = Offset(330f, 352f)
    return listOf(root, Offset(338f, 296f), Offset(322f, 236f), Offset(332f, 172f), Offset(314f, 108f), Offset(322f, 44f), Offset(312f, 8f))
}

private fun drawLifeBud(c: InkCtx, pen: SeasonInkPainter, p: Offset, r: Float, shadow: Boolean) {
    // A shadow bud is a single flat fill with no highlight or outline.
    if (shadow) {
        c.fill(pen.circle(p, r), InkRGB("5E5446").c(0.16))
        return
    }
    c.fill(pen.circle(p, r), InkRGB("BDB98D").c(0.95))
    c.fill(pen.circle(Offset(p.x - 0.25f * r, p.y - 0.30f * r), 0.5f * r), InkRGB("E6E4BE").c(0.70))
    c.stroke(pen.circle(p, r), InkRGB("6E6A45").c(0.4), 0.4f)
}

private fun drawLifeBranch(c: InkCtx, pen: SeasonInkPainter, stem: List<Offset>, shadow: Boolean) {
    // 按比例取平滑枝干上的点
    fun at(points: List<Offset>, t: Float): Offset =
        points[min(max((t * (points.size - 1)).toInt(), 0), points.size - 1)]

    val ink = InkRGB("5B4D3C")
    val ground = InkRGB("5E5446").c(0.16)
    val smooth = pen.smoothPoints(stem, 14)
    // The main stroke follows the raw stem points, while positions along the branch are sampled
    // from the smoothed list.
    pen.brush(c, stem, 7f, 1.8f, if (shadow) ground else ink.c(0.92), 0.12f)
    if (!shadow) {
        val highlight = stem.map { Offset(it.x + 0.7f, it.y - 1.2f) }
        pen.brush(c, highlight, 1.8f, 0.5f, pen.pal.paper.c(0.30))
    }

    val shootTimes = listOf(0.18f, 0.30f, 0.43f, 0.56f, 0.68f, 0.80f, 0.91f)
    val tips = ArrayList<Offset>()
    shootTimes.forEachIndexed { i, t ->
        val base = at(smooth, t)
        // Shoots alternate sides, with even i on the left. Each angle tilts 0.62 to 0.92 radians
        // away from straight up.
        val side = if (i % 2 == 0) -1f else 1f
        val length = 52f + pen.fixed(i, 71) * 40f
        val angle = -PI.toFloat() / 2f + side * (0.62f + 0.30f * pen.fixed(i, 72))
        val mid = Offset(base.x + cos(angle) * length * 0.5f, base.y + sin(angle) * length * 0.5f - 4f)
        // The tip bends 0.34 radians back toward vertical from the mid point. Its y is measured
        // from base without the −4 lift that mid gets.
        val tip = Offset(
            mid.x + cos(angle - side * 0.34f) * length * 0.55f,
            base.y + sin(angle) * length * 0.5f + sin(angle - side * 0.34f) * length * 0.55f,
        )
        pen.brush(c, listOf(base, mid, tip), 3f, 0.8f, if (shadow) ground else ink.c(0.85), 0.10f)
        tips.add(tip)
        repeat(4) { w ->
            val tw = 0.45f + 0.17f * w
            val wp = Offset(mid.x + (tip.x - mid.x) * tw, mid.y + (tip.y - mid.y) * tw)
            val wSide = if (w % 2 == 0) 1f else -1f
            val wing = Offset(
                wp.x + wSide * (5f + 4f * pen.fixed(i * 5 + w, 73)),
                wp.y - 3f - 5f * pen.fixed(i * 5 + w, 74),
            )
            pen.brush(c, listOf(wp, wing), 0.8f, 0.5f, if (shadow) ground else ink.c(0.60))
            drawLifeBud(c, pen, wing, 2.2f + 1.2f * pen.fixed(i * 5 + w, 75), shadow)
        }
        drawLifeBud(c, pen, tip, 2.6f, shadow)
    }

    val leafAt = listOf(Triple(0.12f, -1f, 0), Triple(0.24f, 1f, 1), Triple(0.36f, -1f, 2), Triple(0.49f, 1f, 3), Triple(0.62f, -1f, 1), Triple(0.74f, 1f, 0))
    val leafColor = listOf("8FAA88", "6E9374", "A5B88E", "7D9F7C")
    leafAt.forEachIndexed { i, (t, side, kind) ->
        val base = at(smooth, t)
        // Leaves on the left side point at π + 0.42 to π + 0.92 radians, which is up and to the
        // left. Leaves on the right side point at −0.42 to −0.92 radians, which is up and to the
        // right.
        val angle = if (side < 0f) pen.fixed(i, 76) * 0.5f + (PI.toFloat() + 0.42f) else -0.42f - 0.5f * pen.fixed(i, 76)
        val length = 58f + pen.fixed(i, 77) * 20f
        val width = 25f + 9f * pen.fixed(i, 78)
        val stem = Offset(base.x + cos(angle) * 9f, base.y + sin(angle) * 9f + 1f)
        pen.brush(c, listOf(base, stem), 1.4f, 0.9f, if (shadow) ground else ink.c(0.70))
        if (shadow) {
            c.fill(pen.leafPath(stem, angle, length, width), ground)
            // In the shadow pass, a leaf gets only its flat silhouette, and this return moves
            // straight on to the next leaf.
            return@forEachIndexed
        }
        val col = InkRGB(leafColor[kind])
        c.fill(pen.leafPath(stem, angle, length, width), col.c(0.9))
        // A narrower, shorter leaf is drawn over the main one, turned 0.16 radians toward the
        // upward side.
        c.fill(pen.leafPath(stem, angle + (if (side < 0f) 0.16f else -0.16f), length * 0.82f, width * 0.52f), InkRGB("E2EBC8").c(0.30))
        c.stroke(pen.leafPath(stem, angle, length, width), col.mix(pen.pal.ink, 0.50).c(0.34), 0.55f)
        val vein = Path()
        vein.moveTo(stem.x, stem.y)
        vein.lineTo(stem.x + cos(angle) * length * 0.92f, stem.y + sin(angle) * length * 0.92f)
        c.stroke(vein, col.mix(pen.pal.ink, 0.60).c(0.42), 0.6f)
    }

    if (!shadow) {
        val budTip = at(smooth, 0.07f)
        val bud = Offset(budTip.x + 8f, budTip.y)
        pen.brush(c, listOf(budTip, bud), 1.3f, 0.9f, ink.c(0.70))
        c.fill(pen.leafPath(bud, -0.5f, 40f, 15f), InkRGB("D9B25A").c(0.90))
        c.fill(pen.leafPath(bud, -0.5f, 26f, 7f), InkRGB("E9784A").c(0.28))
        c.stroke(pen.leafPath(bud, -0.5f, 40f, 15f), InkRGB("8A5A28").c(0.35), 0.5f)
        // Blossoms go on the tips of shoots 1, 4 and 6. shootTimes always yields seven tips, so
        // the bounds check passes for all three.
        listOf(1, 4, 6).forEach { w ->
            if (w < tips.size) {
                val center = tips[w]
                pen.blossom(c, Offset(center.x + 4f, center.y - 3f), 6.2f, InkRGB("EDA5AE"))
                pen.blossom(c, Offset(center.x - 6f, center.y + 4f), 4.6f, InkRGB("F0B8C2"))
            }
        }
    }
}
