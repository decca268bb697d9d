package com.belnorel.app.feature.mindtrace.pet

/** A width and height in the pet stage's coordinate space (dp). */
data class PSize(val width: Double, val height: Double)
