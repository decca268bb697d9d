/*
 * Draws the ink-style canvas pieces of a mindful-moment scene: a cushion, an incense stick
 * standing in a dish with an ember and smoke, expanding breath ripples, and two animated water
 * backdrops, a tide and a stream. Each composable sizes a Canvas with fixedSize and paints inside
 * paintInk through a shared InkCtx. Layers are painted back to front, so later fills and pen
 * strokes cover earlier ones. Animated pieces read seconds from rememberFrameSeconds and draw a
 * fixed pose when reduce-motion is on. Every temporary blur, blend or canvas-transform change is
 * saved and restored in a finally block, so each step leaves the context as it found it.
 */
package com.belnorel.app.feature.tools.mindfulmoment

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path

import com.belnorel.app.design.LocalAppContentIsActive
import com.belnorel.app.feature.biography.fixedSize
import com.belnorel.app.feature.biography.paintInk
import com.belnorel.app.feature.biography.rememberFrameSeconds
import com.belnorel.app.feature.biography.ink.SeededRandom
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.inkEllipsePath
import com.belnorel.app.feature.today.scene.inkLinear
import com.belnorel.app.feature.today.scene.inkRadial
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.feature.today.scene.inkRoundRectPath
import com.belnorel.app.ink.InkRGB
import com.belnorel.app.shared.rememberReduceMotion

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Seconds for one breath ring to grow and fade. With three rings offset by a third of a cycle, a
 * new ring starts every 2 s.
 */
private const val RIPPLE_PERIOD = 6.0

/**
 * Shorthand for Offset, used by every point list below.
 */
private fun pt(x: Float, y: Float): Offset = Offset(x, y)

