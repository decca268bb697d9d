/*
 * Draws a deer in an ink-and-watercolor style onto an InkCtx, either standing with legs that can
 * trot or lying down with its neck and head turned. All geometry is written as fractions of one
 * unit u, taken from the canvas width. The helper u() turns those fractions into pixels after the
 * origin has been moved to a ground point near the bottom center. Parts are painted back to front
 * (shadow, legs, body fill, clipped blurred shading, outline, neck, antlers, head), so each later
 * stroke hides the root of an earlier one. Each block that changes blurSigma, blend, clip or
 * transform first saves that state and restores it in a finally.
 */
package com.belnorel.app.feature.today.scene

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/**
 * El venado con estilo tinta/acuarela. Coordenadas relativas al suelo:
 * (0,0) = suelo, en unidades fraccionales de una unidad derivada del ancho.
 * Parado o echado; echado, el cuello y la cabeza giran [headAngle] grados.
 */
object TodayInkDeer {

    /**
     * walkPhase null freezes the legs at rest, headAngle (degrees) is used only when lying, blink
     * of 0.5 or more closes the eye, and t drives the ear wiggle.
     */
    fun draw(
        ctx: InkCtx, p: InkPainter, size: Size,
        lying: Boolean, walkPhase: Double?, headAngle: Double = 0.0, blink: Double = 0.0, t: Double,
    ) {
        val pal = p.pal
        // For example, a width of 200 gives u = 204, so the shadow's horizontal radius of 0.46
        // becomes about 93.8 px.
        val u = size.width * 1.02f
        // This outer state is restored only at the final finally, which also undoes the translate
        // below.
        val saved = ctx.blurSigma; val sb = ctx.blend; ctx.canvas.save()
        try {
            // The origin is set 0.07u right of center and 3 px above the bottom edge; every u()
            // point is relative to it, with negative y going upward.
            ctx.translate(size.width * 0.5f + u * 0.07f, size.height - 3)
            // k is the weight passed to each fur and cream mix. With pal.night = 1 it is 0.38, and
            // the antlers use 0.228.
            val k = pal.night * 0.38
            val fur = InkRGB("BC9262").mix(InkRGB("1C2236"), k)
            val furLt = InkRGB("D2AB78").mix(InkRGB("1C2236"), k)
            val furDk = fur.mix(InkRGB("2B2723"), 0.28)
            val cream = InkRGB("F2E7D0").mix(InkRGB("3A4159"), k)
            val antlerC = InkRGB("8A6A4A").mix(InkRGB("1C2236"), k * 0.6)
            // The sine is clamped at zero, so earWig stays between 0 and 0.2 and is 0 for half of
            // each cycle; the ear rests, then sways.
            val earWig = (max(0.0, sin(0.9 * t)).toFloat()) * 0.2f
            val crisp = pal.ink.c(0.36)

            // Sombra del suelo — una sola mancha.
            val shadowBlur = ctx.blurSigma
            // The shadow always uses a fixed blur of 1.6, whatever the caller had set, and the
            // previous value comes back right after the fill.
            ctx.blurSigma = 1.6f
            try {
                ctx.fill(p.ellipse(Offset(0f, 1f), u * 0.46f, u * 0.05f), pal.ink.c(0.15))
            } finally {
                ctx.blurSigma = shadowBlur
            }

            if (!lying) {
                // Pata: posición x, si es trasera, si está del lado lejano y desfase del paso.
                class Leg(val x: Float, val hind: Boolean, val far: Boolean, val off: Double)

                // Trote: los pares diagonales comparten fase, los otros van opuestos.
                val animated = walkPhase != null
                val ph = walkPhase ?: 0.0
                // The front-far and hind-near legs share offset 0, and the other two share PI, so
                // diagonal pairs move together while the two pairs alternate.
                val legs = listOf(
                    Leg(-0.20f, false, true, 0.0), Leg(0.22f, true, true, PI),
                    Leg(-0.12f, false, false, PI), Leg(0.29f, true, false, 0.0),
                )
                for (L in legs) {
                    // With ph = 0, a leg with offset 0 gets swing 0 and lift 0.035 (hoof raised),
                    // while an offset-PI leg gets lift max(0, -1) = 0 and stays grounded.
                    val swing = if (animated) sin(ph + L.off).toFloat() * 0.085f else 0f
                    val lift = if (animated) max(0.0, cos(ph + L.off)).toFloat() * 0.035f else 0f
                    // Swing is applied with more weight at the lower joints (0.3, then 0.7, then
                    // 1), so the hoof moves most and the hip point not at all.
                    val hoof: List<Offset>
                    val hw: Float
                    // Hind legs get an extra joint point and a wider stroke than front legs.
                    if (L.hind) {
                        hoof = listOf(
                            u(u, L.x, -0.56f),
                            u(u, L.x + 0.045f + swing * 0.3f, -0.34f - lift * 0.4f),
                            u(u, L.x - 0.012f + swing * 0.7f, -0.17f - lift * 0.7f),
                            u(u, L.x + 0.004f + swing, -lift),
                        )
                        hw = u * 0.115f
                    } else {
                        hoof = listOf(
                            u(u, L.x, -0.54f),
                            u(u, L.x + 0.004f + swing * 0.3f, -0.30f - lift * 0.4f),
                            u(u, L.x - 0.006f + swing, -lift),
                        )
                        hw = u * 0.078f
                    }
                    val legCol = if (L.far) furDk else fur
                    // An ink pass 0.012u wider goes under the fur pass to make the outline. Far
                    // legs get lighter ink and darker fur so they read as behind the body.
                    p.brush(ctx, hoof, hw + u * 0.012f, u * 0.03f + u * 0.01f, pal.ink.c(if (L.far) 0.26 else 0.34))
                    p.brush(ctx, hoof, hw, u * 0.03f, legCol.c(0.98))
                    // The last point is the hoof, at y = -lift; the dark ellipse is drawn half a
                    // pixel higher.
                    val pezuna = hoof.last()
                    ctx.fill(p.ellipse(Offset(pezuna.x, pezuna.y - 0.5f), u * 0.026f, u * 0.013f), pal.ink.c(0.8))
                }

                // Cuerpo: silueta continua que cierra con un arco de vientre
                // amplio, no plano.
                val body = Path()
                // The outline runs back, withers, rump, hip, deep belly and chest, and ends at its
                // start before close(). Each u() point is evaluated once for x and once for y.
                body.moveTo(u(u, -0.28f, -0.66f).x, u(u, -0.28f, -0.66f).y)
                body.cubicTo(u(u, -0.28f, -0.73f).x, u(u, -0.28f, -0.73f).y,
                    u(u, -0.20f, -0.775f).x, u(u, -0.20f, -0.775f).y,
                    u(u, -0.12f, -0.775f).x, u(u, -0.12f, -0.775f).y)  // dorso ONDULA
                body.cubicTo(u(u, 0.00f, -0.800f).x, u(u, 0.00f, -0.800f).y,
                    u(u, 0.18f, -0.790f).x, u(u, 0.18f, -0.790f).y,
                    u(u, 0.28f, -0.765f).x, u(u, 0.28f, -0.765f).y)     // cruz
                body.cubicTo(u(u, 0.36f, -0.760f).x, u(u, 0.36f, -0.760f).y,
                    u(u, 0.410f, -0.700f).x, u(u, 0.410f, -0.700f).y,
                    u(u, 0.395f, -0.620f).x, u(u, 0.395f, -0.620f).y)   // grupa alta
                body.cubicTo(u(u, 0.400f, -0.560f).x, u(u, 0.400f, -0.560f).y,
                    u(u, 0.360f, -0.500f).x, u(u, 0.360f, -0.500f).y,
                    u(u, 0.300f, -0.500f).x, u(u, 0.300f, -0.500f).y)   // cadera cae
                body.cubicTo(u(u, 0.120f, -0.450f).x, u(u, 0.120f, -0.450f).y,
                    u(u, -0.040f, -0.460f).x, u(u, -0.040f, -0.460f).y,
                    u(u, -0.170f, -0.500f).x, u(u, -0.170f, -0.500f).y) // vientre profundo
                body.cubicTo(u(u, -0.260f, -0.520f).x, u(u, -0.260f, -0.520f).y,
                    u(u, -0.300f, -0.580f).x, u(u, -0.300f, -0.580f).y,   // pecho
                    u(u, -0.280f, -0.660f).x, u(u, -0.280f, -0.660f).y)
                body.close()
                // A vertical gradient from the top of the back (-0.80) down to the belly (-0.46)
                // shades the fill.
                ctx.fill(body, inkLinear(
                    listOf(furLt.c(1.0), fur.c(1.0), cream.mix(fur, 0.35).c(1.0)),
                    u(u, 0f, -0.80f), u(u, 0f, -0.46f),
                ))

                // Respaldo en viñeta: da volumen SIN linea recta (cae lento al vientre).
                val clipBlur = ctx.blurSigma; val clipBlend = ctx.blend; ctx.canvas.save()
                try {
                    // Clipping to the body keeps the blurred shading ellipses inside the
                    // silhouette. The restore in the finally removes the clip again.
                    ctx.clip(body)
                    val innerBlur = ctx.blurSigma
                    ctx.blurSigma = 1.4f
                    try {
                        // The soft cream ellipse at the bottom lightens the belly without a hard
                        // line; the next fills add light to chest and rump and a dark patch
                        // mid-body.
                        ctx.fill(p.ellipse(u(u, 0.04f, -0.46f), u * 0.34f, u * 0.07f), cream.c(0.9))
                        ctx.fill(p.ellipse(u(u, -0.26f, -0.58f), u * 0.05f, u * 0.09f), cream.c(0.45))
                        ctx.fill(p.ellipse(u(u, 0.37f, -0.660f), u * 0.045f, u * 0.07f), cream.c(0.55))
                        ctx.fill(p.ellipse(u(u, -0.14f, -0.620f), u * 0.10f, u * 0.09f), furDk.c(0.2))
                    } finally {
                        ctx.blurSigma = innerBlur
                    }
                } finally {
                    ctx.canvas.restore(); ctx.blurSigma = clipBlur; ctx.blend = clipBlend
                }

                // The outline is stroked after the shading so its edge stays sharp on top of the
                // blur.
                ctx.stroke(body, crisp, 0.8f)
                // Línea fina del lomo.
                p.brush(ctx, listOf(u(u, -0.24f, -0.775f), u(u, -0.02f, -0.800f), u(u, 0.24f, -0.775f)),
                    0.4f, 0.4f, furDk.c(0.55), 3f)
                // Cuello, del pecho hacia la cabeza.
                val earR = listOf(u(u, -0.20f, -0.70f), u(u, -0.30f, -0.86f),
                    u(u, -0.37f, -0.98f), u(u, -0.40f, -1.04f))
                // earR holds the neck path from chest to head. The darker, wider pass under the
                // fur pass outlines it.
                p.brush(ctx, earR, u * 0.19f, u * 0.10f, pal.ink.c(0.3))
                p.brush(ctx, earR, u * 0.176f, u * 0.088f, fur.c(1.0))
                // Luz y sombra a lo largo del cuello.
                p.brush(ctx, listOf(u(u, -0.31f, -0.74f), u(u, -0.37f, -0.88f), u(u, -0.40f, -0.98f)),
                    u * 0.07f, u * 0.03f, cream.c(0.4))
                // This darker stroke runs along the back edge of the neck, opposite the cream
                // highlight just above.
                p.brush(ctx, listOf(u(u, -0.14f, -0.74f), u(u, -0.25f, -0.88f), u(u, -0.32f, -1.00f)),
                    u * 0.03f, u * 0.02f, furDk.c(0.5))

                // Guampas antes de la cabeza, para que queden detrás.
                deerAntlers(u, p, antlerC, ctx, u(u, -0.385f, -1.11f), 0.50f, 0.20f)

                // Cabeza, con un leve giro.
                head(p, u, fur, crisp, cream, pal, blink, earWig, furDk, ctx, u(u, -0.435f, -1.075f), -0.16f)

                // Cola de puntita clara al trasero.
                ctx.fill(p.ellipse(u(u, 0.400f, -0.700f), u * 0.026f, u * 0.044f, 0.45f), cream.c(0.96))

                // Manchas claras sobre el lomo.
                spots(ctx, p, u, cream, listOf(
                    -0.14f to -0.74f, -0.05f to -0.77f, 0.04f to -0.775f, 0.13f to -0.77f,
                    0.22f to -0.75f, 0.30f to -0.72f, -0.10f to -0.68f, -0.01f to -0.71f,
                    0.08f to -0.72f, 0.17f to -0.71f, 0.26f to -0.68f,
                    0.01f to -0.64f, 0.12f to -0.65f, 0.21f to -0.63f,
                ), 0.011f)
            } else {
                // ── ECHADO — misma paleta del parado.
                val body = Path()
                // The lying body ends in a flat belly, drawn with lineTo at ground level (-0.02).
                body.moveTo(u(u, -0.30f, -0.140f).x, u(u, -0.30f, -0.140f).y)
                body.cubicTo(u(u, -0.31f, -0.240f).x, u(u, -0.31f, -0.240f).y,
                    u(u, -0.25f, -0.300f).x, u(u, -0.25f, -0.300f).y,
                    u(u, -0.16f, -0.310f).x, u(u, -0.16f, -0.310f).y)
                body.cubicTo(u(u, -0.05f, -0.340f).x, u(u, -0.05f, -0.340f).y,
                    u(u, 0.14f, -0.360f).x, u(u, 0.14f, -0.360f).y,
                    u(u, 0.24f, -0.330f).x, u(u, 0.24f, -0.330f).y)
                body.cubicTo(u(u, 0.35f, -0.320f).x, u(u, 0.35f, -0.320f).y,
                    u(u, 0.42f, -0.240f).x, u(u, 0.42f, -0.240f).y,
                    u(u, 0.40f, -0.140f).x, u(u, 0.40f, -0.140f).y)     // grupa inclinada
                body.cubicTo(u(u, 0.400f, -0.070f).x, u(u, 0.400f, -0.070f).y,
                    u(u, 0.360f, -0.020f).x, u(u, 0.360f, -0.020f).y,
                    u(u, 0.300f, -0.020f).x, u(u, 0.300f, -0.020f).y)
                body.lineTo(u(u, -0.200f, -0.020f).x, u(u, -0.200f, -0.020f).y)  // panza plana
                body.cubicTo(u(u, -0.270f, -0.020f).x, u(u, -0.270f, -0.020f).y,
                    u(u, -0.310f, -0.070f).x, u(u, -0.310f, -0.070f).y,
                    u(u, -0.300f, -0.140f).x, u(u, -0.300f, -0.140f).y)
                body.close()
                // Pata delantera extendida al frente, con pezuña visible.
                p.brush(ctx, listOf(u(u, -0.16f, -0.070f), u(u, -0.30f, -0.035f), u(u, -0.46f, -0.025f)),
                    u * 0.062f, u * 0.034f, pal.ink.c(0.34))
                // The extended front leg is painted before the body fill, so the body hides where
                // it joins.
                p.brush(ctx, listOf(u(u, -0.16f, -0.070f), u(u, -0.30f, -0.035f), u(u, -0.46f, -0.025f)),
                    u * 0.052f, u * 0.026f, furDk.c(0.98))
                ctx.fill(p.ellipse(u(u, -0.47f, -0.022f), u * 0.02f, u * 0.013f), pal.ink.c(0.75))
                ctx.fill(body, inkLinear(
                    listOf(furLt.c(1.0), fur.c(1.0), cream.mix(fur, 0.3).c(1.0)),
                    u(u, 0f, -0.36f), u(u, 0f, -0.02f),
                ))
                // Vientre claro en viñeta + cadera.
                val clipBlur = ctx.blurSigma; val clipBlend = ctx.blend; ctx.canvas.save()
                // hipR is shared by the blurred hip ellipse and the hip arc stroked later, so both
                // have the same vertical size.
                val hipR = u * 0.11f
                try {
                    ctx.clip(body)
                    val innerBlur = ctx.blurSigma
                    ctx.blurSigma = 1.2f
                    try {
                        ctx.fill(p.ellipse(u(u, 0.02f, -0.02f), u * 0.34f, u * 0.05f), cream.c(0.85))
                        ctx.fill(p.ellipse(u(u, 0.22f, -0.140f), u * 0.14f, hipR, 0.2f), furDk.c(0.28))
                    } finally {
                        ctx.blurSigma = innerBlur
                    }
                } finally {
                    ctx.canvas.restore(); ctx.blurSigma = clipBlur; ctx.blend = clipBlend
                }
                ctx.stroke(body, crisp, 0.8f)
                // Arco de la cadera.
                val hipArc = Path()
                val hip = u(u, 0.22f, -0.15f)
                // forceMoveTo true starts the arc as a new subpath. It sweeps 170° from -110° to
                // 60°, measured clockwise because y grows downward.
                hipArc.arcTo(Rect(hip.x - hipR, hip.y - hipR, hip.x + hipR, hip.y + hipR), -110f, 170f, true)
                ctx.stroke(hipArc, pal.ink.c(0.24), 0.7f)
                // Pata trasera doblada bajo el cuerpo.
                val foreLeg = listOf(u(u, 0.12f, -0.050f), u(u, 0.02f, -0.035f), u(u, -0.06f, -0.030f))
                // foreLeg holds the folded hind leg. It is brushed after the outline, so it lies
                // over the body.
                p.brush(ctx, foreLeg, u * 0.04f, u * 0.026f, furDk.c(0.9))
                // Manchas claras sobre el lomo.
                spots(ctx, p, u, cream, listOf(
                    -0.12f to -0.285f, -0.04f to -0.310f, 0.05f to -0.320f, 0.14f to -0.315f, 0.22f to -0.300f,
                    -0.08f to -0.240f, 0f to -0.265f, 0.10f to -0.270f, 0.19f to -0.255f, 0.28f to -0.230f,
                ), 0.011f)
                // Cola de puntita clara.
                ctx.fill(p.ellipse(u(u, 0.405f, -0.190f), u * 0.026f, u * 0.04f, 0.4f), cream.c(0.96))
                // Cuello y cabeza, girados [headAngle] grados alrededor del pivote.
                val neckSave = ctx.blurSigma; val neckSb = ctx.blend; ctx.canvas.save()
                try {
                    // Translate to the pivot, rotate, then translate back: this turns the neck,
                    // antlers and head about neckPivot. A headAngle of 0 leaves them unrotated.
                    val neckPivot = u(u, -0.24f, -0.220f); ctx.translate(neckPivot.x, neckPivot.y)
                    ctx.rotateDegrees(headAngle); ctx.translate(-neckPivot.x, -neckPivot.y)
                    p.brush(ctx, listOf(u(u, -0.22f, -0.200f), u(u, -0.33f, -0.310f), u(u, -0.40f, -0.400f), u(u, -0.430f, -0.455f)),
                        u * 0.165f, u * 0.082f, pal.ink.c(0.3))
                    p.brush(ctx, listOf(u(u, -0.22f, -0.200f), u(u, -0.33f, -0.310f), u(u, -0.40f, -0.400f), u(u, -0.430f, -0.455f)),
                        u * 0.152f, u * 0.07f, fur.c(1.0))
                    p.brush(ctx, listOf(u(u, -0.28f, -0.270f), u(u, -0.37f, -0.360f), u(u, -0.40f, -0.410f)),
                        u * 0.05f, u * 0.03f, furLt.c(0.5))
                    val pomoAgach = u(u, -0.435f, -0.490f)
                    // The antlers are drawn inside the rotated block and before the head, so they
                    // follow the neck turn and sit behind the head.
                    deerAntlers(u, p, antlerC, ctx, pomoAgach, 0.40f, 0.17f)
                    head(p, u, fur, crisp, cream, pal, blink, earWig, furDk, ctx,
                        u(u, -0.470f, -0.465f), -0.12f)
                } finally {
                    ctx.canvas.restore(); ctx.blurSigma = neckSave; ctx.blend = neckSb
                }
            }
        } finally {
            ctx.canvas.restore(); ctx.blurSigma = saved; ctx.blend = sb
        }
    }

