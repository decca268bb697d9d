package com.belnorel.app.feature.today.scene

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import com.belnorel.app.ink.InkRGB
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

class TodayInkCourtyard {

  private val painter: InkPainter
  private val snowCol: InkRGB
  private val snowShade: InkRGB

  private fun drawStone(ctx: InkCtx) {
    val c = pt(191, 548)
    val rx = 66f
    val ry = 17.5f
    val h = 8f

    // Blur is restored in finally so a throwing fill cannot leave the soft shadow blur on for
    // every later draw.
    val blurSigma = ctx.blurSigma
    ctx.blurSigma = 4f
    try {
      ctx.fill(el(pt(c.x + 2, c.y + 5), rx * 1.02f, ry * 1.05f), ink.c(0.22))
    } finally {
      ctx.blurSigma = blurSigma
    }

    val sideL = listOf(pt(c.x - rx, c.y), pt(c.x + rx, c.y), pt(c.x + rx - 1f, c.y + h), pt(c.x - rx + 1f, c.y + h))
    val sh = stoneCol.mix(ink, 0.32)
    ctx.fill(el(pt(c.x, c.y + 6), rx, ry), sh.c(1.0))
    ctx.fill(poly(sideL), sh.c(1.0))

    val top = el(c, rx, ry)
    ctx.fill(top, inkLinear(listOf(stoneCol.mix(pal.paper, 0.35).c(1.0), stoneCol.mix(wallShade, 0.35).c(1.0)),
        pt(c.x - rx, c.y - ry), pt(c.x + rx, c.y + ry)))
    outline(ctx, top, 0.55, 1.0f)

    for ((frac, a, w) in listOf(Triple(0.9f, 0.4, 0.9f), Triple(0.64f, 0.38, 0.8f), Triple(0.3f, 0.34, 0.7f))) {
      ctx.stroke(el(c, rx * frac, ry * frac), ink.c(a), w)
    }
    for (i in 0 until 24) {
      // Angle steps 2π/24; every third tick reaches inward to 0.74 of the radius instead of 0.82,
      // so it reads longer.
      val t = i / 24f * PI.toFloat() * 2f
      val p1 = pt(c.x + cos(t) * rx * 0.9f, c.y + sin(t) * ry * 0.9f)
      val inner = if (i % 3 == 0) 0.74f else 0.82f
      val p2 = pt(c.x + cos(t) * rx * inner, c.y + sin(t) * ry * inner)
      line(ctx, p1, p2, 0.7f, 0.5f, 0.4)
    }
    for (i in 0 until 8) {
      // 0.3926991 is π/8, half the π/4 spacing, so the paired dots sit between the eight main
      // directions.
      val t = i / 8f * PI.toFloat() * 2f + 0.3926991f
      for (r in 0 until 2) {
        val rad = 0.46f + r * 0.08f
        ctx.fill(el(pt(c.x + cos(t) * rx * rad, c.y + sin(t) * ry * rad), 2.6, 0.9, 0.2f * t), ink.c(0.36))
      }
    }
    ctx.fill(el(c, 3.6, 1.5), InkRGB("D2432F").c(0.78))

    if (snow > 0.05) {
      val pts = ArrayList<Offset>()
      val span = 0.9f
      val from = 1.05f
      for (i in 0 until 21) {
        // t runs 1.05π to 1.95π in 21 points (0.045π apart); sin is negative there, so the snow
        // lies along the far, upper rim.
        val t = (from + i * span / 20f) * PI.toFloat()
        pts.add(pt(c.x + cos(t) * rx * 0.98f, c.y + sin(t) * ry * 0.98f + 1f))
      }
      painter.brush(ctx, pts, 1.4f, 1.4f, snowCol.c(0.96), snow.toFloat() * 2.8f / 1.4f)
    }
  }