@Composable
fun MindfulCushion(
    size: Float,
    modifier: Modifier = Modifier,
    isNight: Boolean = false,
) {
    // Canvas width is 1.1·size. Height is the top face height 1.4·s plus the side depth 0.42·s,
    // where s = 0.36·size. For size 100: s = 36 and the canvas is 110 × 65.52.
    val w = size * 1.1f
    val s = size * 0.36f
    val h = s * 1.4f + s * 0.42f
    Canvas(modifier.fixedSize(w, h)) {
        paintInk { val c = this
            val pen = MindfulInk.pen
            val pal = MindfulInk.pal(isNight)
            val cx = w / 2f
            val cy = h / 2f
            val rx = size / 2f
            val ry = s / 2f
            // The mix weight is 0 by day and 0.75 at night for all four face colours.
            val nightK = if (isNight) 1.0 else 0.0

            // Paleta: de noche cada tono se mezcla hacia uno más oscuro.
            val glazeTop = InkRGB("E9D9B0").mix(InkRGB("A8946B"), nightK * 0.75)
            val glazeSide = InkRGB("C9B07F").mix(InkRGB("857154"), nightK * 0.75)
            val base = InkRGB("B89E70").mix(InkRGB("7C6A4C"), nightK * 0.75)       // cara frontal
            val baseDeep = InkRGB("8F7852").mix(InkRGB("574A36"), nightK * 0.75)   // sombra inferior

            // 1) Sombra de contacto
            val depth = s * 0.42f
            // front is the centre line of the bottom rim: the top ellipse centred at cy, shifted
            // down by depth. The shadow, side fill, folds and tassel all measure from it.
            val front = cy + depth
            // The blur sigma is shared by every later fill, so it is saved, set to 5 for the
            // shadow only, and put back in finally even if the fill throws.
            val savedBlur = c.blurSigma
            c.blurSigma = 5f
            try {
                c.fill(
                    pen.ellipse(pt(cx, front + s * 0.08f), size * 0.54f, s * 0.45f),
                    MindfulInk.shadow.c(if (isNight) 0.30 else 0.18),
                )
            } finally {
                c.blurSigma = savedBlur
            }

            // 2) Cara frontal + pliegues
            run {
                // The side is a rectangle from cy down to front, united with a full oval centred
                // on front. Together they cover from the top face's centre line to the bottom rim,
                // and the top face painted later hides the upper part.
                val left = cx - rx
                val right = rx * 2f + left
                val ovalTop = front - ry
                val zone = Path().apply {
                    addRect(Rect(left, cy, right, front))
                    addOval(Rect(left, ovalTop, right, ry * 2f + ovalTop))
                }
                // The gradient runs from base at the top-face centre line to baseDeep at the
                // lowest point, front + ry.
                c.fill(zone, inkLinear(listOf(base.c(0.96), baseDeep.c(0.98)),
                    pt(cx, cy), pt(cx, front + ry)))
                // dovelas (cada pliegue desciende lo mismo que la base)
                repeat(13) { i ->
                    val x = cx - rx * 0.94f + (i.toFloat() / 12f) * rx * 1.88f
                    // There are 13 folds, spaced evenly over ±0.94·rx. yTop is the lower half of
                    // the top ellipse at that x, so each fold starts on the front rim and runs
                    // down by depth. maxOf keeps the root term from going negative. Example: i = 0
                    // gives √0.1164 ≈ 0.34, so the fold starts 0.34·ry below cy; i = 6 starts at
                    // cy + ry.
                    val yTop = cy + sqrt(maxOf(0f, 1f - ((x - cx) / rx) * ((x - cx) / rx))) * ry
                    val yBot = yTop + depth
                    // pen.fixed keyed by the fold index bends the middle point sideways (salt 61)
                    // and varies the alpha (salt 62).
                    pen.brush(
                        c,
                        listOf(
                            pt(x, yTop + 0.5f),
                            pt(x + (pen.fixed(i, 61) - 0.5f) * 0.8f, (yTop + yBot) / 2f),
                            pt(x, yBot - 0.5f),
                        ),
                        0.5f, 0.7f,
                        InkRGB("5E4A2E").c((0.22 + pen.fixed(i, 62) * 0.2) * (if (isNight) 0.9 else 1.0)),
                    )
                }
            }

            // 3) Canto lateral: arco inferior
            val rim = (0..10).map { i ->
                val a = PI.toFloat() * i / 10f
                // Angles 0..π give sin ≥ 0, so these 11 points trace the near half of the ellipse
                // shifted down by depth, which is the bottom rim.
                pt(cx + cos(a) * rx, cy + depth + sin(a) * ry)
            }
            pen.brush(c, rim, 0.6f, 0.6f, pal.ink.c(if (isNight) 0.30 else 0.50), 1.4f)

            // 4) Cara superior
            val center = pt(cx, cy)
            // The top face covers the upper part of the side fill. Its radial gradient is centred
            // 0.2·ry below the face centre, with radius rx.
            val upper = pen.ellipse(center, rx, ry)
            c.fill(
                upper,
                inkRadial(listOf(glazeSide.c(0.98), glazeTop.c(0.98)),
                    pt(cx, cy + ry * 0.20f), rx),
            )
            // vetas en espiral
            val veins = (0..110).map { i ->
                val t = i.toFloat() / 110
                // The spiral has 111 points. The radius fraction climbs from 0.06 to 0.98 while
                // the angle makes 4.2 turns, scaled separately by rx and ry so the spiral fits the
                // ellipse. At i = 55: t = 0.5, rr = 0.52, and the angle is 2.1 turns.
                val rr = 0.06f + 0.92f * t
                val th = t * 4.2f * 2f * PI.toFloat()
                pt(rx * rr * cos(th) + cx, ry * rr * sin(th) + cy)
            }
            pen.brush(c, veins, 0.4f, 0.7f, InkRGB("6E5732").c(if (isNight) 0.46 else 0.36), 0.3f)
            // Ticks go on spiral points 6, 9, … 108. (dx, dy) is the step from the previous point,
            // and (nx, ny) is that step turned a quarter and normalised, so each tick crosses the
            // spiral and leans forward by 0.4 of the step. The 0.001 floor avoids dividing by
            // zero. half is at least 1, so ticks stay visible on small cushions.
            for (k in 6 until 110 step 3) {
                val dx = veins[k].x - veins[k - 1].x
                val dy = veins[k].y - veins[k - 1].y
                val len = maxOf(hypot(dx.toDouble(), dy.toDouble()).toFloat(), 0.001f)
                val nx = -dy / len
                val ny = dx / len
                val half = maxOf(1f, rx * 0.032f)
                pen.brush(
                    c,
                    listOf(
                        pt(veins[k].x - nx * half, veins[k].y - ny * half),
                        pt(veins[k].x + nx * half + dx * 0.4f, veins[k].y + ny * half + dy * 0.4f),
                    ),
                    0.35f, 0.2f,
                    InkRGB("6E5732").c(0.18 + 0.12 * pen.fixed(k, 65)),
                )
            }

            // 5) Botón central
            c.fill(pen.ellipse(center, rx * 0.07f, ry * 0.07f), InkRGB("5E4A2E").c(0.50))

            // 6a) Destello especular
            val savedBlur2 = c.blurSigma
            // The highlight uses a softer blur of 3 on a flat ellipse 0.44·ry above the centre.
            // Night lowers its alpha from 0.34 to 0.16.
            c.blurSigma = 3f
            try {
                c.fill(
                    pen.ellipse(pt(cx, cy - ry * 0.44f), rx * 0.5f, ry * 0.20f),
                    MindfulInk.white.c(if (isNight) 0.16 else 0.34),
                )
            } finally {
                c.blurSigma = savedBlur2
            }

            // 6b) Contornos de la cara superior: mitad delantera y mitad trasera
            val frontArc = (0..10).map { i ->
                val a = PI.toFloat() * i / 10f
                // Angles 0..π (sin ≥ 0) give the near half of the rim, drawn stronger. Adding π
                // below gives the far half, drawn thinner and fainter.
                pt(cx + rx * cos(a), cy + ry * sin(a))
            }
            val backArc = (0..10).map { i ->
                val a = PI.toFloat() * i / 10f + PI.toFloat()
                pt(cx + rx * cos(a), cy + ry * sin(a))
            }
            pen.brush(c, frontArc, 0.5f, 0.5f, pal.ink.c(if (isNight) 0.28 else 0.46), 1.2f)
            pen.brush(c, backArc, 0.35f, 0.35f, pal.ink.c(if (isNight) 0.14 else 0.24), 0.8f)

            // 6c) Borla bermellón
            val tx = cx + rx * 0.46f
            // The tassel hangs from the front rim. At x = cx + 0.46·rx the rim lies √(1 − 0.46²) ≈
            // 0.89 of ry below cy. The tassel is then moved 0.42·depth down the side face.
            val ty = cy + ry * 0.89f + depth * 0.42f
            pen.brush(
                c,
                listOf(pt(tx, ty), pt(tx + 0.6f, ty + depth * 0.28f), pt(tx + 0.2f, ty + depth * 0.46f)),
                size * 0.012f, size * 0.005f,
                MindfulInk.vermilion.c(0.85),
            )
            // The knot circle sits at the top of the strand.
            c.fill(pen.circle(pt(tx, ty), size * 0.014f), MindfulInk.vermilion.c(0.92))
        }
    }
}

