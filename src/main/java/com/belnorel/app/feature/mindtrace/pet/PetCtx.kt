/*
 * Draws paths on a Canvas while keeping the transform, clips and blur inside the context instead
 * of on the canvas. The matrix starts as a density scale, and later transforms are prepended, so
 * each call works in the local space left by earlier ones. Each fill or stroke builds a fresh
 * Paint from a Shading, then draws between a canvas save and restore. As a result, canvas state
 * never leaks between calls.
 */
package com.belnorel.app.feature.mindtrace.pet

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Shader
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/**
 * 把 PPath/Shading 绘制原语接到 android.graphics.Canvas。
 * 裁切不直接作用于 canvas,而是保存为 clip 列表:每次 fill/stroke 时在
 * save/restore 之间逐个 clipPath。copy() 复制矩阵与裁切列表,子上下文的
 * 变换与裁切不影响父上下文。
 */
class PetCtx private constructor(
    private val canvas: Canvas,
    private val matrix: Matrix,
    private val clips: MutableList<Path>,
    private var blurSigma: Double,
) {
    /** 以 density 缩放构造根上下文。 */
    constructor(canvas: Canvas, density: Float) : this(
        canvas,
        Matrix().apply { setScale(density, density) },
        mutableListOf(),
        0.0,
    )

    /** 复制当前矩阵、裁切列表与模糊半径。 */
    fun copy(): PetCtx =
        PetCtx(canvas, Matrix(matrix), clips.toMutableList(), blurSigma)

    fun translateBy(x: Double, y: Double) {
        // Because the translation is prepended, it is scaled by what came before: at density 2,
        // translateBy(10, 0) moves 20 device pixels.
        matrix.preTranslate(x.toFloat(), y.toFloat())
    }

    fun scaleBy(x: Double, y: Double) {
        matrix.preScale(x.toFloat(), y.toFloat())
    }

    fun rotate(radians: Double) {
        // Matrix takes degrees, and the rotation turns about the current local origin.
        matrix.preRotate(Math.toDegrees(radians).toFloat())
    }

    /** 把路径按当前矩阵变换后加入裁切列表。 */
    fun clip(p: PPath) {
        val world = Path()
        // The path is frozen in device space with the matrix as it is now, so later transforms
        // don't move an existing clip.
        p.path.transform(matrix, world)
        clips.add(world)
    }

    /** 块在当前状态的副本上运行。 */
    fun drawLayer(block: PetCtx.(PetCtx) -> Unit) {
        // Transforms, clips and blur set inside the block are lost when it returns. The copy is
        // both the receiver and the argument, so blocks may use either.
        val layer = copy()
        layer.block(layer)
    }

    /** 设置之后 fill 使用的模糊半径。 */
    fun addBlur(radius: Double) {
        // The value stays for every later fill on this context and on copies made afterwards;
        // stroke never reads it.
        blurSigma = radius
    }

    fun fill(p: PPath, color: Color) = fill(p, Shading.Solid(color))

    fun fill(p: PPath, shading: Shading) {
        val paint = basePaint(shading).apply {
            style = Paint.Style.FILL
            if (blurSigma > 0) {
                // 把模糊半径换算为 BlurMaskFilter 的半径,最小 0.01
                val sigma = (((blurSigma - 0.5) / 0.57735).toFloat()).coerceAtLeast(0.01f)
                maskFilter = BlurMaskFilter(sigma, BlurMaskFilter.Blur.NORMAL)
            }
        }
        draw { it.drawPath(p.path, paint) }
    }

    fun stroke(p: PPath, color: Color, lineWidth: Double) =
        stroke(p, Shading.Solid(color), PStroke(lineWidth))

    fun stroke(p: PPath, color: Color, style: PStroke) =
        stroke(p, Shading.Solid(color), style)

    fun stroke(p: PPath, shading: Shading, lineWidth: Double) =
        stroke(p, shading, PStroke(lineWidth))

    fun stroke(p: PPath, shading: Shading, style: PStroke) {
        val paint = basePaint(shading).apply {
            this.style = Paint.Style.STROKE
            strokeWidth = style.lineWidth.toFloat()
            // Only round maps to ROUND; every other cap becomes BUTT, and joins follow the same
            // rule.
            strokeCap = if (style.cap == PCap.round) Paint.Cap.ROUND else Paint.Cap.BUTT
            strokeJoin = if (style.join == PJoin.round) Paint.Join.ROUND else Paint.Join.MITER
            strokeMiter = 10f // 斜接上限固定为 10
        }
        draw { it.drawPath(p.path, paint) }
    }

    /** 在 save/restore 之间应用裁切列表与当前矩阵后执行绘制。 */
    private inline fun draw(block: (Canvas) -> Unit) {
        canvas.save()
        clips.forEach { canvas.clipPath(it) }
        // Clips are applied before concat because they are already in device space. The matrix
        // also scales stroke width, so lineWidth 2 at density 3 draws 6 pixels.
        canvas.concat(matrix)
        block(canvas)
        canvas.restore()
    }

    private fun basePaint(shading: Shading): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        when (shading) {
            is Shading.Solid -> color = shading.color.toArgb()
            is Shading.Linear -> {
                shader = LinearGradient(
                    shading.start.x.toFloat(), shading.start.y.toFloat(),
                    shading.end.x.toFloat(), shading.end.y.toFloat(),
                    shading.colors.map { it.toArgb() }.toIntArray(),
                    (shading.stops ?: evenStops(shading.colors.size)).map { it.toFloat() }.toFloatArray(),
                    Shader.TileMode.CLAMP,
                )
            }
            is Shading.Radial -> {
                val n = shading.colors.size
                val rawStops = shading.stops ?: evenStops(n)
                // With startRadius 10 and endRadius 40, r0 is 0.25. Stops 0 and 1 then become 0.25
                // and 1, with the first color repeated at 0, so the inner disc is solid.
                val r0 = if (shading.endRadius > 0) (shading.startRadius / shading.endRadius).coerceIn(0.0, 1.0) else 0.0
                val cols = ArrayList<Int>()
                val stops = ArrayList<Float>()
                // 内半径 r0 > 0 时,在 offset 0 补一个首色,其余停点映射到 [r0, 1]
                if (r0 > 0) { cols.add(shading.colors.first().toArgb()); stops.add(0f) }
                for (i in 0 until n) {
                    cols.add(shading.colors[i].toArgb())
                    stops.add((rawStops[i] * (1 - r0) + r0).toFloat())
                }
                shader = RadialGradient(
                    shading.center.x.toFloat(), shading.center.y.toFloat(),
                    shading.endRadius.toFloat().coerceAtLeast(0.001f),
                    cols.toIntArray(), stops.toFloatArray(), Shader.TileMode.CLAMP,
                )
            }
        }
    }

    private fun evenStops(n: Int): List<Double> {
        // Zero or one color yields a single stop at 0.
        if (n <= 1) return listOf(0.0)
        return List(n) { i -> i.toDouble() / (n - 1) }
    }
}
