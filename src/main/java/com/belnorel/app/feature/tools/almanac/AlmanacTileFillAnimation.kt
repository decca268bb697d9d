/*
 * Animates a tile fill value up to 1 over 1600ms.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

import com.belnorel.app.design.easeOut

/** 1600ms easeOut · tile fill. */
internal suspend fun animateTileFill(fill: Animatable<Float, AnimationVector1D>) {
    // The delay is zero, so the tween starts at once, and the call suspends until it ends.
    fill.animateTo(1f, animationSpec = tween(1_600, 0, easeOut))
}
