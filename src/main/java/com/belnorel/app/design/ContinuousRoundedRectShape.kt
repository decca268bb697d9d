package com.belnorel.app.design

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

/**
 * Rounded rect whose corners use a continuous (superellipse-style) curve instead of circular arcs.
 * Each corner has its own radius; [smoothing] controls how far the curve blends into the edges.
 * The path itself is built by `continuousRoundedRectPath`.
 */
class ContinuousRoundedRectShape(
    private val topStart: Dp,
    private val topEnd: Dp = topStart,
    private val bottomEnd: Dp = topStart,
    private val bottomStart: Dp = topStart,
    private val smoothing: Float = 0.60f,
) : Shape {
    /**
     * Gives the same shape as the primary constructor called with one radius, since the other
     * corners default to topStart.
     */
    constructor(corner: Dp) : this(corner, corner, corner, corner, 0.60f)

    /**
     * The four radii are passed clockwise from the top-left corner, so start and end swap in RTL.
     * A new path is built for each size the shape is asked to outline.
     */
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        // Corner radii are converted to px with `density`; continuousRoundedRectPath works in px.
        val ltr = layoutDirection == LayoutDirection.Ltr
        return Outline.Generic(
            continuousRoundedRectPath(
                size,
                with(density) { (if (ltr) topStart else topEnd).toPx() },
                with(density) { (if (ltr) topEnd else topStart).toPx() },
                with(density) { (if (ltr) bottomEnd else bottomStart).toPx() },
                with(density) { (if (ltr) bottomStart else bottomEnd).toPx() },
                smoothing,
            ),
        )
    }
}
