/*
 * Shows one biography beat at a time in a fixed-size area, animating away the outgoing page
 * whenever the shared step value changes. The step, direction and seal-count states are owned by
 * the caller; this class reads them and passes step and direction on to advance when the current
 * page is tapped. Each page's tap handler and the page body both compare their own index with the
 * live step, so a page still animating out acts differently from the current one.
 */
package com.belnorel.app.feature.biography

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.easeOut

import kotlinx.coroutines.CoroutineScope

import kotlin.math.roundToInt

/** The current beat page, animated between steps and advanced by a tap. */
internal class BiographyPages(
    private val width: Float,
    private val paperH: Float,
    private val density: Density,
    private val step: MutableIntState,
    private val dir: MutableFloatState,
    private val beats: List<BiographyBeat>,
    private val draft: BiographyDraft,
    private val profile: HomeProfile,
    private val onFinish: () -> Unit,
    private val haptic: HapticFeedback,
    private val scope: CoroutineScope,
    private val safeBottom: Float,
    private val viewModel: BiographyViewModel,
    private val sealsDropped: MutableIntState,
) {
    @Composable
    fun Content() {
        // The target state is the step index, so any change to step starts a transition. There is
        // no enter animation, and the old page fades and slides over 200 ms. The slide offset is
        // -(12 × dir × density) px; with dir 1 and density 2 that is -24 px. The size snaps and is
        // not clipped.
        AnimatedContent(
            targetState = step.intValue,
            modifier = Modifier.size(width.dp, paperH.dp),
            transitionSpec = {
                ContentTransform(
                    EnterTransition.None,
                    fadeOut(tween(200, easing = easeOut)) + slideOutVertically(tween(200, easing = easeOut)) { -(12 * dir.floatValue * density.density).roundToInt() },
                    sizeTransform = SizeTransform(clip = false) { _, _ -> snap() },
                )
            },
            contentAlignment = Alignment.TopStart,
            label = "beatPage",
        ) { idx ->
            beats.getOrNull(idx)?.let { b ->
                Box(Modifier.fillMaxSize().pointerInput(idx) {
                    // The key idx restarts tap detection for each page. The click is logged on
                    // every tap, but advance runs only for the current page.
                    detectTapGestures(onTap = {
                        Analytics.click("paper_advance")
                        // Act only from the current step.
                        if (idx == step.intValue) advance(draft, beats, step, profile, onFinish, haptic, scope, dir)
                    })
                }.padding(start = 24.dp, top = 22.dp, end = 24.dp, bottom = (safeBottom + 84f).dp)) {
                    // A step outside beats renders nothing. A page that is not the current step
                    // gets 99 instead of the live sealsDropped count.
                    BiographyBeatPage(
                        idx, beats.size, b, draft, profile, viewModel,
                        if (idx == step.intValue) sealsDropped.intValue else 99,
                    )
                }
            }
        }
    }
}
