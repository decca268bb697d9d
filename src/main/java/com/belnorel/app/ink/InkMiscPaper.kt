package com.belnorel.app.ink

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.sin

// Shared paper grain tile: a seamless side×side bitmap of soft washes, fibers,
// specks and motes, built from a fixed seed so it is identical on every load.

object InkMiscPaper {
    const val side = 768

    /**
     * Built once on first access; every later read shares the same bitmap.
     */
    val tile: Bitmap by lazy { makeBitmap() }

    // Seamless periodic wrap: draw every object at its base position and its
    // ±side neighbours so anything cut at an edge reappears on the opposite one.
    private inline fun wrap(bx: Double, by: Double, w: Double, h: Double, draw: (dx: Double, dy: Double) -> Unit) {
        for (dy in doubleArrayOf(-side.toDouble(), 0.0, side.toDouble())) {
            for (dx in doubleArrayOf(-side.toDouble(), 0.0, side.toDouble())) {
                val x = bx + dx; val y = by + dy
                // Copies whose box lies wholly outside 0..side are skipped. A wash at bx=750, r=40
                // has box x 710..790, so it draws at dx=0 and again at dx=-side (x -58..22).
                if (x + w < 0 || x > side || y + h < 0 || y > side) continue
                draw(dx, dy)
            }
        }
    }

    private fun argb(r: Double, g: Double, b: Double, a: Double): Int {
        return Color(r.toFloat(), g.toFloat(), b.toFloat(), a.toFloat()).toArgb()
    }

    // Deterministic linear congruential generator yielding values in [0, 1).
    private class Rng(var state: ULong) {
        fun next(): Double {
            // ULong arithmetic wraps modulo 2^64, which is the modulus this generator relies on.
            state = state * 6364136223846793005uL + 1442695040888963407uL
            // The top 31 bits are taken because the low bits of a power-of-two LCG repeat with
            // short periods. The modulo gives multiples of 0.00001 from 0 up to 0.99999, so the
            // result never reaches 1.
            return ((state shr 33) % 100000uL).toDouble() / 100000
        }
        fun range(a: Double, b: Double) = a + (b - a) * next()
    }

    // Build the whole tile (washes + fibers + specks + motes) at side×side.
    // The y axis is flipped once so all coordinates below are y-up.
    fun makeBitmap(): Bitmap {
        val bmp = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        // After this flip, canvas y maps to side - y on the bitmap.
        c.translate(0f, side.toFloat()); c.scale(1f, -1f) // y-up
        // The fixed seed and the exact order of rng calls define the tile. Adding, removing or
        // reordering any draw shifts every later object.
        val rng = Rng(28772997619311uL)
        val T = side.toDouble()

        // base cream the grain sits on
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.color = argb(0.958, 0.937, 0.886, 1.0); c.drawRect(0f, 0f, T.toFloat(), T.toFloat(), p)

        // soft radial washes: mostly faint warm tints, every third one a
        // stronger light wash (alpha 0.03..0.07 vs 0.08..0.17).
        for (k in 0 until 46) {
            val bx = rng.range(0.0, T); val by = rng.range(0.0, T); val r = rng.range(46.0, 170.0)
            val warm = k % 3 != 0
            // Both branches draw exactly one value, so the rng sequence doesn't depend on k.
            val alpha = if (warm) rng.range(0.03, 0.07) else rng.range(0.08, 0.17)
            val rr = if (warm) 0.86 else 1.0
            val gg = if (warm) 0.78 else 0.995
            val bb = if (warm) 0.62 else 0.97
            val inner = argb(rr, gg, bb, alpha); val outer = argb(rr, gg, bb, 0.0)
            wrap(bx - r, by - r, 2 * r, 2 * r) { dx, dy ->
                val sh = Paint(Paint.ANTI_ALIAS_FLAG)
                sh.shader = RadialGradient((bx + dx).toFloat(), (by + dy).toFloat(), r.toFloat(), intArrayOf(inner, outer), floatArrayOf(0f, 1f), Shader.TileMode.CLAMP)
                c.drawCircle((bx + dx).toFloat(), (by + dy).toFloat(), r.toFloat(), sh)
            }
        }

        // paper fibers: thin curved strokes at random angles, mostly faint warm
        // ones, every fourth a stronger light one (alpha 0.06..0.16 vs 0.30..0.55).
        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND
        }
        for (k in 0 until 1500) {
            val x = rng.range(0.0, T); val y = rng.range(0.0, T); val a = rng.range(0.0, 2 * Math.PI)
            val len = rng.range(10.0, 58.0); val curv = rng.range(-0.55, 0.55)
            val mx = x + cos(a + curv * 0.5) * len * 0.5; val my = y + sin(a + curv * 0.5) * len * 0.5
            val ex = x + cos(a + curv) * len; val ey = y + sin(a + curv) * len
            val warm = k % 4 != 0
            val w = rng.range(0.35, 0.8); val alpha = if (warm) rng.range(0.06, 0.16) else rng.range(0.3, 0.55)
            val srcCol = if (warm) argb(0.62, 0.53, 0.4, alpha) else argb(1.0, 1.0, 0.98, alpha)
            val bbX0 = min(x, ex) - 2; val bbY0 = min(y, ey) - 2
            // The extra len·0.3 widens the chord's box to cover the curve's sideways bulge, so
            // edge copies aren't culled too early.
            val bbW = abs(ex - x) + 4 + len * 0.3; val bbH = abs(ey - y) + 4 + len * 0.3
            wrap(bbX0, bbY0, bbW, bbH) { dx, dy ->
                strokePaint.color = srcCol; strokePaint.strokeWidth = w.toFloat()
                val path = Path().apply {
                    moveTo((x + dx).toFloat(), (y + dy).toFloat())
                    // control point: the midpoint pushed sideways, perpendicular to the chord
                    quadTo((mx + dx + (ey - y) * 0.12).toFloat(), (my + dy - (ex - x) * 0.12).toFloat(), (ex + dx).toFloat(), (ey + dy).toFloat())
                }
                c.drawPath(path, strokePaint)
            }
        }

        // fine grain: 1px specks on whole-pixel positions, alternating dark and light.
        for (i in 0 until 9000) {
            // floor snaps specks to the pixel grid. With x and y at most 767, the 1px rect always
            // stays inside the tile, so specks need no wrap.
            val x = floor(rng.range(0.0, T)); val y = floor(rng.range(0.0, T)); val a = rng.range(0.03, 0.08)
            // Light specks get 1.6× alpha (0.048..0.128) so they show against the cream as much as
            // the dark ones.
            p.color = if (i % 2 == 0) argb(0.5, 0.42, 0.32, a) else argb(1.0, 1.0, 0.98, a * 1.6)
            c.drawRect(x.toFloat(), y.toFloat(), (x + 1).toFloat(), (y + 1).toFloat(), p)
        }
        // a few coarse motes
        for (i in 0 until 420) {
            val x = rng.range(0.0, T); val y = rng.range(0.0, T); val r = rng.range(0.4, 1.1); val a = rng.range(0.05, 0.16)
            wrap(x - r, y - r, 2 * r, 2 * r) { dx, dy ->
                p.color = argb(0.55, 0.47, 0.36, a)
                c.drawOval(RectF((x + dx - r).toFloat(), (y + dy - r).toFloat(), (x + dx + r).toFloat(), (y + dy + r).toFloat()), p)
            }
        }
        return bmp
    }
}
