/*
 * Draws the small props of a dream scene as Compose composables and places them by their centre or
 * base. Most props paint inside paintInk on a Canvas sized with fixedSize, using the pen and ink
 * colour read from BiographyInk. The figure and the fire animate from rememberFrameSeconds and
 * freeze when reduced motion is on. Wherever a glow needs blur, the ink context's blurSigma is
 * saved first and restored in a finally block, so later strokes stay sharp.
 */
package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.BasicText
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.localAppContentIsActive
import com.belnorel.app.feature.biography.fixedSize
import com.belnorel.app.feature.biography.ink.BiographyInk
import com.belnorel.app.feature.biography.ovalIn
import com.belnorel.app.feature.biography.paintInk
import com.belnorel.app.feature.biography.rememberFrameSeconds
import com.belnorel.app.feature.profile.FamilyInkData
import com.belnorel.app.feature.profile.familyarchive.FamilyInkPainter
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.InkPainter
import com.belnorel.app.feature.today.scene.inkLinear
import com.belnorel.app.feature.today.scene.inkRoundRectPath
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB
import com.belnorel.app.shared.rememberReduceMotion
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/** 把内容的中心放在 (cx, cy) dp 处；内容按自身尺寸测量。 */
internal fun Modifier.centeredAt(cx: Float, cy: Float): Modifier = layout { measurable, constraints ->
  val p = measurable.measure(Constraints())
  // The layout takes the parent's full bounded width and height and falls back to the child's own
  // size only on an unbounded axis, so the child is positioned purely by the offset below.
  val w = if (constraints.hasBoundedWidth) constraints.maxWidth else p.width
  val h = if (constraints.hasBoundedHeight) constraints.maxHeight else p.height
  // The child's top-left is the dp centre converted to px minus half its measured size. For
  // example, at density 2 with cx = 30, the centre is at 60 px, so a 40 px wide child is placed at
  // x = 40.
  layout(w, h) { p.place((cx.dp.roundToPx() - p.width / 2f).roundToInt(), (cy.dp.roundToPx() - p.height / 2f).roundToInt()) }
}

// 墨色与笔取自 BiographyInk。
private val inkProp: InkRGB get() = BiographyInk.inkRGB
/**
 * Both values are getters, so each access reads BiographyInk again instead of keeping a copy.
 */
private val pen: InkPainter get() = BiographyInk.pen

// 日主身形的占位尺寸：宽 1.7k，高 1.4k。
internal fun dreamFigureSize(k: Float): Pair<Float, Float> = 1.7f * k to 1.4f * k

/**
 * The content is centred at baseY - height/2 + 3, so a box of that height ends at baseY + 3.
 * DreamInkFigure anchors its figure 3 above its box bottom, so that anchor lands exactly on baseY.
 * For example, baseY = 100 and height = 40 give a centre at 83 and a bottom at 103.
 */
internal fun Modifier.groundedAt(x: Float, baseY: Float, height: Float): Modifier = centeredAt(x, baseY - height / 2f + 3f)

/** 用 FamilyInkPainter.drawFigure 画日主身形；scale 为缩放系数，居中于 dreamFigureSize 给出的占位尺寸。 */
@Composable
internal fun DreamInkFigure(dayMaster: String, scale: Float, idleAmp: Double, idleSpeed: Int, idlePhase: Double,
  modifier: Modifier = Modifier, flipped: Boolean = false, mirrored: Boolean = false) {
  val (pw, ph) = dreamFigureSize(scale)
  // The painter is rebuilt only when the idle motion values or the box size change, not on every
  // frame.
  val painter = remember(idleAmp, idleSpeed, idlePhase, pw, ph) {
    FamilyInkPainter(FamilyInkData(pw, ph, idleAmp, idleSpeed, idlePhase))
  }
  // The figure is anchored at pw/2 and ph-3 in the box, matching the 3-unit lift that groundedAt
  // adds.
  val figure = remember(dayMaster, scale, flipped, mirrored, pw, ph) {
    FamilyInkData.Figure(
      dayMaster, dayMaster, "",
      Color.Unspecified, pw / 2f, ph - 3f, scale, mirrored, flipped,
    )
  }
  // Animation runs only while app content is active and reduced motion is off. The frame clock
  // receives the negation of this flag.
  val enabled = localAppContentIsActive.current && !rememberReduceMotion()
  val t by rememberFrameSeconds(!enabled, 50L)
  Canvas(modifier.fixedSize(pw, ph)) {
    // When animation is off, time is pinned at 6.5, so the figure is drawn in one fixed pose.
    val time = if (enabled) t.toDouble() else 6.5
    paintInk { painter.drawFigure(this, figure, time) }
  }
}