@Composable
fun MindfulIncense(
    size: Float,
    progress: Double,
    isLit: Boolean,
    modifier: Modifier = Modifier,
    isNight: Boolean = false,
    burntOut: Boolean = false,
) {
    // The dish is 0.58·size wide and 0.34 of that high. The canvas is 1.3× the dish wide and size
    // + dishH tall. For size 100: dish 58 × 19.72, canvas 75.4 × 119.72.
    val dishW = size * 0.58f
    val dishH = dishW * 0.34f
    val w = dishW * 1.3f
    val h = size + dishH

    val reduceMotion = rememberReduceMotion()
    val appActive = LocalAppContentIsActive.current
    // Progress changes are eased linearly over 250 ms, so the stick shortens smoothly instead of
    // jumping. Drawing reads burnProgress, never progress.
    val burnProgress by animateFloatAsState(
        targetValue = progress.toFloat(),
        animationSpec = tween(250, easing = LinearEasing),
        label = "mindful-incense-progress",
    )
    // Relojes separados: la brasa se detiene con movimiento reducido, el humo solo con la app inactiva.
    val flameTime = rememberFrameSeconds(reduceMotion || !appActive, 50L)
    // Reduce-motion does not pause this clock, but step 5 skips the smoke whenever reduce-motion
    // is on.
    val smokeTime = rememberFrameSeconds(!appActive, 33L)

    Canvas(modifier.fixedSize(w, h)) {
        val burn = burnProgress.toDouble()
        // Stick width scales with size but never drops below 2 px.
        val stickW = max(size * 0.034f, 2.0f)
        val tipH = size * 0.16f
        // This is the wood left above the tip. It shrinks with burn, clamped to 0..1, and is 0
        // once burntOut. Example: size 100, tipH 16, burn 0.25 gives 84 × 0.75 = 63.
        val visible = if (burntOut) 0f
            else (size - tipH) * (1f - min(max(burn, 0.0), 1.0).toFloat())
        val woodColor = InkRGB("5E4330").mix(InkRGB("8A6C54"), if (isNight) 0.5 else 0.0)
        val cx = w / 2f

        paintInk { val c = this
            // 1) Plato, dibujado en su propio marco desplazado.
            val dishBoxW = dishW * 1.25f
            val dishBoxH = dishH * 1.5f
            val savedBlur = c.blurSigma
            val savedBlend = c.blend
            // The dish is drawn in a translated frame. canvas.restore undoes the translation, and
            // blur and blend are reset in finally whatever drawDish changed.
            c.canvas.save()
            val dishX = (w - dishBoxW) / 2f
            // The box bottom sits 0.25·dishH below the canvas bottom. drawDish centres the dish
            // 0.75·dishH above that, so the centre lands at h − 0.5·dishH and the rim's lowest
            // point touches h.
            val dishY = h + dishH * 0.25f - dishBoxH
            try {
                c.translate(dishX, dishY)
                drawDish(c, dishW, dishH, dishBoxW, dishBoxH, burn, isNight, burntOut)
            } finally {
                c.canvas.restore()
                c.blurSigma = savedBlur
                c.blend = savedBlend
            }

            // 2) Varilla sobre el plato.
            val lift = -dishH * 0.38f
            // The stick spans stickTop to stickTop + visible = h − tipH + lift, which is exactly
            // the top of the base drawn in step 4. So the wood rests on its base at any burn
            // level. lift raises both by 0.38·dishH so the stick stands inside the dish.
            val stickBase = h - visible - tipH
            val stickTop = stickBase + lift
            val pen = MindfulInk.pen
            // No wood is drawn at full burn or once burnt out.
            if (visible > 0f) {
                c.fill(
                    inkRoundRectPath(
                        Rect(
                            cx - stickW / 2f, stickTop,
                            cx + stickW / 2f, stickTop + visible,
                        ),
                        stickW / 2f,
                    ),
                    woodColor.c(0.95),
                )
            }

            // 3) Encendido: cabo ceniciento + brasa en la punta.
            if (isLit && !burntOut && visible > 2f) {
                // The ember shows only while lit, not burnt out, and with more than 2 px of wood
                // left.
                val t = flameTime.value
                // flick swings between 0.6 and 1.0 following sin(1.4·t); reduce-motion fixes it at
                // 0.7. It scales the glow alpha, and above 0.85 it picks the brighter ember
                // colour.
                val flick = if (reduceMotion) 0.7 else (sin(t * 1.4) * 0.5 + 0.5) * 0.4 + 0.6
                val ash = stickW * 0.6f
                // The ember sits 0.6·stickW above the wood top. The ash streak rises above it,
                // from 0.3 to 2.5 stick widths.
                val emberY = stickTop + 0.5f - ash
                val savedBlur2 = c.blurSigma
                c.blurSigma = stickW * 1.3f
                try {
                    // The glow radius is 2.4·stickW, blurred by 1.3·stickW, so it spreads well
                    // beyond the stick.
                    c.fill(pen.circle(pt(cx, emberY), stickW * 2.4f), InkRGB("F4A94E").c(0.42 * flick))
                } finally {
                    c.blurSigma = savedBlur2
                }
                pen.brush(
                    c,
                    listOf(
                        pt(cx, emberY - stickW * 0.3f),
                        pt(cx, emberY - stickW * 1.4f),
                        pt(cx, emberY - stickW * 2.5f),
                    ),
                    stickW * 0.9f, stickW * 0.8f,
                    InkRGB("CFC7BC").c(0.92),
                )
                // The ember is drawn last, covering the lower end of the ash streak.
                c.fill(
                    pen.circle(pt(cx, emberY), stickW * 0.64f),
                    InkRGB(if (flick > 0.85) "F0793C" else "D8573A").c(1.0),
                )
            }

            // 4) Base bermellón de la varilla.
            val tipW = stickW * 0.78f
            // The base is 0.78 of the stick width. It is drawn whatever the burn state, so the
            // stub stays visible after burnt out.
            c.fill(
                inkRectPath(cx - tipW / 2f, (h - tipH) + lift, tipW, tipH),
                MindfulInk.vermilion.c(0.9),
            )

            // 5) Humo, en su propio marco sobre la punta.
            if (isLit && !burntOut && !reduceMotion && visible > 2f) {
                // Smoke needs the ember's conditions plus reduce-motion off.
                val smokeW = size * 0.4f
                val smokeH = size * 0.9f
                val savedBlur3 = c.blurSigma
                val savedBlend3 = c.blend
                c.canvas.save()
                val smokeX = cx - smokeW / 2f
                // Since lift is −0.38·dishH, smokeY equals stickTop − smokeH + 2, so the plume's
                // box bottom meets the burning tip.
                val smokeY = stickBase - smokeH - dishH * 0.38f + 2f
                try {
                    c.translate(smokeX, smokeY)
                    drawSmoke(c, smokeW, smokeH, isNight, smokeTime.value)
                } finally {
                    c.canvas.restore()
                    c.blurSigma = savedBlur3
                    c.blend = savedBlend3
                }
            }
        }
    }
}

