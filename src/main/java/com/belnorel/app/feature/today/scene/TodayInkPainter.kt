package com.belnorel.app.feature.today.scene

import kotlin.math.floor

/** Rounds half away from zero. */
fun swiftRound(x: Double): Double =
    if (x >= 0) floor(x + 0.5) else -floor(-x + 0.5)