/** 灯笼：光晕 + 灯身 + 上下沿，下接吊线与文字标签。 */
@Composable
internal fun DreamLamp(ch: String, scale: Float, lit: Boolean, modifier: Modifier = Modifier) {
  Column(modifier, verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.CenterHorizontally) {
    Canvas(Modifier.size((70 * scale).dp)) {
      paintInk { val c = this
        val center = Offset(70 * scale / 2f, 70 * scale / 2f)
        val blur = c.blurSigma
        // The halo blur grows with scale and is restored in finally, so the body and rim strokes
        // are not blurred.
        c.blurSigma = 6 * scale
        try {
          // A lit lamp gets roughly double the halo opacity, 0.50 against 0.24.
          c.fill(pen.circle(center, 24 * scale), InkRGB("F6B35E").c(if (lit) 0.50 else 0.24))
        } finally {
          c.blurSigma = blur
        }
        // The body is a 9×12 (times scale) rectangle centred in the 70-scale canvas. At scale 1,
        // the centre is (35, 35) and the rectangle spans x 30.5–39.5 and y 29–41.
        val r = Rect(center.x - 9 * scale / 2f, center.y - 12 * scale / 2f, center.x + 9 * scale / 2f, center.y + 12 * scale / 2f)
        val gPath = inkRoundRectPath(r, 3 * scale)
        c.fill(gPath, inkLinear(listOf(InkRGB("FFF0D6").c(), InkRGB("F2B870").c()), Offset(center.x, r.top), Offset(center.x, r.bottom)))
        c.stroke(gPath, inkProp.c(0.62), 0.8f)
        // Two faint horizontal ribs sit at 34% and 66% of the body height, inset 0.6 from each
        // side.
        listOf(0.34f, 0.66f).forEach { f -> c.stroke(Path().apply { moveTo(r.left + 0.6f, r.top + f * (12 * scale)); lineTo(r.right - 0.6f, r.top + f * (12 * scale)) }, inkProp.c(0.25), 0.5f) }
        // The top rim overhangs the body by 1.2·scale on each side and arches 1.6·scale above the
        // top edge. The bottom rim at the next line sags 1.1 below the bottom edge.
        pen.brush(c, listOf(Offset(r.left - 1.2f * scale, r.top - 0.6f), Offset(center.x, r.top - 1.6f * scale), Offset(r.right + 1.2f * scale, r.top - 0.6f)), 1.8f * scale, 1.8f * scale, inkProp.c(0.80), 0.3f)
        pen.brush(c, listOf(Offset(r.left, r.bottom + 0.4f), Offset(center.x, r.bottom + 1.1f), Offset(r.right, r.bottom + 0.4f)), 1.4f * scale, 1.4f * scale, inkProp.c(0.70))
      }
    }
    // The hanging cord is a 4 dp wide strip, 22·scale tall, with a 0.4 kink at mid-height.
    Canvas(Modifier.size(4.dp, (22 * scale).dp)) { paintInk { val c = this; val top = 22 * scale; pen.brush(c, listOf(Offset(4f / 2f, 0f), Offset(4f / 2f + 0.4f, 0.5f * top), Offset(4f / 2f, top)), 1.6f, 1.0f, inkProp.c(0.70)) } }
    // The label size follows scale, so scale 1 gives a 10-unit font.
    BasicText(ch, style = TodayType.serifFixed(8 * scale + 2f).copy(color = BiographyStyle.ink3))
  }
}

