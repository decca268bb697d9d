/*
 * Draws a small set of line-art icons on a Compose DrawScope and publishes them into
 * SFSymbolRegistry under string keys. Each painter takes the square edge length, a color and a
 * stroke width, and every coordinate is a fraction of that edge, so one shape scales to any size.
 * Callers run ensureRegistered before looking keys up; it registers ProfileSymbols first and then
 * adds this map. Outlined icons share the round stroke from st, while the filled variants use the
 * default fill style.
 */
package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

import com.belnorel.app.feature.profile.ProfileSymbols
import com.belnorel.app.shared.SFSymbolRegistry

/**
 * 课表/备忘录用的 SF Symbol 绘制器。
 *
 * 通过 [SFSymbolRegistry] 按字符串键注册，运行时用 Canvas 直接绘制。
 */
object ScheduleSymbols {
    /**
     * Set before the registration work, so any later call returns at once.
     */
    private var registered = false

    /**
     * Locks on this object, so concurrent callers wait until the first call finishes instead of
     * racing past the flag check.
     */
    @Synchronized
    fun ensureRegistered() {
        if (registered) return
        registered = true
        // 先注册 profile 模块的符号。
        ProfileSymbols.ensureRegistered()
        // The painters map is built when the object initializes, so it is already filled by the
        // time this loop runs.
        painters.forEach { (key, painter) -> SFSymbolRegistry.register(key, painter) }
    }

    /**
     * The caller's width is used as is; round caps and joins soften line ends and path corners.
     */
    private fun DrawScope.st(strokeW: Float): Stroke = Stroke(width = strokeW, cap = StrokeCap.Round, join = StrokeJoin.Round)

    private val painters: Map<String, DrawScope.(
        size: Float, color: Color, strokeW: Float,
    ) -> Unit> = mapOf(
        // 左向 chevron。
        "chevron.left" to { size, color, strokeW ->
            val path = Path().apply {
                // At size 24 the points are (15.36, 3.36), (7.68, 12) and (15.36, 20.64), forming
                // an open two-segment path.
                moveTo(size * 0.64f, size * 0.14f)
                lineTo(size * 0.32f, size * 0.50f)
                lineTo(size * 0.64f, size * 0.86f)
            }
            drawPath(path, color, style = st(strokeW))
        },

        // 右向箭头（arrow.right）。
        "arrow.right" to { size, color, strokeW ->
            val cy = size * 0.5f
            drawLine(
                color,
                Offset(size * 0.12f, cy),
                Offset(size * 0.86f, cy),
                strokeWidth = strokeW,
                cap = StrokeCap.Round,
            )
            // The head's tip at 0.88 lies just past the shaft end at 0.86, so the shaft's round
            // cap ends inside the head stroke.
            val head = Path().apply {
                moveTo(size * 0.58f, size * 0.22f)
                lineTo(size * 0.88f, cy)
                lineTo(size * 0.58f, size * 0.78f)
            }
            drawPath(head, color, style = st(strokeW))
        },

        // 叉号（xmark）。
        "xmark" to { size, color, strokeW ->
            val a = size * 0.20f
            // The two diagonals span the middle 60% of the box; at size 20 they run from 4 to 16
            // on both axes.
            val b = size * 0.80f
            drawLine(color, Offset(a, a), Offset(b, b), strokeWidth = strokeW, cap = StrokeCap.Round)
            drawLine(color, Offset(b, a), Offset(a, b), strokeWidth = strokeW, cap = StrokeCap.Round)
        },

        // 描边圆（circle）。
        "circle" to { size, color, strokeW ->
            drawCircle(color, radius = size * 0.42f, center = Offset(size * 0.5f, size * 0.5f), style = st(strokeW))
        },

        // 圆内加号（plus.circle）。
        "plus.circle" to { size, color, strokeW ->
            val c = size * 0.5f
            // A radius of 0.42 leaves a 0.08 margin on each side for half the stroke width.
            drawCircle(color, radius = size * 0.42f, center = Offset(c, c), style = st(strokeW))
            drawLine(color, Offset(c, size * 0.30f), Offset(c, size * 0.70f), strokeWidth = strokeW, cap = StrokeCap.Round)
            drawLine(color, Offset(size * 0.30f, c), Offset(size * 0.70f, c), strokeWidth = strokeW, cap = StrokeCap.Round)
        },

        // 图钉（pin）：圆角矩形 + 横线 + 针。
        "pin" to { size, color, strokeW ->
            drawRoundRect(
                color,
                topLeft = Offset(size * 0.30f, size * 0.08f),
                size = Size(size * 0.40f, size * 0.36f),
                cornerRadius = CornerRadius(size * 0.08f),
                style = st(strokeW),
            )
            // The crossbar and the needle share y = 0.46, so the needle hangs from the bar's
            // centre down to 0.92.
            drawLine(color, Offset(size * 0.20f, size * 0.46f), Offset(size * 0.80f, size * 0.46f), strokeWidth = strokeW, cap = StrokeCap.Round)
            drawLine(color, Offset(size * 0.50f, size * 0.46f), Offset(size * 0.50f, size * 0.92f), strokeWidth = strokeW, cap = StrokeCap.Round)
        },

        // 书签（bookmark）— 描边。
        "bookmark" to { size, color, strokeW ->
            drawPath(bookmark(size), color, style = st(strokeW))
        },

        // 书签（bookmark.fill）— 实心。
        "bookmark.fill" to { size, color, _ ->
            drawPath(bookmark(size), color)
        },

        // 描边圆 + 对勾（checkmark.seal）。
        "checkmark.seal" to { size, color, strokeW ->
            drawCircle(color, radius = size * 0.42f, center = Offset(size * 0.5f, size * 0.5f), style = st(strokeW))
            drawPath(check(size), color, style = st(strokeW))
        },

        // 实心圆，对勾以 BlendMode.Clear 镂空（checkmark.seal.fill）。
        "checkmark.seal.fill" to { size, color, strokeW ->
            drawCircle(color, radius = size * 0.44f, center = Offset(size * 0.5f, size * 0.5f))
            // BlendMode.Clear turns the pixels under the check stroke transparent, so strokeW sets
            // the width of the cut-out rather than a drawn line.
            drawPath(
                check(size),
                color,
                style = st(strokeW),
                blendMode = BlendMode.Clear,
            )
        },
    )

    /**
     * The path is closed, with a notch at 0.68 in the bottom edge; at size 20 the points are (5.2,
     * 2), (14.8, 2), (14.8, 18), (10, 13.6) and (5.2, 18).
     */
    private fun bookmark(size: Float): Path = Path().apply {
        moveTo(size * 0.26f, size * 0.10f)
        lineTo(size * 0.74f, size * 0.10f)
        lineTo(size * 0.74f, size * 0.90f)
        lineTo(size * 0.50f, size * 0.68f)
        lineTo(size * 0.26f, size * 0.90f)
        close()
    }

    /**
     * The path is left open, so it reads as a check only when stroked.
     */
    private fun check(size: Float): Path = Path().apply {
        moveTo(size * 0.30f, size * 0.52f)
        lineTo(size * 0.45f, size * 0.67f)
        lineTo(size * 0.71f, size * 0.36f)
    }
}