    /**
     * Converts a fraction pair into pixels. For example, u = 204 with (-0.28, -0.66) gives
     * (-57.12, -134.64).
     */
    private fun u(unit: Float, fx: Float, fy: Float): Offset = Offset(fx * unit, fy * unit)

    /** Manchas claras; radio [r] en fracción de [unit]. */
    private fun spots(ctx: InkCtx, painter: InkPainter, unit: Float, cream: InkRGB,
                      pos: List<Pair<Float, Float>>, r: Float) {
        pos.forEachIndexed { i, (fx, fy) ->
            val c = u(unit, fx, fy)
            // The x radius cycles with i % 3 through factors 0.8, 1.0 and 1.2. With r = 0.011 and
            // i = 2, that gives rx = 0.0132u and ry = 0.0088u.
            ctx.fill(painter.ellipse(c, unit * r * (0.8f + 0.4f * (i % 3) / 2), unit * r * 0.8f), cream.c(0.78))
        }
    }

    /** Guampas: dos curvas con una puntita cada una, desde [pomo]. */
    private fun deerAntlers(u: Float, painter: InkPainter, antlerC: InkRGB, ctx: InkCtx,
                            pomo: Offset, size: Float, spread: Float) {
        // There are two beams; the second starts 0.045u to the right, has a tip reaching 1.3 times
        // as far, and a stroke 0.8 times as wide.
        listOf(0f to 1f, 0.045f to 1.3f).forEachIndexed { i, (ox, tipK) ->
            val r = Offset(pomo.x + ox * u, pomo.y)
            // Standing (size 0.5, spread 0.2), the first tip lands 0.2u right of its base and 0.2u
            // up, and the second 0.26u right.
            val tipX = r.x + u * size * 0.40f * tipK; val tipY = r.y - u * spread
            val arc1 = Offset(r.x + u * size * 0.10f, r.y - u * spread * 0.5f)
            val pts = listOf(r, arc1, Offset(tipX, tipY))
            val lw = u * 0.017f * if (i == 0) 1f else 0.8f
            painter.brush(ctx, pts, lw, u * 0.004f, antlerC.c(0.9))
            // Puntita: desde el arco, hacia +x y hacia arriba (-y).
            val tip1 = Offset(arc1.x + u * size * 0.20f - u * 0.05f, arc1.y - u * spread * 0.2f)
            // Each tine bends from arc1 through this knot, slightly left of and above it, to a tip
            // 0.05u right of arc1 (standing values) and 0.2·spread higher.
            val knot = Offset(arc1.x - u * 0.02f, arc1.y - u * spread * 0.08f)
            painter.brush(ctx, listOf(arc1, knot, tip1), lw * 0.7f, u * 0.003f, antlerC.c(0.85))
        }
    }