/**
 * Paints the dish inside a local szW × szH box whose origin the caller has translated. The dish
 * centre is szW/2 across and 0.75·dishH above the box bottom. Layers go shadow, dark underside,
 * rim, hollow, back highlight and front outline, then ash.
 */
private fun drawDish(
    c: InkCtx,
    dishW: Float,
    dishH: Float,
    szW: Float,
    szH: Float,
    progress: Double,
    isNight: Boolean,
    burntOut: Boolean,
) {
    val pen = MindfulInk.pen
    val pal = MindfulInk.pal(isNight)
    val center = pt(szW / 2f, szH - dishH * 0.75f)
    val rx = dishW / 2f
    val ry = dishH / 2f

    // Sombra de contacto.
    val savedBlur = c.blurSigma
    c.blurSigma = 3.0f
    try {
        c.fill(
            pen.ellipse(pt(center.x, center.y + dishH * 0.3f), rx * 1.1f, ry * 0.8f),
            MindfulInk.shadow.c(if (isNight) 0.28 else 0.16),
        )
    } finally {
        c.blurSigma = savedBlur
    }
    // Rim and hollow colours are mixed halfway toward their night tone at night.
    val rimColor = InkRGB("4A4348").mix(InkRGB("6A6670"), if (isNight) 0.5 else 0.0)
    val interiorColor = InkRGB("6E656B").mix(InkRGB("8C8894"), if (isNight) 0.5 else 0.0)
    // Cuerpo inferior (sombra bajo el borde).
    c.fill(pen.ellipse(pt(center.x, center.y + dishH * 0.14f), rx, ry), InkRGB("262125").mix(InkRGB("3C3A46"), if (isNight) 0.6 else 0.0).c(0.95))
    // Borde y hueco interior.
    c.fill(pen.ellipse(center, rx, ry), rimColor.c(0.96))
    // The hollow is 0.74 × 0.66 of the rim and 0.05·ry higher. This leaves 0.39·ry of rim at the
    // front and 0.29·ry at the back.
    c.fill(pen.ellipse(pt(center.x, center.y - ry * 0.05f), rx * 0.74f, ry * 0.66f), interiorColor.c(0.78))
    // Reflejo en el borde trasero y contorno del delantero.
    val topArc = (0..8).map { i ->
        val a = i * 2.5132742f / 8f + 3.4557521f
        // Nine points evenly spaced over a fixed angular span trace the back rim at 0.97 of its
        // radii. The bottom arc below uses the same span at a different start for the front
        // outline.
        pt(center.x + rx * 0.97f * cos(a), center.y + 0.97f * ry * sin(a))
    }
    pen.brush(c, topArc, 0.3f, 0.3f, MindfulInk.white.c(0.42), 1.5f)
    val bottomArc = (0..8).map { i ->
        val a = i * 2.5132742f / 8f + 0.31415927f
        pt(center.x + cos(a) * rx, center.y + sin(a) * ry)
    }
    pen.brush(c, bottomArc, 0.4f, 0.4f, pal.ink.c(if (isNight) 0.30 else 0.55), 1.4f)

    // Ceniza quemada.
    if (burntOut || progress > 0.12) {
        // Ash is drawn only past progress 0.12 or when burntOut. It grows from 0.18 to 0.46 of
        // dishW and from 0.16 to 0.36 of dishH; burntOut uses the full-burn size. At progress 0.5
        // it is 0.32·dishW × 0.26·dishH with alpha 0.6.
        val ashW = if (burntOut) dishW * 0.46f else (0.18 + 0.28 * progress).toFloat() * dishW
        val ashH = dishH * if (burntOut) 0.36f else (0.16 + 0.2 * progress).toFloat()
        val ashCenter = pt(center.x, center.y - dishH * 0.02f)
        c.fill(
            pen.ellipse(ashCenter, ashW / 2f, ashH / 2f),
            InkRGB("D2CBC1").c(if (burntOut) 0.92 else 0.35 + 0.5 * progress),
        )
        // A shallow three-point stroke crosses the ash, peaking 0.1·ashH above its centre.
        pen.brush(
            c,
            listOf(
                pt(ashCenter.x - ashW * 0.3f, ashCenter.y),
                pt(ashCenter.x, ashCenter.y - ashH * 0.1f),
                pt(ashCenter.x + ashW * 0.3f, ashCenter.y),
            ),
            0.3f, 0.3f, InkRGB("8F877C").c(0.35),
        )
    }
}

