package com.belnorel.app.ink

/** Point in drawing units (double precision, narrowed to Float only when a Path is built). */
data class InkPoint(val x: Double, val y: Double)
