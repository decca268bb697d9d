/*
 * Animates the ring0 value up to 1 over 1400ms.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

import com.belnorel.app.design.easeOut

/** 1400ms easeOut · ring0. */
internal suspend fun animateTileRing0(ring0: Animatable<Float, AnimationVector1D>) {
    // The delay is zero, so this ring starts with the call, and the caller suspends until it ends.
    ring0.animateTo(1f, animationSpec = tween(1_400, 0, easeOut))
}