  private fun drawGroundDetail(ctx: InkCtx) {
    val blurSigma = ctx.blurSigma
    ctx.blurSigma = 5f
    try {
      ctx.fill(el(pt(120, 494), 130, 8), ink.c(0.14))
      ctx.fill(el(pt(300, 502), 78, 6), ink.c(0.14))
      ctx.fill(el(pt(42, 497), 54, 6), ink.c(0.16))
    } finally {
      ctx.blurSigma = blurSigma
    }
    val cover = when {
      isSummer() -> pal.green.mix(ink, 0.35)
      // Summer is checked first, so it overrides any snow level.
      snow > 0.5 -> snowShade.mix(ink, 0.10)
      else -> pal.ground.mix(ink, 0.38)
    }
    val alphaBase = if (snow > 0.5) 0.30 else 0.15
    for (i in 0 until 64) {
      val t = painter.fixed(i, 51).toDouble().pow(1.15).toFloat()
      val y = 500f + t * 140f
      val x = painter.fixed(i, 52) * 380 - 10
      // Strokes lengthen with depth: at y 640 with a seed of 0.5 the length is 8 + 36 = 44.
      val len = 8f + (y - 500f) / 140f * 36f * (painter.fixed(i, 53) + 0.5f)
      val lift = (painter.fixed(i, 54) - 0.5f) * 2f
      val curve = listOf(pt(x, y), pt(x + len * 0.5f, y + lift), pt(x + len, y + lift * 0.6f))
      val aa = cover.c((painter.fixed(i, 55) + 0.5) * alphaBase)
      painter.brush(ctx, curve, 0.3f, 1.1f + (y - 500f) / 140f, aa)
    }
    drawStone(ctx)
  }

  // A ginkgo leaf shape (fan).
  private fun ginkgo(
      ctx: InkCtx,
      c: Offset,
      s: Float,
      rot: Float,
      col: InkRGB,
  ) {
    val cos = cos(rot).toDouble().toFloat()
    val sin = sin(rot).toDouble().toFloat()
    fun tx(lx: Float, ly: Float) = c.x + lx * cos - ly * sin
    fun ty(lx: Float, ly: Float) = c.y + lx * sin + ly * cos
    val path = Path().apply {
      moveTo(tx(0f, 0f), ty(0f, 0f))
      quadraticTo(tx(-s * 0.55f, -s * 0.2f), ty(-s * 0.55f, -s * 0.2f), tx(-s, -s * 1.05f), ty(-s, -s * 1.05f))
      quadraticTo(tx(0f, -s * 1.5f), ty(0f, -s * 1.5f), tx(s, -s * 1.05f), ty(s, -s * 1.05f))
      quadraticTo(tx(s * 0.55f, -s * 0.2f), ty(s * 0.55f, -s * 0.2f), tx(0f, 0f), ty(0f, 0f))
    }
    ctx.fill(path, col.c(0.92))
    ctx.stroke(path, col.mix(InkRGB("6B4A1F"), 0.5).c(0.38), 0.4f)
  }

  // Grass tuft.
  private fun tuft(ctx: InkCtx, c: Offset, s: Float, col: InkRGB, blades: Int = 5) {
    for (i in 0 until blades) {
      // Seeding by c.x varies heights between tufts, while the midpoint jitter below is seeded by
      // i only and repeats in every tuft.
      val hgt = (painter.fixed(c.x.toInt() + i, 110) * 0.5f + 0.7f) * s
      // Leans are symmetric about vertical; five blades give -0.68 to 0.68 radians.
      val lean = (i - (blades - 1) / 2f) * 0.34f
      val ang = -PI.toFloat() / 2f + lean
      val p = pt(c.x + cos(ang) * hgt, c.y + sin(ang) * hgt)
      val mid = pt((c.x + p.x) / 2f + (painter.fixed(i, 111) - 0.5f) * 1.5f, (c.y + p.y) / 2f)
      painter.brush(ctx, listOf(c, mid, p), 1.1f, 0.2f, col.c(0.85))
    }
  }

}
