/*
 * Builds the arch shape's path by tracing bottom-left, up the left side, over a half circle, down
 * the right side and back, and createOutline wraps that path as a generic outline.
 */
package com.belnorel.app.feature.ask.slides

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

// A rectangle whose top edge is a semicircular arch spanning the full width.
object AskSlideArch : Shape {
    fun path(size: Size): Path {
        // Radius is half the width, so the arch's circle fits a width-by-width square at the top;
        // e.g. 200×300 gives r=100, arch from y 0 to 100, straight sides from 100 to 300.
        val r = size.width / 2f
        val path = Path().apply {
            moveTo(0f, size.height)
            lineTo(0f, r)
            // Starting at 180° and sweeping 180° runs from the left point over the top to the
            // right point; forceMoveTo=false joins it to the left side.
            arcTo(Rect(size.width / 2f - r, 0f, size.width / 2f + r, r * 2f), 180f, 180f, forceMoveTo = false)
            lineTo(size.width, size.height)
            close()
        }
        return path
    }

    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline =
        Outline.Generic(path(size))
}
