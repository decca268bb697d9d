package com.belnorel.app.ink

import android.graphics.Path
import androidx.compose.ui.graphics.Color

/**
 * [InkPen] 的便捷入口：数值参数接受任意 Number。
 */
internal object InkPenFacade {
    fun fixed(i: Int, salt: Int = 0): Double = InkPen.fixed(i, salt)
    /**
     * rot defaults to the Int 0, which reaches InkPen as 0.0.
     */
    fun ellipse(c: InkPoint, rx: Number, ry: Number, rot: Number = 0): Path =
        InkPen.ellipse(c, rx.toDouble(), ry.toDouble(), rot.toDouble())
    fun circle(c: InkPoint, r: Number): Path = InkPen.circle(c, r.toDouble())
    fun leafPath(at: InkPoint, angle: Number, len: Number, wid: Number): Path =
        InkPen.leafPath(at, angle.toDouble(), len.toDouble(), wid.toDouble())
    fun leaf(c: InkContext, at: InkPoint, angle: Number, len: Number, wid: Number, color: Color, vein: Color? = null) =
        InkPen.leaf(c, at, angle.toDouble(), len.toDouble(), wid.toDouble(), color, vein)
    fun blossom(c: InkContext, at: InkPoint, r: Number, color: InkRGB) =
        InkPen.blossom(c, at, r.toDouble(), color)
}
