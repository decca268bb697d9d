/*
 * Animates the ring1 value up to 1 after a 600ms delay.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

import com.belnorel.app.design.easeOut

/** 1400ms easeOut delay 600ms · ring1. */
internal suspend fun animateTileRing1(ring1: Animatable<Float, AnimationVector1D>) {
    // The call suspends about 2000ms in all: the 600ms delay plus the 1400ms tween.
    ring1.animateTo(1f, animationSpec = tween(1_400, 600, easeOut))
}