/** 火堆：光晕 + 三层火焰 + 柴 + 余烬；减弱动效时画面静止。 */
@Composable
internal fun DreamFire(scale: Float, heat: Float, modifier: Modifier = Modifier) {
  val reduceMotion = rememberReduceMotion()
  val active = localAppContentIsActive.current
  val enabled = !reduceMotion && active
  val t by rememberFrameSeconds(!enabled, 41L)
  // Heat sets the whole canvas's opacity: 0 gives 0.4 and 1 gives 1.0.
  Canvas(modifier.fixedSize(2.4f * scale, 2.0f * scale).alpha(0.4f + heat * 0.6f)) {
    // Only reduced motion pins time to 0. When content is merely inactive, the current t is still
    // used.
    val tt = if (reduceMotion) 0.0 else t.toDouble()
    paintInk { val c = this; drawFire(c, scale * 2.4f, scale * 2.0f, scale, heat.toDouble(), tt) }
  }
}

// 焰心光晕、三层随时间摆动的火焰、两根柴、四颗上升的余烬。
private fun drawFire(ink: InkCtx, w: Float, h: Float, k: Float, heat: Double, tt: Double) {
  // The flames rest on a baseline at 88% of the canvas height.
  val cx = w / 2f; val base = h * 0.88f
  val blur = ink.blurSigma
  ink.blurSigma = 0.35f * k
  try {
    // Glow opacity is 0.24·heat plus a ±0.05 flicker, capped at 0.50. Heat 1 therefore swings
    // between 0.19 and 0.29, while heat 2 is clipped at its peaks.
    ink.fill(pen.circle(Offset(cx, base - 0.38f * k), 1.05f * k), InkRGB("F4A94E").c(min(0.50, 0.24 * heat + sin(tt * 3.0) * 0.05)))
  } finally {
    ink.blurSigma = blur
  }
  class Layer(val color: InkRGB, val w: Float, val h: Float, val a: Double)
  // Layers are drawn from the widest red to the narrowest pale core, so each smaller flame paints
  // over the one before it.
  listOf(Layer(InkRGB("D8573A"), 0.52f, 0.96f, 0.82), Layer(InkRGB("EE9A45"), 0.38f, 0.72f, 0.86), Layer(InkRGB("FFE6A8"), 0.20f, 0.44f, 0.95)).forEachIndexed { idx, f ->
    val phase = tt * (3.0 + idx) + idx * 2.0
    /**
     * The tip sways by up to ±0.05k, and the height oscillates between 80% and 100% of f.h·k. For
     * layer 0 at k = 100, the height ranges from 76.8 to 96.
     */
    val sway = 0.05f * (sin(phase).toFloat() * k); val ht = f.h * k * (sin((4.0 + idx) * tt + idx) * 0.1 + 0.9).toFloat(); val wd = f.w * k
    /**
     * The flame is a teardrop of two mirrored cubics joining the tip to (cx, base). Sway moves the
     * tip and outer control points but never the base point.
     */
    val path = Path().apply { moveTo(cx + sway, base - ht); cubicTo(cx + wd * 0.75f + sway, base - ht * 0.5f, cx + wd * 0.5f, base, cx, base); cubicTo(cx - wd * 0.5f, base, cx - wd * 0.75f + sway, base - ht * 0.5f, cx + sway, base - ht) }
    /**
     * Layer opacity scales with 0.6·heat + 0.4, so a cold fire still shows its flames at 40% of
     * their base alpha.
     */
    ink.fill(path, f.color.c(f.a * (0.6 * heat + 0.4)))
  }
  // Two crossed logs sit at the baseline.
  pen.brush(ink, listOf(Offset(cx - 0.46f * k, base + 0.02f * k), Offset(cx, base - 0.03f * k), Offset(cx + 0.44f * k, base - 0.10f * k)), 0.12f * k, 0.10f * k, InkRGB("4A3A2C").c(0.9), 0.1f)
  pen.brush(ink, listOf(Offset(cx - 0.40f * k, base - 0.08f * k), Offset(cx, base + 0.00f), Offset(cx + 0.42f * k, base + 0.05f * k)), 0.10f * k, 0.12f * k, InkRGB("5E4836").c(0.9), 0.1f)
  // Each ember's progress cycles from 0 to 1 every 1/0.6 ≈ 1.67 time units, staggered by 0.27 per
  // ember. It rises from 0.5k to 1.2k above the base, drifts ±0.18k sideways and fades as it
  // climbs.
  repeat(4) { i ->
    val prog = (tt * 0.6 + i * 0.27) % 1.0; val x = cx + sin(tt * 2.0 + i * 2.1).toFloat() * k * 0.18f; val y = base - (0.5f + prog.toFloat() * 0.7f) * k
    ink.fill(pen.circle(Offset(x, y), 0.8f), InkRGB("F08A3C").c((1 - prog) * 0.8 * heat))
  }
}

