/*
 * Shape that fills its whole layout box with the path built by addPenMark, returned as a generic
 * outline so any path shape can be clipped or drawn.
 */
package com.belnorel.app.feature.mindtrace.calendar

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * 钢笔批注的墨标形状:在整个尺寸盒内绘制墨标路径。
 */
object MindTracePenMark : Shape {

    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        val box = Rect(0f, 0f, size.width, size.height)
        return Outline.Generic(Path().apply { addPenMark(this, box) })
    }
}
