package com.belnorel.app.ink

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Drawing context over an [android.graphics.Canvas].
 *
 * A value type: [copy] clones the live `CTM` (a [Matrix]). Transform ops apply `CTM * P` and
 * therefore pre-translate/pre-scale/pre-rotate. `opacity`/`blendMode`/`blurSigma` are the render
 * states applied to every paint.
 */
class InkContext private constructor(
    private val canvas: Canvas,
    private val matrix: Matrix,
    private var clips: List<Path>,
    var opacity: Float,
    var blendMode: InkBlendMode,
    private var blurSigma: Float,
    var foreground: Color,
) {

    /** Root context over a fresh canvas. */
    constructor(canvas: Canvas, foreground: Color = Color.Black) : this(
        canvas, Matrix(), emptyList(), 1f, InkBlendMode.Normal, 0f, foreground
    )

    /** Value-semantics deep copy; the canvas itself is shared. */
    fun copy(): InkContext =
        InkContext(canvas, Matrix(matrix), clips, opacity, blendMode, blurSigma, foreground)

    /**
     * Pre-multiplied, so transforms added later apply to path coordinates first: translateBy then
     * scaleBy scales before translating.
     */
    fun translateBy(x: Double, y: Double) {
        matrix.preTranslate(x.toFloat(), y.toFloat())
    }

    fun scaleBy(x: Double, y: Double) {
        matrix.preScale(x.toFloat(), y.toFloat())
    }

    fun rotate(radians: Double) {
        matrix.preRotate(Math.toDegrees(radians).toFloat())
    }

    fun rotateDegrees(degrees: Double) {
        matrix.preRotate(degrees.toFloat())
    }

    /**
     * The clip is baked into device space now, so later transforms never move it. Appending builds
     * a new list, so copies made earlier keep their own clips.
     */
    fun clip(path: Path) {
        val device = Path(path)
        device.transform(matrix)
        clips = clips + device
    }

    /**
     * Replaces any earlier blur rather than adding to it; zero or less turns blur off.
     */
    fun addBlur(radius: Number) {
        blurSigma = radius.toFloat()
    }

    fun fill(path: Path, color: Color) {
        val paint = paint(color).apply { style = Paint.Style.FILL }
        render(path, paint)
    }

    fun fillForeground(path: Path) = fill(path, foreground)

    fun fillLinearGradient(
        path: Path,
        colors: List<Color>,
        start: InkPoint,
        end: InkPoint,
        positions: List<Float>? = null,
    ) {
        // The default paint colour is opaque, so the shader colours set the tint and opacity
        // scales them. Start and end are in path coordinates because the shader draws under the
        // CTM.
        val p = basePaint().apply { shader = linearShader(colors, start, end, positions) }
        if (opacity < 1f) {
            p.alpha = (opacity * 255f).roundToInt().coerceIn(0, 255)
        }
        p.style = Paint.Style.FILL
        render(path, p)
    }

    fun fillRadialGradient(
        path: Path,
        colors: List<Color>,
        center: InkPoint,
        radius: Double,
        startRadius: Double = 0.0,
    ) {
        val p = basePaint().apply {
            shader = radialShader(colors, center, radius, startRadius)
        }
        if (opacity < 1f) {
            p.alpha = (opacity * 255f).roundToInt().coerceIn(0, 255)
        }
        p.style = Paint.Style.FILL
        render(path, p)
    }

    /** Stroke with a gradient along the segment start→end. */
    fun strokeLinearGradient(
        path: Path,
        colors: List<Color>,
        start: InkPoint,
        end: InkPoint,
        lineWidth: Double,
    ) {
        val p = basePaint().apply { shader = linearShader(colors, start, end, null) }
        if (opacity < 1f) {
            p.alpha = (opacity * 255f).roundToInt().coerceIn(0, 255)
        }
        p.style = Paint.Style.STROKE
        p.strokeWidth = lineWidth.toFloat()
        render(path, p)
    }

    /** Gradient along the straight segment [start]→[end]. */
    private fun linearShader(
        colors: List<Color>,
        start: InkPoint,
        end: InkPoint,
        positions: List<Float>?,
    ): Shader {
        val intColors = IntArray(colors.size) { colors[it].toArgb() }
        return LinearGradient(
            start.x.toFloat(), start.y.toFloat(),
            end.x.toFloat(), end.y.toFloat(),
            intColors,
            positions?.toFloatArray(),
            Shader.TileMode.CLAMP,
        )
    }

    /**
     * Radial gradient inner→outer. [startRadius] 0 is a plain radial shader; >0 inserts it as a
     * stop position so falloff begins at that ring.
     */
    private fun radialShader(
        colors: List<Color>,
        center: InkPoint,
        radius: Double,
        startRadius: Double,
    ): Shader {
        // These floors keep a zero or negative radius out of the shader and keep the inner stop
        // below the outer edge.
        val outerRadius = radius.toFloat().coerceAtLeast(0.001f)
        val innerFraction =
            (startRadius / kotlin.math.max(radius, 0.001)).coerceIn(0.0, 0.999).toFloat()
        if (innerFraction <= 0f) {
            val intColors = IntArray(colors.size) { colors[it].toArgb() }
            return RadialGradient(
                center.x.toFloat(), center.y.toFloat(), outerRadius,
                intColors, null, Shader.TileMode.CLAMP,
            )
        }
        // Repeating the first colour at stop 0 makes the centre solid up to the ring. For example,
        // startRadius 20, radius 100 and two colours give stops 0, 0.2 and 1.0.
        val n = colors.size
        val intColors = IntArray(n + 1) { i ->
            if (i == 0) colors[0].toArgb() else colors[i - 1].toArgb()
        }
        val positions = FloatArray(n + 1) { i ->
            if (i == 0) 0f else (1f - innerFraction) *
                ((if (n > 1) (i - 1).toFloat() / (n - 1) else 0f)) + innerFraction
        }
        return RadialGradient(
            center.x.toFloat(), center.y.toFloat(), outerRadius,
            intColors, positions, Shader.TileMode.CLAMP,
        )
    }

    fun stroke(
        path: Path,
        color: Color,
        lineWidth: Double,
        round: Boolean = false,
        cap: Paint.Cap? = null,
        join: Paint.Join? = null,
        dash: FloatArray? = null,
    ) {
        val p = paint(color).apply {
            style = Paint.Style.STROKE
            strokeWidth = lineWidth.toFloat()
            if (round) {
                strokeCap = Paint.Cap.ROUND
                strokeJoin = Paint.Join.ROUND
            }
            // Explicit style overrides the round shorthand.
            if (cap != null) strokeCap = cap
            if (join != null) strokeJoin = join
            if (dash != null) pathEffect = DashPathEffect(dash, 0f)
        }
        render(path, p)
    }

    /**
     * Layered content drawn on a copy of this context. Offscreen wraps the block in a saved layer
     * over [LAYER_BOUNDS]; otherwise the block paints to the live canvas.
     */
    fun drawLayer(offscreen: Boolean = false, block: (InkContext) -> Unit) {
        // Works on a copy so transforms, clips, blur and opacity set inside the block never leak
        // back into this context.
        val ctx = copy()
        if (offscreen) {
            // A separate layer lets DestinationOut erase only the block's own content before the
            // layer is composited back.
            val saved = canvas.saveLayer(LAYER_BOUNDS, null)
            block(ctx)
            canvas.restoreToCount(saved)
        } else {
            block(ctx)
        }
    }

    private fun basePaint(): Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Anti-aliased fill paint with [opacity] folded into the color's alpha. */
    private fun paint(color: Color): Paint {
        val p = basePaint()
        // Opacity scales the colour's own alpha: alpha 0.5 at opacity 0.5 draws at 0.25.
        val alpha = (color.alpha * opacity).coerceIn(0f, 1f)
        p.color = Color(color.red, color.green, color.blue, alpha).toArgb()
        return p
    }

    /** Render [path] under the live CTM, clips, and the blur; opacity is already in [paint]. */
    private fun render(path: Path, paint: Paint) {
        // Only DestinationOut changes the transfer mode; every other blend mode keeps the paint's
        // default source-over.
        if (blendMode == InkBlendMode.DestinationOut) {
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        }
        if (blurSigma > 0f) {
            // Convert the stored blur value into the mask filter's radius.
            val sigma = max((blurSigma - 0.5f) / 0.57735f, 0.01f)
            paint.maskFilter = BlurMaskFilter(sigma, BlurMaskFilter.Blur.NORMAL)
        }
        val saved = canvas.save()
        // Clips go on before concat because they are already in device space and must not be
        // transformed again.
        clips.forEach { canvas.clipPath(it) }
        canvas.concat(matrix)
        canvas.drawPath(path, paint)
        canvas.restoreToCount(saved)
    }

    private companion object {
        val LAYER_BOUNDS: RectF = RectF(-100_000f, -100_000f, 100_000f, 100_000f)
    }
}
