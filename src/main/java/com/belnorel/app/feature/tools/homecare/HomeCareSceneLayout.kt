/*
 * Converts fractional scene coordinates into pixels for a canvas of the given width and height,
 * and gives each HomeCareArea a rectangle in that space. The ground line and the gate circle are
 * derived values, and the living room and entryway rectangles are built from them. hitRect
 * enlarges those rectangles for touch testing.
 */
package com.belnorel.app.feature.tools.homecare

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

data class HomeCareSceneLayout(
    val width: Float,
    val height: Float,
) {
    fun x(value: Float): Float = width * value
    fun y(value: Float): Float = height * value

    /**
     * Ground sits at 70% of the height, so on a 1000px-tall scene it is at y = 700.
     */
    val ground: Float get() = height * 0.70f
    val hillBase: Float get() = height * 0.58f

    /**
     * The smaller of the two scaled sides is used so the gate stays round. For a 1000×500 scene,
     * min(56, 31) gives 31.
     */
    val gateRadius: Float get() = minOf(width * 0.056f, height * 0.062f)
    /**
     * The center is raised one radius plus 0.6% of the height, so the circle's bottom sits just
     * above the ground.
     */
    val gateCenter: Offset
        get() = Offset(
            x = x(0.890f),
            y = ground - gateRadius - height * 0.006f,
        )

    // cgRect takes left, top, width, height
    fun rect(area: HomeCareArea): Rect = when (area) {
        HomeCareArea.Desk -> cgRect(
            x(0.505f),
            y(0.428f),
            x(0.090f),
            y(0.058f),
        )
        HomeCareArea.Bathroom -> cgRect(
            x(0.395f),
            y(0.567f),
            x(0.058f),
            y(0.050f),
        )
        // The height is measured down to ground so the bottom edge rests on it. With a height of
        // 1000, that is 700 − 566 = 134.
        HomeCareArea.LivingRoom -> cgRect(
            x(0.488f),
            y(0.566f),
            x(0.124f),
            ground - y(0.566f),
        )
        HomeCareArea.Bedroom -> cgRect(
            x(0.645f),
            y(0.562f),
            x(0.078f),
            y(0.078f),
        )
        HomeCareArea.Kitchen -> cgRect(
            x(0.140f),
            y(0.578f),
            x(0.100f),
            y(0.078f),
        )
        // This is the square that bounds the gate circle.
        HomeCareArea.Entryway -> cgRect(
            gateCenter.x - gateRadius,
            gateCenter.y - gateRadius,
            gateRadius * 2,
            gateRadius * 2,
        )
    }

    /**
     * Inflate moves each edge outward by 10px, so the hit area is 20px wider and taller than the
     * drawn one.
     */
    fun hitRect(area: HomeCareArea): Rect = rect(area).inflate(10f)
}
