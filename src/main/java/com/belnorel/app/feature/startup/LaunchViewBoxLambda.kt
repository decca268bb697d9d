/*
 * Draws the launch screen as stacked layers: a seasonal backdrop, fog, intro content, a top-right
 * inscription and the brand block. invoke passes its BoxWithConstraints scope to Content so the
 * layout can read maxWidth and maxHeight. Fog opening drives both the backdrop veil and the fog
 * layer, while the appear animation drives the inscription and the logo.
 */
package com.belnorel.app.feature.startup

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.belnorel.app.design.SafeInsets
import com.belnorel.app.feature.today.scene.TodaySeasonScene
import com.belnorel.app.root.LaunchPhase

internal class LaunchViewBoxLambda(
    private val season: TodaySeasonScene,
    private val reduceMotion: Boolean,
    private val phase: LaunchPhase,
    private val appear: Animatable<Float, AnimationVector1D>,
    private val inscriptionPhaseAlpha: State<Float>,
    private val statusText: String,
    private val showsProgress: Boolean,
    private val insets: SafeInsets,
    private val brandPhaseAlpha: State<Float>,
    private val fogOpening: State<Float>,
    private val fogTime: MutableFloatState,
    private val scene: LaunchSceneCache.Value,
    private val onIntroFinished: () -> Unit,
    private val introPage: MutableIntState,
) {
  @Composable
  operator fun invoke(scope: BoxWithConstraintsScope) {
    scope.Content()
  }

  @Composable
  fun BoxWithConstraintsScope.Content() {
    // Heights under 720dp switch the brand block to its compact layout.
    val compact = maxHeight < 720.dp
    // Veil is the inverse of fog opening, so an opening of 0.25 gives a veil of 0.75.
    LaunchCourtyardBackdrop(season = season, veil = 1f - fogOpening.value, reduceMotion = reduceMotion)
    // Reduce motion freezes fog time at zero, so the fog no longer drifts.
    LaunchFogLayer(
      color = season.look.fogColor,
      time = if (reduceMotion) 0f else fogTime.floatValue,
      opening = fogOpening.value,
      modifier = Modifier.fillMaxSize(),
    )

    // Intro content is shown only in the Intro phase, and both fades use a spec chosen from the
    // current phase and the reduce-motion flag.
    AnimatedVisibility(
      visible = phase == LaunchPhase.Intro,
      modifier = Modifier.zIndex(2f),
      enter = fadeIn(animationSpec = launchPhaseSpec(phase, reduceMotion)),
      exit = fadeOut(animationSpec = launchPhaseSpec(phase, reduceMotion)),
    ) {
      LaunchViewAnimatedContent(
        phase,
        scene,
        insets,
        maxWidth,
        maxHeight,
        season,
        onIntroFinished,
        introPage,
      )
    }

    Box(
      modifier =
        Modifier.fillMaxSize().graphicsLayer {
          // Reading these states inside graphicsLayer applies them at draw time; appear 0.5 with
          // an inscription alpha of 1 yields alpha 0.5.
          alpha = appear.value * inscriptionPhaseAlpha.value
          // Slides up as it appears: at appear 0 it sits 6dp low, and at appear 1 it is at rest.
          translationY = (1f - appear.value) * 6.dp.toPx()
        },
    ) {
      Box(modifier = Modifier.align(Alignment.TopEnd).padding(start = 0.dp, top = 10.dp + insets.top, end = 22.dp, bottom = 0.dp)) {
        LaunchInscription(value = scene)
      }
    }

    BrandBlock(
      statusText = statusText,
      showProgress = showsProgress,
      compact = compact,
      bottomInset = insets.bottom,
      logoT = appear.value,
      modifier =
        Modifier.fillMaxSize().graphicsLayer {
          // Brand visibility follows only the phase alpha, not appear.
          alpha = brandPhaseAlpha.value
        },
    )
  }
}
