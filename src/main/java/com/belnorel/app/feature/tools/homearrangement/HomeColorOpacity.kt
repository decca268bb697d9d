package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.ui.graphics.Color

/** The colour with its alpha scaled by [a] (0…1). */
internal fun Color.opacity(a: Double): Color = copy(alpha = (alpha * a).toFloat().coerceIn(0f, 1f))

@JvmName("opacityOf")
internal fun opacity(color: Color, a: Double): Color = color.opacity(a)
