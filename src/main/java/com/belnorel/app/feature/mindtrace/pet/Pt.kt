package com.belnorel.app.feature.mindtrace.pet

/** A point in the pet stage's coordinate space (dp, y pointing down). */
data class Pt(val x: Double, val y: Double)