    /** Cabeza del venado en su propia capa, rotada alrededor de [origin]. */
    private fun head(painter: InkPainter, u: Float, fur: InkRGB, crisp: Color, cream: InkRGB,
                     pal: InkPalette, blink: Double, earWig: Float, furDk: InkRGB, ctx: InkCtx,
                     origin: Offset, swayRadians: Float) {
        val saveBlur = ctx.blurSigma; val saveBlend = ctx.blend; ctx.canvas.save()
        try {
            // After this step, head coordinates are local to origin and tilted by swayRadians; the
            // finally restores the canvas matrix.
            ctx.translate(origin.x, origin.y); ctx.rotateRadians(swayRadians.toDouble())
            val head = painter.ellipse(Offset.Zero, u * 0.058f, u * 0.046f, 0.1f)
            val muzzle = painter.ellipse(Offset(-u * 0.065f, u * 0.012f), u * 0.058f, u * 0.028f, 0.32f)
            ctx.fill(muzzle, fur.c(1.0))
            ctx.fill(head, fur.c(1.0))
            ctx.stroke(muzzle, crisp, 0.6f); ctx.stroke(head, crisp, 0.6f)
            // Filling the head again covers the part of the muzzle outline inside the head, so
            // muzzle and head read as one shape.
            ctx.fill(head, fur.c(1.0))
            // Claro del hocico y nariz.
            ctx.fill(painter.ellipse(Offset(-u * 0.060f, u * 0.026f), u * 0.034f, u * 0.014f, 0.3f), cream.c(0.7))
            ctx.fill(painter.ellipse(Offset(-u * 0.118f, u * 0.030f), u * 0.014f, u * 0.011f), pal.ink.c(0.88))
            // Ojo: abierto, un punto; cerrado, un trazo fino.
            if (blink < 0.5) {
                // When the eye is open it is a dot; from blink 0.5 upward, the dot becomes a short
                // brush line.
                ctx.fill(painter.circle(Offset(-u * 0.030f, -u * 0.006f), u * 0.0105f), pal.ink.c(0.92))
            } else {
                painter.brush(ctx, listOf(Offset(-u * 0.042f, -u * 0.004f), Offset(-u * 0.018f, -u * 0.002f)),
                    1f, 0.6f, pal.ink.c(0.8))
            }
            // Oreja: hoja oscura con interior claro, mecida por [earWig].
            painter.leafPath(Offset(u * 0.030f, -u * 0.025f), -1.15f + earWig, u * 0.100f, u * 0.050f).let {
                // The inner leaf uses the same base and angle as the outer one but is smaller, so
                // a cream lining shows inside the dark ear. The outer edge is stroked last.
                ctx.fill(it, furDk.c(1.0)); ctx.fill(painter.leafPath(
                    Offset(u * 0.030f, -u * 0.025f), -1.15f + earWig, u * 0.070f, u * 0.025f), cream.c(0.65))
                ctx.stroke(it, crisp, 0.5f)
            }
            // Las guampas se pintan aparte, antes de la cabeza.
        } finally {
            ctx.canvas.restore(); ctx.blurSigma = saveBlur; ctx.blend = saveBlend
        }
    }
}
