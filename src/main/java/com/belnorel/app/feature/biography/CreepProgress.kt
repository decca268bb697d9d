/*
 * Slowly advances progress while creation is still running, checking the stage once after a
 * one-second wait.
 */
package com.belnorel.app.feature.biography

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.State
import kotlinx.coroutines.delay

// 1 秒后若仍在生成中，则在 10 秒内线性推进到 0.98。
suspend fun creepProgress(progress: Animatable<Float, androidx.compose.animation.core.AnimationVector1D>, stageDelegate: State<IntakeStage>) {
    delay(1000)
    // The stage is checked only once, so the ten-second animation keeps running after creation
    // ends unless cancelled or replaced.
    if (stageDelegate.value != IntakeStage.Creating) return
    progress.animateTo(0.98f, tween(durationMillis = 10000, easing = LinearEasing))
}