/**
 * Draws a hill with a dark rounded fire mouth and a glowing ember, plus a smoke wisp when sparks
 * is true.
 */
@Composable
internal fun DreamHearth(sparks: Boolean, width: Float, height: Float, modifier: Modifier = Modifier) {
  Canvas(modifier.fixedSize(width, height)) {
    paintInk { val c = this
      val ground = Offset(width * 0.04f, height)
      // The hill top sits at 55% of the height, and the middle control point bows it up a further
      // 10%.
      val hill = Path().apply { moveTo(ground.x, height); lineTo(width * 0.10f, height * 0.55f); quadraticTo(width * 0.5f, height * 0.55f - height * 0.1f, width * 0.9f, height * 0.55f); lineTo(width * 0.96f, height); close() }
      c.fill(hill, inkLinear(listOf(InkRGB("CFC3AE").c(), InkRGB("958876").c()), Offset(0f, height * 0.55f), Offset(0f, height)))
      c.stroke(hill, inkProp.c(0.5), 0.7f)
      // The mouth spans 36–64% of the width. Its corner radius of 0.14w is half its 0.28w width,
      // so the ends are fully round.
      c.fill(Path().apply { addRoundRect(RoundRect(Rect(width * 0.36f, height * 0.72f, width * 0.36f + width * 0.28f, height), CornerRadius(width * 0.14f))) }, inkProp.c(0.78))
      c.fill(pen.circle(Offset(width * 0.5f, height * 0.9f), width * 0.07f), InkRGB("F08A3C").c(0.95))
      // 炉上升起的一缕烟痕
      if (sparks) {
        // The wisp starts just above the hilltop and ends at -0.1h, above the canvas top.
        pen.brush(c, listOf(Offset(width * 0.52f, height * 0.55f - height * 0.04f), Offset(width * 0.46f, height * 0.55f - height * 0.3f), Offset(width * 0.56f, height * 0.55f - height * 0.6f), Offset(width * 0.5f, -height * 0.1f)), 1.8f, 4.5f, inkProp.c(0.14))
      }
    }
  }
}

/**
 * Draws a woven basket: a gradient oval for the body, five vertical weave strokes, an outline and
 * an arched handle.
 */
@Composable
internal fun DreamBasket(width: Float, height: Float, modifier: Modifier = Modifier) {
  Canvas(modifier.fixedSize(width, height)) {
    paintInk { val c = this
      val r = Rect(0f, height * 0.35f, width, height * 0.35f + height * 0.62f)
      val body = ovalIn(r.left, r.top, r.width, r.height)
      c.fill(body, inkLinear(listOf(InkRGB("D8BE8C").c(), InkRGB("B5946A").c()), Offset(0f, r.top), Offset(0f, r.bottom)))
      // The weave strokes sit at 16%, 33%, 50%, 67% and 84% of the width, each bowed 4% to the
      // right at the middle.
      repeat(5) { i -> val x = width * (0.16f + i * 0.17f); pen.brush(c, listOf(Offset(x, r.top + height * 0.08f), Offset(x + width * 0.04f, r.center.y), Offset(x, r.bottom - height * 0.06f)), 0.5f, 0.5f, InkRGB("7E6238").c(0.45)) }
      c.stroke(body, inkProp.c(0.5), 0.7f)
      // The body centre is at 0.66h, so this quadratic handle peaks at 0.5·0.66h − 0.25h = 0.08h,
      // just inside the canvas top.
      c.stroke(Path().apply { moveTo(width * 0.12f, r.center.y); quadraticTo(width * 0.5f, -height * 0.5f, width * 0.88f, r.center.y) }, InkRGB("7E6238").c(0.80), 1.1f)
    }
  }
}