/**
 * Builds a wavy column of 29 points in a w × h box, with s running from 0 at the bottom to 1 at
 * the top. Two sines with opposite time terms make it drift. Sway grows from 6 px to 28 px toward
 * the top, plus a smaller ripple of up to 3 px. The plume is light at night and dark by day.
 */
private fun drawSmoke(c: InkCtx, w: Float, h: Float, isNight: Boolean, t: Double) {
    val base = if (isNight) InkRGB("E8E2D2") else InkRGB("4A4650")
    val pen = MindfulInk.pen
    val half = w / 2f
    val list = mutableListOf<Offset>()
    for (i in 0..28) {
        val s = i / 28.0
        val y = (1f - s.toFloat()) * h
        val xOff = sin(5.2 * s - 0.9 * t) * (6 + 22 * s) + sin(11.0 * s + 0.37 * t) * 3 * s
        list.add(pt(xOff.toFloat() + half, y))
    }
    // Siete tramos que se ensanchan y se desvanecen hacia arriba.
    val savedBlur = c.blurSigma
    c.blurSigma = 0.9f
    try {
        for (seg in 0 until 7) {
            // Each of the seven segments covers four steps and takes two extra points, so
            // neighbours overlap and strokes join. Segment 0 uses points 0–5 and segment 1 uses
            // 4–9. min(28, …) keeps the last segment at 24–28 within the 29 points.
            val segPoints = list.subList(seg * 4, min(28, (seg + 1) * 4 + 1) + 1).toList()
            val next = (seg + 1) / 7.0
            // Width goes from seg/7·3 + 0.8 to next·3 + 0.8, so adjoining segments meet at equal
            // widths. Alpha falls with next: segment 0 by day is 0.22 × 6/7 × (1 − 0.3/7) ≈ 0.18,
            // and it reaches 0 for the top segment.
            pen.brush(
                c,
                segPoints,
                (seg / 7.0).toFloat() * 3.0f + 0.8f,
                next.toFloat() * 3.0f + 0.8f,
                base.c((if (isNight) 0.42 else 0.22) * (1.0 - next) * (1.0 - 0.3 * next)),
            )
        }
    } finally {
        c.blurSigma = savedBlur
    }
}

/**
 * Draws concentric flat ellipses that expand and fade around center, each stroked with a wider
 * faint halo.
 */
@Composable
fun MindfulBreathRipple(
    center: Offset,
    scale: Float,
    isLightInk: Boolean,
    width: Float,
    height: Float,
    modifier: Modifier = Modifier,
    paused: Boolean = false,
) {
    val reduceMotion = rememberReduceMotion()
    val appActive = LocalAppContentIsActive.current
    // Being paused, reduce-motion or an inactive app each stop this clock.
    val time = rememberFrameSeconds(paused || reduceMotion || !appActive, 33L)
    // The colour is rebuilt only when isLightInk changes.
    val inkColor = remember(isLightInk) { if (isLightInk) InkRGB("F4EFE6") else InkRGB("2B2723") }

    Canvas(modifier.fixedSize(width, height)) {
        val p = time.value
        paintInk { val g = this
            // Anillos que se expanden con un halo exterior; tres fases escalonadas.
            val rings = if (reduceMotion) 1 else 3
            for (k in 0 until rings) {
                // Each ring's phase is time over the 6 s period, offset by k/3 and wrapped to
                // 0..1, so the rings stay a third of a cycle apart. Reduce-motion draws one ring
                // fixed at 0.45.
                val prog = if (reduceMotion) 0.45 else ((p / RIPPLE_PERIOD) + k.toDouble() / rings) % 1.0
                val fade = 1.0 - prog
                // The size eases out: 1 − fade² rises fast, then slows. rx is the full width, from
                // 0.35·scale at the start to 1.7·scale at the end; at prog 0.5 it is 1.3625·scale.
                // ry is 0.34 of rx, a flat ellipse.
                val rx = (0.35f + 1.35f * (1.0 - fade.pow(2)).toFloat()) * scale
                val ry = rx * 0.34f
                // Alpha falls linearly with fade from 0.5 (light ink) or 0.3. fadeIn ramps it up
                // over the first 8% of the cycle so a new ring does not pop in. Example on dark
                // ink at prog 0.04: 0.3 × 0.96 × 0.5 = 0.144.
                val a = (if (isLightInk) 0.5 else 0.3) * fade
                val fadeIn = if (prog < 0.08) prog / 0.08 else 1.0
                val ringAlpha = a * fadeIn
                // left and top are the ring's box corner; adding half the size back recentres both
                // paths on center. The halo is 1.2 px wider and 0.4 px taller per side, stroked at
                // 2.6 px with 0.28 of the ring's alpha, under the 0.9 px ring.
                val left = center.x - rx / 2f
                val top = center.y - ry / 2f
                val haloRx = (rx + 2.4f) / 2f
                val haloRy = (ry + 0.8f) / 2f
                g.stroke(
                    inkEllipsePath(left - 1.2f + haloRx, top - 0.4f + haloRy, haloRx, haloRy),
                    inkColor.c(0.28 * ringAlpha),
                    2.6f,
                )
                g.stroke(inkEllipsePath(left + rx / 2f, top + ry / 2f, rx / 2f, ry / 2f), inkColor.c(ringAlpha), 0.9f)
            }
        }
    }
}

