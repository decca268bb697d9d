/*
 * Moves the drag offset straight to the translation without animating, and never lets it go below
 * zero.
 */
package com.belnorel.app.shared

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

private suspend fun snapDragOffset(
    dragOffset: Animatable<Float, AnimationVector1D>,
    translation: Float,
) {
    // A negative translation such as -30 becomes 0, so the offset can only be moved downward.
    dragOffset.snapTo(maxOf(translation, 0f))
}