/**
 * Draws a sprout: a stem from the bottom centre up to 28% of the height, two leaves at different
 * angles, and a faint ground shadow.
 */
@Composable
internal fun DreamSprout(width: Float, height: Float, modifier: Modifier = Modifier) {
  Canvas(modifier.fixedSize(width, height)) {
    paintInk { val c = this
      val stem = Offset(width / 2f, height)
      pen.brush(c, listOf(stem, Offset(width * 0.5f + 0.8f, height * 0.6f), Offset(width * 0.5f, height * 0.28f)), 1.8f, 0.8f, InkRGB("4E7A48").c(0.90))
      pen.leaf(c, Offset(width * 0.5f, height * 0.42f), -2.5f, width * 0.62f, width * 0.34f, InkRGB("8FB886").c(0.92), InkRGB("3F6A3E").c(0.4))
      pen.leaf(c, Offset(width * 0.5f, height * 0.30f), -0.65f, width * 0.70f, width * 0.36f, InkRGB("A9CC9A").c(0.95), InkRGB("3F6A3E").c(0.4))
      c.fill(pen.ellipse(Offset(width * 0.5f, height * 1.0f), width * 0.28f, height * 0.04f), inkProp.c(0.14))
    }
  }
}

/**
 * Draws a short sword pointing up: the blade from the tip to 72% of the height, then the
 * crossguard, the red grip and the pommel.
 */
@Composable
internal fun DreamBlade(width: Float, height: Float, modifier: Modifier = Modifier) {
  Canvas(modifier.fixedSize(width, height)) {
    paintInk { val c = this
      val cx = width / 2f
      val blade = Path().apply { moveTo(cx, 0f); lineTo(cx + width * 0.22f, height * 0.14f); lineTo(cx + width * 0.18f, height * 0.72f); lineTo(cx - width * 0.18f, height * 0.72f); lineTo(cx - width * 0.22f, height * 0.14f); close() }
      c.fill(blade, inkLinear(listOf(InkRGB("F1EFE8").c(), InkRGB("B3B5B6").c()), Offset(cx - width * 0.2f, 0f), Offset(cx + width * 0.2f, 0f)))
      c.stroke(blade, inkProp.c(0.55), 0.6f)
      pen.brush(c, listOf(Offset(cx, height * 0.04f), Offset(cx, height * 0.70f)), 0.5f, 0.5f, inkProp.c(0.22))
      // The crossguard spans cx ± 0.7w, extending 0.2w past each side of the canvas.
      pen.brush(c, listOf(Offset(cx - width * 0.70f, height * 0.74f), Offset(cx, height * 0.76f), Offset(cx + width * 0.70f, height * 0.74f)), 1.6f, 1.6f, InkRGB("6E5036").c(0.95), 0.3f)
      pen.brush(c, listOf(Offset(cx, height * 0.76f), Offset(cx, height * 0.96f)), width * 0.30f, width * 0.30f, InkRGB("C2453A").c(0.92))
      c.fill(pen.circle(Offset(cx, height * 0.98f), width * 0.20f), InkRGB("6E5036").c(0.95))
    }
  }
}

/**
 * Draws a small closed book, tilted −5°, shadowed and clipped to a continuous rounded shape, with
 * a coloured spine strip and three text lines.
 */