/**
 * Paints a sea below waterY in this order: mist, a coast band at the horizon, a water body under a
 * wavy surface, a blurred deep band and drifting strokes clipped to that water, then a foam ridge
 * and two foam bands. Under reduce-motion t stays 0, giving a still frame.
 */
@Composable
fun MindfulTideLayer(
    width: Float,
    height: Float,
    waterY: Float,
    isNight: Boolean,
    modifier: Modifier = Modifier,
) {
    val reduceMotion = rememberReduceMotion()
    val appActive = LocalAppContentIsActive.current
    val timeSec = rememberFrameSeconds(reduceMotion || !appActive, 33L)
    val pal = remember(isNight) { MindfulInk.pal(isNight) }
    // Backdrop colours are remembered per isNight and mixed fully to the night tone at night.
    val sky = remember(isNight) { InkRGB("A9CAD8").mix(InkRGB("5E7698"), if (isNight) 1.0 else 0.0) }
    val far = remember(isNight) { InkRGB("7FAAC0").mix(InkRGB("3F5578"), if (isNight) 1.0 else 0.0) }
    val coast = remember(isNight) { InkRGB("C2B08C").mix(InkRGB("5F6076"), if (isNight) 1.0 else 0.0) }

    Canvas(modifier.fixedSize(width, height)) {
        val t = if (reduceMotion) 0.0 else timeSec.value
        paintInk { val c = this
            val pen = MindfulInk.pen
            val sea = height - waterY

            // Bruma azul junto a la línea del agua.
            val savedBlur = c.blurSigma
            c.blurSigma = 18.0f
            try {
                c.fill(
                    pen.ellipse(pt(width * 0.35f, waterY - 6f), width * 0.6f, 22f),
                    sky.c(if (isNight) 0.14 else 0.12),
                )
                c.fill(
                    pen.ellipse(pt(width * 0.80f, waterY + 4f), width * 0.45f, 18f),
                    far.c(if (isNight) 0.12 else 0.09),
                )
            } finally {
                c.blurSigma = savedBlur
            }
            // sea is the water depth below waterY. With 4 px or less, only the mist above is
            // drawn.
            if (sea <= 4f) return@paintInk

            // swell goes 0 → 1 → 0 every 8.4 s. It keeps the horizon between 0.18 and 0.04 of sea
            // below waterY; for sea 100 that is 18 px at swell 0 and 4 px at swell 1. It also
            // brightens the foam ridge.
            val swell = 0.5 + 0.5 * sin(t * 2 * PI / 8.4)
            val horizon = waterY + sea * (0.18f - 0.14f * swell.toFloat())

            // Altura de la superficie ondulada en x.
            fun wave(x: Float): Float =
                horizon + sin(x / 38.0 + 0.9 * t).toFloat() * 2.2f + sin(x / 11.0 - t * 1.7).toFloat() * 0.8f

            // Franja de costa en el horizonte.
            val savedBlur2 = c.blurSigma
            c.blurSigma = 6.0f
            try {
                // The coast band spans from 14 px above the horizon to 10 px below it and
                // overhangs both edges, so the blur shows no ends.
                c.fill(
                    inkRectPath(-10f, horizon - 14f, width + 20f, 24f),
                    coast.c(if (isNight) 0.30 else 0.26),
                )
            } finally {
                c.blurSigma = savedBlur2
            }
            // Masa de agua (rellena hasta el fondo).
            val far2 = Path().apply {
                // The surface is sampled every 6 px from wave, two travelling sines of 2.2 and 0.8
                // px around the horizon. The path then drops to the bottom corners and closes,
                // filling everything below. far2 is reused as the clip for the next two layers.
                moveTo(0f, wave(0f))
                var x = 0f
                while (x <= width) { lineTo(x, wave(x)); x += 6f }
                lineTo(width, height)
                lineTo(0f, height)
                close()
            }
            c.fill(far2, sky.c(0.58))
            // Zona profunda, recortada al agua.
            val savedBlur3 = c.blurSigma
            val savedBlend3 = c.blend
            // Clipping to the water keeps the blurred deep band, which starts 0.34·sea below the
            // horizon, inside the surface. restore removes the clip again.
            c.canvas.save()
            try {
                c.clip(far2)
                val innerBlur = c.blurSigma
                c.blurSigma = 10.0f
                try {
                    c.fill(inkRectPath(-20f, horizon + sea * 0.34f, width + 40f, height), far.c(0.55))
                } finally {
                    c.blurSigma = innerBlur
                }
            } finally {
                c.canvas.restore()
                c.blurSigma = savedBlur3
                c.blend = savedBlend3
            }
            // Trazos que se desplazan dentro del agua.
            val savedBlur4 = c.blurSigma
            val savedBlend4 = c.blend
            c.canvas.save()
            try {
                c.clip(far2)
                // There are 12 strokes at pen.fixed depths under the horizon, each 26 + 46·fixed
                // long and moving at 6 + 8·fixed per second. px wraps over width + l and subtracts
                // l, so a stroke enters fully from the left and re-enters after leaving on the
                // right. Odd indices are white at 0.42, even ones ink at 0.10.
                for (i in 0 until 12) {
                    val y0 = horizon + 8f + pen.fixed(i, 71) * (height - horizon - 10f)
                    val l = 26f + 46f * pen.fixed(i, 72)
                    val speed = 6 + pen.fixed(i, 73).toDouble() * 8
                    val px = ((t * speed + pen.fixed(i, 74).toDouble() * 500) % (width + l)).toFloat() - l
                    val light = i % 2 != 0
                    pen.brush(
                        c,
                        listOf(pt(px, y0), pt(px + l * 0.5f, y0 - 0.8f), pt(px + l, y0)),
                        0.3f, 0.2f,
                        (if (light) MindfulInk.white else pal.ink).c(if (light) 0.42 else 0.10),
                        2.5f,
                    )
                }
            } finally {
                c.canvas.restore()
                c.blurSigma = savedBlur4
                c.blend = savedBlend4
            }
            // Cresta espumosa: contorno luminoso de vaivén + sombra debajo.
            val ridgePts = mutableListOf<Offset>()
            // The ridge is sampled every 24 px and one step past width, so the stroke reaches the
            // right edge. A copy 1.6 px lower draws its shadow.
            var rx = 0f
            while (rx <= width + 24f) {
                ridgePts.add(pt(rx, wave(rx)))
                rx += 24f
            }
            pen.brush(c, ridgePts, 1.2f, 1.6f, MindfulInk.white.c(0.62 + 0.30 * swell), 0.6f)
            ridgePts.map { pt(it.x, it.y + 1.6f) }.let { offset ->
                pen.brush(c, offset, 0.5f, 0.5f, pal.ink.c(if (isNight) 0.10 else 0.14))
            }
            // Líneas de espuma en dos bandas.
            for (k in 1 until 3) {
                // The two bands lie 0.16·sea and 0.32·sea below the horizon and bob ±1.5 px on
                // their own phase. Dashes start 5% or 10% in and stop 7% or 14% short of the right
                // edge. stagger shifts the pen.fixed index so the bands get different dash lengths
                // and gaps.
                val oy = k * sea * 0.16f + horizon + sin(0.6 * t + k).toFloat() * 1.5f
                var px = width * 0.05f * k
                val stagger = k * 9
                var i = 0
                while (px < width * (1f - 0.07f * k)) {
                    val l = 22f + 34f * pen.fixed(i + stagger, 75)
                    pen.brush(
                        c,
                        listOf(pt(px, oy), pt(px + l * 0.5f, oy + 0.5f), pt(px + l, oy)),
                        0.3f, 0.3f, MindfulInk.white.c(0.30), 2.0f,
                    )
                    px += l + 10f + 14f * pen.fixed(i + stagger, 76)
                    i += 1
                }
            }
        }
    }
}

