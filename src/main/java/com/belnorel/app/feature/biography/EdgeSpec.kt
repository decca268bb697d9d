package com.belnorel.app.feature.biography

/** 边缘运动的参数。 */
private class EdgeSpec(
    val speed: Double,
    val wave1: Double,
    val wave2: Double,
    val phase: Double,
)
