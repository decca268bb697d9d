/*
 * Draws a downward-pointing triangle whose top edge spans the full width and whose apex sits at
 * the middle of the bottom edge.
 */
package com.belnorel.app.feature.ask.slides

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/** 倒三角形：顶边铺满宽度，尖角在底边中点。 */
object AskSlideTriangle : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline =
        Outline.Generic(Path().apply {
            // close() adds the edge from the apex back to the top-left corner.
            moveTo(0f, 0f); lineTo(size.width, 0f); lineTo(size.width / 2f, size.height); close()
        })
}
