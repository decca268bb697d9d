package com.belnorel.app.feature.today.scene

import android.graphics.BlurMaskFilter
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin

/**
 * Outils de dessin de la scène d'encre, encapsulés autour d'un [Canvas]
 * AndroidX : les dessinateurs n'appellent que ces méthodes.
 *
 * Le flou et le mode de fusion suivent les groupes ([scoped]/[layer]/[soft]) ;
 * `fill`/`stroke` appliquent le flou courant au drawPath.
 */
class InkCtx(val canvas: Canvas) {
    /**
     * This single Paint is shared by every draw, so each call must reset any shader, style or
     * filter it leaves behind.
     */
    private val paint = Paint().apply { isAntiAlias = true }
    var blurSigma = 0f
    var blend = BlendMode.SrcOver

    /** Isole translate/rotate/clip/scale/blurSigma/blend, RESTAURÉS après le
     *  bloc (save()/restore()). */
    fun scoped(block: InkCtx.() -> Unit) {
        val s0 = blurSigma; val b0 = blend
        canvas.save()
        // The restore runs in finally, so an exception in the block still leaves the canvas stack
        // and the blur/blend state as they were.
        try { block() } finally { canvas.restore(); blurSigma = s0; blend = b0 }
    }
    /** `layer(alpha)` : composite groupé via saveLayer (les éléments se
     *  recouvrent puis sont teintés d'un bloc). alpha ≥ .999 → scoped nu
     *  (aucune couche), alpha ≤ .001 → rien du tout, sinon un saveLayer
     *  très large centré sur l'origine. */
    fun layer(alpha: Float, block: InkCtx.() -> Unit) {
        when {
            alpha >= .999f -> scoped(block)
            // Nearly invisible groups skip the block entirely, so none of its drawing runs.
            alpha <= .001f -> return
            else -> {
                val s0 = blurSigma; val b0 = blend
                // The huge bounds keep translated or rotated content inside the layer; the alpha
                // is applied once, when restore composites the layer.
                canvas.saveLayer(Rect(-100_000f, -100_000f, 100_000f, 100_000f),
                    Paint().apply { this.alpha = alpha })
                try { block() } finally { canvas.restore(); blurSigma = s0; blend = b0 }
            }
        }
    }
    /** `soft(sigma)` : les peintures du bloc prennent ce flou. */
    fun soft(sigma: Float, block: InkCtx.() -> Unit) {
        val s0 = blurSigma; blurSigma = sigma
        try { block() } finally { blurSigma = s0 }
    }
    /** `translate` etc. : enveloppent la matrice du Canvas. */
    fun translate(x: Float, y: Float) = canvas.translate(x, y)
    fun scale(x: Float, y: Float) = canvas.scale(x, y)
    fun rotateRadians(r: Double) = canvas.rotate((r * 180.0 / Math.PI).toFloat())
    fun rotateDegrees(d: Double) = canvas.rotate(d.toFloat())
    /** Clip en espace courant. */
    fun clip(path: Path) = canvas.clipPath(path)
    fun clipRect(rect: Rect) = canvas.clipRect(rect)

    private fun prepare(style: PaintingStyle) {
        paint.style = style
        paint.blendMode = blend
        // Example: a sigma of 2 gives a radius of (2 − 0.5) / 0.57735 ≈ 2.6, and a sigma of 0.3 is
        // clamped to 0.1.
        paint.asFrameworkPaint().maskFilter =
            if (blurSigma > .01f) {
                // Rayon du masque ≈ (sigma − 0.5) / 0.57735 ; le maskFilter
                // exige un rayon > 0.
                BlurMaskFilter(
                    (blurSigma - .5f).div(.57735f).coerceAtLeast(.1f),
                    BlurMaskFilter.Blur.NORMAL,
                )
            } else null
    }
    /** `fill(shape)` = fillPath. */
    fun fill(path: Path, color: Color, evenOdd: Boolean = false) = fill(path, SolidColor(color), evenOdd)
    fun fill(path: Path, brush: Brush, evenOdd: Boolean = false) {
        // Only solid transparent colors are skipped; a gradient brush is always drawn.
        if (brush is SolidColor && brush.value.alpha <= 0f) return   // alpha-0
        prepare(PaintingStyle.Fill)
        path.fillType = if (evenOdd) PathFillType.EvenOdd else PathFillType.NonZero
        brush.applyTo(GradientSize, paint, 1f)
        canvas.drawPath(path, paint)
        paint.shader = null                                   // laissée propre
    }
    /** `stroke(shape)` : rien à peindre si la couleur est transparente. */
    fun stroke(path: Path, color: Color, lineWidth: Float, cap: StrokeCap = StrokeCap.Butt,
               join: StrokeJoin = StrokeJoin.Miter) {
        if (color.alpha <= 0f) return
        prepare(PaintingStyle.Stroke)
        paint.strokeWidth = lineWidth; paint.strokeCap = cap; paint.strokeJoin = join
        paint.strokeMiterLimit = 10f
        // The shader is cleared here, or a gradient from an earlier fill would override the color.
        paint.shader = null; paint.color = color
        canvas.drawPath(path, paint)
    }
    fun stroke(path: Path, brush: Brush, lineWidth: Float, cap: StrokeCap = StrokeCap.Butt,
               join: StrokeJoin = StrokeJoin.Miter) {
        prepare(PaintingStyle.Stroke)
        paint.strokeWidth = lineWidth; paint.strokeCap = cap; paint.strokeJoin = join
        paint.strokeMiterLimit = 10f
        brush.applyTo(GradientSize, paint, 1f)
        canvas.drawPath(path, paint)
        paint.shader = null
    }

    /**
     * Ellipse douce : un disque à dégradé radial de diamètre [width],
     * étiré verticalement jusqu'à [height].
     */
    fun fillSoftEllipse(center: Offset, width: Float, height: Float, colors: List<Color>) {
        // Zero or negative sizes draw nothing, which also avoids dividing by a zero width.
        if (width <= 0f || height <= 0f) return
        scoped {
            // Example: a width of 40 and a height of 20 scale y by 0.5, squashing a circle of
            // radius 20 into a 40×20 ellipse.
            translate(center.x, center.y); scale(1f, height / width)
            val r = width / 2f
            fill(inkCirclePath(0f, 0f, r), inkRadial(colors, Offset.Zero, r))
        }
    }
}
