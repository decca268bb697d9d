package com.belnorel.app.ink

/** An elliptical pool given by its center and radii. */
data class InkRecipePool(
    val c: InkPoint,
    val rx: Double,
    val ry: Double,
)
