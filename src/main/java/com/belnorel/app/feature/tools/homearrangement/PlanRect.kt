package com.belnorel.app.feature.tools.homearrangement

/** Rect d'une zone du plan. */
internal data class PlanRect(val x: Float, val y: Float, val w: Float, val h: Float)