@Composable
internal fun DreamBook(width: Float, height: Float, modifier: Modifier = Modifier) {
  val shape = ContinuousRoundedRectShape((height * 0.10f).dp)
  Canvas(modifier.fixedSize(width, height).rotate(-5f).iosShadow(inkProp.c(0.10), 1.6.dp, 0.dp, 1.2.dp, shape).clip(shape)) {
    val w = size.width; val h = size.height
    drawRect(Color(0xFFF4EBDA))
    drawRect(BiographyStyle.vermilion.copy(alpha = 0.85f), size = Size(w * 0.16f, h))
    // Line thickness is 6% of the height but never under 1 dp.
    val lh = max(1.dp.toPx(), h * 0.06f); val gap = h * 0.13f
    // y0 centres the block of three lines and two gaps. The lines start at 0.35w, so a 0.5w line
    // is centred at 0.6w. For example, h = 40 px gives lh = 2.4, gap = 5.2, and y0 = (40 − 17.6)/2
    // = 11.2.
    val y0 = (h - (3 * lh + gap * 2)) / 2f; val x = w * 0.6f - w * 0.5f / 2f
    repeat(3) { i -> drawRoundRect(Color(0xFF3A3530).copy(alpha = 0.32f), topLeft = Offset(x, y0 + i * (lh + gap)), size = Size((if (i == 2) 0.3f else 0.5f) * w, lh), cornerRadius = CornerRadius(lh / 2f)) }
    val inset = 0.3.dp.toPx()
    // The corner radius is the dp radius times density, in px, minus the inset, so the border
    // follows the clipped curve.
    drawRoundRect(inkProp.c(0.45), topLeft = Offset(inset, inset), size = Size(w - inset * 2, h - inset * 2), cornerRadius = CornerRadius(height * 0.10f * density - inset), style = Stroke(width = 0.6.dp.toPx()))
  }
}

/**
 * Draws a pond: an oval of water whose colours darken with the palette's night value, two ripple
 * strokes, an outline and a shore shadow.
 */
@Composable
internal fun DreamPond(night: Double, seed: Int, width: Float, height: Float, modifier: Modifier = Modifier) {
  // The palette is rebuilt only when night or seed changes.
  val palette = remember(night, seed) { InkPalette(seed, night) }
  Canvas(modifier.fixedSize(width, height)) {
    paintInk { val c = this
      val r = Rect(0f, height * 0.10f, width, height * 0.10f + height * 0.80f)
      val water = ovalIn(r.left, r.top, r.width, r.height)
      // Both gradient stops are mixed toward dark blues by palette.night·0.6, so a night value of
      // 1 moves them 60% of the way.
      c.fill(water, inkLinear(listOf(InkRGB("A9CAD8").mix(InkRGB("2D3550"), palette.night * 0.6).c(0.90), InkRGB("7FAAC0").mix(InkRGB("1F2539"), palette.night * 0.6).c(0.95)), Offset(0f, r.top), Offset(0f, r.bottom)))
      // The ripples sit at 34% and 64% of the water height, starting at 22% and 32% of the width.
      repeat(2) { i -> val y = r.top + r.height * (0.34f + i * 0.30f); val x0 = width * (0.22f + i * 0.10f); pen.brush(c, listOf(Offset(x0, y), Offset(x0 + width * 0.20f, y + 0.6f), Offset(x0 + width * 0.42f, y)), 0.2f, 0.2f, palette.paper.c(0.7), 3f) }
      c.stroke(water, palette.ink.c(0.30), 0.6f)
      pen.brush(c, listOf(Offset(width * 0.06f, r.center.y + 1f), Offset(width * 0.30f, r.bottom + 0.5f), Offset(width * 0.55f, r.bottom + 0.6f)), 0.4f, 1.1f, palette.ink.c(0.20))
    }
  }
}

/** 四级实心台阶，逐级收窄，外加描边。 */
@Composable
internal fun DreamSteps(width: Float, height: Float, modifier: Modifier = Modifier) {
  Canvas(modifier.fixedSize(width, height)) {
    val stair = Path()
    // Step i is (1 − 0.18i) wide and a quarter of the height tall, stacked upward from the bottom,
    // so widths run 100%, 82%, 64% and 46%. Each step is 1 dp shorter than its slot, which leaves
    // a gap.
    repeat(4) { i ->
      val sw = size.width * (1f - i * 0.18f); val sh = size.height / 4f; val sx = (size.width - sw) / 2f; val sy = size.height - (i + 1) * sh
      stair.addRoundRect(RoundRect(Rect(sx, sy, sx + sw, sy + sh - 1.dp.toPx()), CornerRadius(2.dp.toPx())))
    }
    // All four steps share one path, so they are filled once and stroked once.
    drawPath(stair, Color(0xFFC9BFAC).copy(alpha = 0.9f))
    drawPath(stair, inkProp.c(0.42), style = Stroke(width = 0.6.dp.toPx()))
  }
}
