package com.belnorel.app.feature.tools.seasonlifestyle

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.easeInOut
import com.belnorel.app.feature.season.SeasonRuntime
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.feature.season.scene.seasonPentadTopColor
import com.belnorel.app.ink.InkTopBarScrimBackdrop
import com.belnorel.app.ink.InkTopBarScroll
import com.belnorel.app.shared.AppLightCompletion
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.PullStretchScrollColumn
import com.belnorel.app.shared.TopPullStretchState
import java.util.HashMap

/**
 * Layers the sheet in draw order: fixed backdrop, scrolling content, top bar, then the gloss card
 * (z 5) above the toast (z 4). Needs BoxWithConstraintsScope for maxWidth, maxHeight and align.
 */
@Composable
internal fun BoxWithConstraintsScope.SeasonLifestyleBoxContent(
    scroll: ScrollState,
    pullStretch: TopPullStretchState,
    d: LifestyleData,
    onDismiss: () -> Unit,
    viewModel: SeasonViewModel,
    anchors: HashMap<String, LayoutCoordinates>,
    actions: LifestyleActions,
    reduceMotion: Boolean,
    scrimStep: MutableState<Float>,
    gloss: MutableState<SeasonGloss?>,
    localToast: MutableState<String?>,
    lightFeedback: MutableState<AppLightFeedback?>,
) {
    val insets = LocalAppSafeInsets.current
    val w = maxWidth
    // The hero takes 34% of the height between the safe insets, clamped to 250–340dp. Example:
    // 800dp tall with 40dp and 20dp insets gives 740 × 0.34 = 251.6dp; 600dp tall gives 183.6dp,
    // raised to 250dp.
    val heroHeight = (((maxHeight - insets.top - insets.bottom) * 0.34f).coerceAtLeast(250.dp)).coerceAtMost(340.dp)
    // Fixed backdrop behind the whole sheet: a 700dp band in the pentad's top colour,
    // followed by paper filling the rest. It does not move with the scroll.
    Column(modifier = Modifier.fillMaxSize()) {
        // The phase is read from SeasonRuntime.now() only when this composable recomposes, so the
        // band colour changes only on recomposition.
        Box(modifier = Modifier.fillMaxWidth().height(700.dp).background(seasonPentadTopColor(d.pentad.termIndex, SeasonLifestyleText.phase(SeasonRuntime.now()))))
        Box(modifier = Modifier.fillMaxWidth().weight(1f).background(color = BiographyStyle.paperDeep))
    }
    // Scrollable sheet content with pull stretch.
    PullStretchScrollColumn(scroll = scroll, pull = pullStretch, modifier = Modifier.fillMaxSize()) {
        with(SeasonLifestyleContent(d, w, heroHeight, pullStretch, actions, anchors, insets, reduceMotion)) { Content() }
    }
    // The top bar reads only the quantized scrim step, not the scroll offset itself,
    // so scrolling does not recompose the whole sheet. A step change also closes an open gloss.
    val onScrimStep: (Float) -> Unit = remember {
        { step ->
            if (step != scrimStep.value) scrimStep.value = step
            if (gloss.value != null) gloss.value = null
        }
    }
    // onScrimStep is remembered without keys, so it keeps writing the scrimStep and gloss states
    // from the first composition even if other holders are passed later.
    InkTopBarScroll(scroll = scroll, heroHeightPx = heroHeight, onStepChanged = onScrimStep)
    InkTopBarScrimBackdrop(scrimStep.value, Modifier, false)
    TopBar(
        d = d,
        alpha = scrimStep.value,
        onDismiss = onDismiss,
        viewModel = viewModel,
        modifier = Modifier.padding(top = insets.top)
    )
    // Gloss card for a term. The last gloss is kept so the exit animation still
    // has content to show after gloss becomes null.
    val lastGloss = remember { arrayOfNulls<SeasonGloss>(1) }
    if (gloss.value != null) lastGloss[0] = gloss.value
    AnimatedVisibility(
        visible = gloss.value != null,
        modifier = Modifier.align(Alignment.BottomCenter).zIndex(5f),
        enter = slideInVertically(
            animationSpec = spring(dampingRatio = 0.86f, stiffness = 400f),
            initialOffsetY = { it }) + fadeIn(),
        exit = slideOutVertically(tween(200), targetOffsetY = { it }) + fadeOut(tween(200))
    ) {
        with(SeasonGlossContent(lastGloss, insets, gloss)) { Content() }
    }
    // A local toast takes priority over the view model's toast message. The last
    // message is kept so the fade-out still has text to show.
    val toastMessage = localToast.value ?: viewModel.toastMessage
    val lastMessage = remember { arrayOfNulls<String>(1) }
    if (toastMessage != null) lastMessage[0] = toastMessage
    AnimatedVisibility(
        visible = toastMessage != null,
        modifier = Modifier.align(Alignment.BottomCenter).zIndex(4f),
        enter = fadeIn(tween(250, easing = easeInOut)),
        exit = fadeOut(tween(250, easing = easeInOut))
    ) {
        with(SeasonToastContent(lastMessage, insets)) { Content() }
    }
    val density = LocalDensity.current
    // Keyed on Unit, so the sync starts once per entry into composition; the density and insets it
    // receives are those of that first pass and are not refreshed if they later change.
    LaunchedEffect(Unit) {
        scrollToLifestyleAnchor(viewModel, anchors, density, scroll, this@SeasonLifestyleBoxContent, insets)
    }
    // The setter writes whatever value the completion hands back straight into lightFeedback.
    AppLightCompletion(lightFeedback.value, { lightFeedback.value = it }, accent = BiographyStyle.vermilion)
}
