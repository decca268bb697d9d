/*
 * Immutable value types carrying one landscape scene's size, phase, term index and scalar levels,
 * plus nested lists of placed elements; every field after termIndex has a default, so a caller can
 * supply only size, phase and termIndex.
 */
package com.belnorel.app.feature.profile

import androidx.compose.ui.graphics.Color

/**
 * 家人山水图的数据模型：只含算好的几何与标量，不含绘画实现。
 */
data class FamilyInkData(
    val width: Float,
    val height: Float,
    val phase: Double,
    val termIndex: Int,
    val wind: Double = 0.0,
    val fog: Double = 0.0,
    val grass: Double = 0.0,
    val water: Double = 0.0,
    val warmth: Double = 0.0,
    val figures: List<Figure> = emptyList(),
    val bonds: List<Bond> = emptyList(),
    val deer: Deer = Deer(0f, 0f, 0f, false),
    val empties: List<Empty> = emptyList(),
    val ghost: Ghost? = null,
) {
    /** 一位家人对应的山形。 */
    data class Figure(
        val id: String,
        /** 日主字。 */
        val dayMaster: String,
        val objectName: String,
        val tint: Color,
        val x: Float,
        val base: Float,
        val w: Float,
        val back: Boolean,
        val flip: Boolean,
    )

    /**
     * Nothing here makes bridge, gorge and fog exclusive, so any mix of them may be true.
     */
    data class Bond(
        val mid: Float,
        val gap: Float,
        val baseY: Float,
        val k: Float,
        val back: Boolean,
        val bridge: Boolean,
        val gorge: Boolean,
        val fog: Boolean,
    )

    /**
     * The parent defaults this to a zero-sized standing deer at the origin, not null.
     */
    data class Deer(val x: Float, val base: Float, val w: Float, val lying: Boolean)

    /**
     * Same x, base and w as Figure, without id, tint or orientation.
     */
    data class Empty(val x: Float, val base: Float, val w: Float)

    /**
     * Optional: the parent's ghost is null by default; x0 and x1 carry no enforced order.
     */
    data class Ghost(val x0: Float, val x1: Float, val y: Float, val rise: Float)
}