/**
 * Paints a stream below a swaying bank. Layers go mist, a water body with a clipped deep band, the
 * bank outline and its reflection, vegetation dots, 16 drifting ripples, and two floating ovals
 * with highlights and moving wakes. Reduce-motion holds t at 0.
 */
@Composable
fun MindfulStreamLayer(
    width: Float,
    height: Float,
    waterY: Float,
    isNight: Boolean,
    modifier: Modifier = Modifier,
) {
    val reduceMotion = rememberReduceMotion()
    val appActive = LocalAppContentIsActive.current
    val timeSec = rememberFrameSeconds(reduceMotion || !appActive, 33L)
    val pal = remember(isNight) { MindfulInk.pal(isNight) }
    val farStream = remember(isNight) { InkRGB("BBD3E3").mix(InkRGB("55698C"), if (isNight) 1.0 else 0.0) }
    val nearStream = remember(isNight) { InkRGB("7FA2BF").mix(InkRGB("3B4F72"), if (isNight) 1.0 else 0.0) }
    val desk = remember(isNight) { InkRGB("7FA89C").mix(InkRGB("40584F"), if (isNight) 1.0 else 0.0) }
    val boat = remember(isNight) { InkRGB("8E8678").mix(InkRGB("5A5660"), if (isNight) 1.0 else 0.0) }

    // The bank lies 8 px below waterY and sways ±5 px along x. The water shape, the outline and
    // the dots all follow it.
    fun bankY(x: Float): Float = waterY + 8f + sin(x / 60.0).toFloat() * 5f

    // Semilla fija; la animación es solo por reloj.
    val ripples = remember {
        val r = SeededRandom(23UL)
        List(16) { StreamRipple(r.next(), r.next(), r.next(), r.next()) }
    }

    Canvas(modifier.fixedSize(width, height)) {
        val t = if (reduceMotion) 0.0 else timeSec.value
        paintInk { val c = this
            val pen = MindfulInk.pen
            val sea = height - waterY

            // Bruma verdosa junto a la orilla.
            val savedBlur = c.blurSigma
            c.blurSigma = 18.0f
            try {
                c.fill(
                    pen.ellipse(pt(width * 0.30f, waterY - 4f), width * 0.6f, 22f),
                    desk.c(if (isNight) 0.14 else 0.12),
                )
                c.fill(
                    pen.ellipse(pt(width * 0.85f, waterY + 6f), width * 0.4f, 18f),
                    desk.c(0.08),
                )
            } finally {
                c.blurSigma = savedBlur
            }
            // With 4 px of water or less, only the mist is drawn.
            if (sea <= 4f) return@paintInk

            // (1) Agua: masa hasta el fondo + zona profunda recortada al agua.
            val far2 = Path().apply {
                // The bank is sampled every 8 px and closed to the bottom corners. The deep band,
                // from 0.4·sea below waterY, is clipped to it.
                moveTo(0f, bankY(0f))
                var x = 0f
                while (x <= width) { lineTo(x, bankY(x)); x += 8f }
                lineTo(width, height)
                lineTo(0f, height)
                close()
            }
            c.fill(far2, farStream.c(0.55))
            val savedBlur2 = c.blurSigma
            val savedBlend2 = c.blend
            c.canvas.save()
            try {
                c.clip(far2)
                val innerBlur = c.blurSigma
                c.blurSigma = 10.0f
                try {
                    c.fill(inkRectPath(-20f, waterY + sea * 0.4f, width + 40f, height), nearStream.c(0.55))
                } finally {
                    c.blurSigma = innerBlur
                }
            } finally {
                c.canvas.restore()
                c.blurSigma = savedBlur2
                c.blend = savedBlend2
            }
            // Contorno de la orilla con reflejo bajo el agua.
            val bankPts = mutableListOf<Offset>().apply {
                // The outline is sampled every 16 px, one step past the right edge. A white copy
                // 1.5 px lower reads as a reflection.
                var x = 0f
                while (x <= width + 16f) { add(pt(x, bankY(x))); x += 16f }
            }
            pen.brush(c, bankPts, 0.7f, 1.0f, pal.ink.c(if (isNight) 0.18 else 0.26), 0.5f)
            bankPts.map { pt(it.x, it.y + 1.5f) }.let { off ->
                pen.brush(c, off, 0.5f, 0.5f, MindfulInk.white.c(0.34))
            }
            // (2) Puntos de vegetación sobre la orilla.
            for (i in 0 until 8) {
                // Eight dots sit at pen.fixed positions across the width, 1.5 px above the bank
                // line.
                val x = width * pen.fixed(i, 77)
                c.fill(
                    pen.circle(pt(x, bankY(x) - 1.5f), 0.9f + 0.8f * pen.fixed(i, 78)),
                    desk.mix(InkRGB("3F6A3E"), 0.4).c(0.50),
                )
            }
            // (3) Corrientes de la superficie.
            for (i in 0 until 16) {
                val ripple = ripples[i]
                // lane scales the band (sea − 18) below waterY + 14. Speed is 26 + 30·speed and
                // phase shifts the start by 400·phase, with the same wrap as the tide strokes.
                val y0 = waterY + 14f + (sea - 18f) * ripple.lane
                val l = 14f + 22f * ripple.len
                val speed = 26 + 30 * ripple.speed
                val px = ((speed * t + 400 * ripple.phase) % (width + l)).toFloat() - l
                val variant = i % 4
                val color = if (variant == 3) pal.ink else MindfulInk.white
                // Every fourth ripple (variant 3) is ink at 0.12. The others are white at 0.46
                // when i is a multiple of 3 and 0.26 otherwise: i = 0 → 0.46, 1 → 0.26, 3 → ink
                // 0.12, 6 → 0.46.
                val alpha = when {
                    variant == 3 -> 0.12
                    i % 3 == 0 -> 0.46
                    else -> 0.26
                }
                pen.brush(
                    c,
                    listOf(pt(px, y0), pt(px + l * 0.5f, y0 - 1.6f), pt(px + l, y0)),
                    0.3f, 0.2f, color.c(alpha), 3.0f,
                )
            }
            // (4) Dos formas ovaladas con brillo, contorno y estela.
            for ((i, frac) in listOf(0.3f, 0.66f).withIndex()) {
                // The ovals sit at 30% and 66% across, 0.45 and 0.62 of sea below waterY, with
                // sizes 26 and 18. Every later offset scales from bs.
                val bx = frac * width
                val by = (if (i == 0) 0.45f else 0.62f) * sea + waterY
                val bs = if (i == 0) 26f else 18f
                val half = bs / 2f
                c.fill(
                    pen.ellipse(pt(bx, by), half, 0.22f * bs),
                    boat.c(0.90),
                )
                // The highlight is shifted up and left by hx and hy. It is 0.3·bs wide and hx
                // tall.
                val hx = bs * 0.08f
                val hy = bs * 0.1f
                c.fill(pen.ellipse(pt(bx - hx, by - hy), bs * 0.3f, hx), MindfulInk.white.c(0.26))
                val edge = 0.46f * bs
                pen.brush(
                    c,
                    listOf(pt(bx - edge, by + hx), pt(bx, by + 0.2f * bs), pt(bx + edge, by + hx)),
                    0.5f, 0.5f, pal.ink.c(if (isNight) 0.30 else 0.48), 1.4f,
                )
                val lowY = bs * 0.14f
                pen.brush(
                    c,
                    listOf(pt(bx - hy, by - 0.04f * bs), pt(bx + 0.04f * bs, by + 0.06f * bs), pt(bx + 0.02f * bs, by + lowY)),
                    0.3f, 0.6f, pal.ink.c(if (isNight) 0.20 else 0.30),
                )
                c.fill(
                    pen.circle(pt(bx + bs * 0.18f, by - lowY), 0.9f),
                    desk.mix(InkRGB("3F6A3E"), 0.4).c(0.70),
                )
                // The wake trails from the right end and wobbles ±2 px with sin(2t + i). The i
                // offset keeps the two wakes out of step.
                val wobble = sin(2 * t + i).toFloat() * 2f
                val wakeX = bx + half
                pen.brush(
                    c,
                    listOf(pt(wakeX, by + 1f), pt(wakeX + 6f, by - 1f), pt(wakeX + 12f + wobble, by + 2f)),
                    1.0f, 0.2f, MindfulInk.white.c(0.55),
                )
            }
        }
    }
}
