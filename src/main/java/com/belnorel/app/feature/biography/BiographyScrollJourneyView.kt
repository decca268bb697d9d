/*
 * Shows a biography one beat per page. A loader runs per profile, and the pages appear only once a
 * draft and a non-empty beat list exist; a back link sits above either state. The step, direction
 * and seal count are held here and handed to BiographyPages, and advance moves the step forward or
 * finishes on the last beat. The drag helpers follow one pointer's offset from its press in root
 * coordinates, alongside other gesture handlers.
 */
package com.belnorel.app.feature.biography

import androidx.compose.foundation.background
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import kotlinx.coroutines.CoroutineScope
import kotlin.math.hypot
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.layout.LayoutCoordinates

internal suspend fun PointerInputScope.simultaneousDragScope(
    slopDp                   : Float,
    coordinates              : Array<LayoutCoordinates?>,
    changed                  : State<(Float, Float) -> Unit>,
    consume                  : State<(Float, Float) -> Boolean>,
    ended                    : State<(Float, Float, Float) -> Unit>
)
{
	// awaitEachGesture reruns the block after every gesture ends, so one drag is tracked at a time
	// until the pointer-input scope is cancelled.
	awaitEachGesture( simultaneousDragGesture( slopDp, coordinates, changed, consume, ended ) )
}

private fun rootOf( coordinates: Array<LayoutCoordinates?>, point: Offset ): Offset
{
	// Maps a local point into root coordinates while the layout is attached;
	// otherwise the point is returned unchanged.

	val coordinate = coordinates[0]
	// Only slot 0 is read, and it is read on every call, so coordinates stored there after the
	// gesture starts are still picked up.
	return if ( ( coordinate != null ) && coordinate.isAttached ) coordinate.localToRoot(point) else point
}

/**
 * The unroll journey: the biography read one beat per page; a tap turns the page, and the last
 * page marks the profile unrolled and hands over to the hall.
 */
@Composable
fun BiographyScrollJourneyView(
    profile: HomeProfile,
    viewModel: BiographyViewModel,
    onFinish: () -> Unit,
    onBack: () -> Unit,
) {
    val userSession = LocalAppSession.current.userSession.collectAsState()
    // Keyed on the profile id, so a new profile cancels the running loader and starts another. The
    // collected session state is passed in rather than its current value.
    LaunchedEffect(profile.id) { BiographyLoader(viewModel, profile, userSession)(this) }
    val insets = LocalAppSafeInsets.current
    val density = LocalDensity.current
    val haptic = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    // This is the index into beats of the page on screen. advance sets dir to 1 for a forward
    // turn.
    val step = remember { mutableIntStateOf(0) }
    val dir = remember { mutableFloatStateOf(1f) }
    val sealsDropped = remember { mutableIntStateOf(0) }
    val draft = viewModel.draft.value
    // Rebuilt only when the draft or book keys change. A null draft gives an empty list, which
    // keeps the waiting text on screen.
    val beats = remember(viewModel.draft, viewModel.book) {
        draft?.let { BiographyNarration.beats(it, viewModel.reading.value, viewModel.journey.value) }.orEmpty()
    }
    BoxWithConstraints(Modifier.fillMaxSize().background(BiographyStyle.paper)) {
        val width = maxWidth.value
        val height = maxHeight.value
        if (draft != null && beats.isNotEmpty()) {
            // Each step change sets the seal count to one more than the step: step 0 gives 1 and
            // step 3 gives 4.
            LaunchedEffect(step.intValue) { sealsDropped.intValue = step.intValue + 1 }
            Box(Modifier.padding(top = insets.top + 44.dp)) {
                // The page height subtracts the top inset and the same 44 dp used in the padding
                // above, so the pages end at the bottom edge.
                BiographyPages(
                    width, height - insets.top.value - 44f, density, step, dir, beats, draft,
                    profile, onFinish, haptic, scope, insets.bottom.value, viewModel, sealsDropped,
                ).Content()
            }
        } else {
            Column(
                Modifier.align(Alignment.Center).padding(horizontal = 32.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Without usable pages, a failed load shows its own message and any other state
                // shows the waiting line.
                val failed = viewModel.draft as? BiographyLoadState.Failed
                Text(failed?.message ?: "元气在翻你的档案", style = TodayType.serif(16f), color = BiographyStyle.ink2)
            }
        }
        // It is placed last in the box, so it draws above both the pages and the waiting text. The
        // click is logged before onBack runs.
        Text(
            "返回",
            style = TodayType.serif(15f),
            color = BiographyStyle.ink2,
            modifier = Modifier.padding(top = insets.top + 12.dp, start = 20.dp).plainClickable {
                Analytics.click("journey_back")
                onBack()
            },
        )
    }
}

/** Turns to the next beat, or on the last one marks the profile unrolled and finishes. */
internal fun advance(
    draft: BiographyDraft,
    beats: List<BiographyBeat>,
    step: MutableIntState,
    profile: HomeProfile,
    onFinish: () -> Unit,
    haptic: HapticFeedback,
    scope: CoroutineScope,
    dir: MutableFloatState,
) {
    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    // The haptic tick fires on every call. With 5 beats the steps run 0 to 4, so a call at step 3
    // moves to 4. A call at step 4 instead marks the profile unrolled and calls onFinish, leaving
    // the step at 4.
    if (step.intValue < beats.size - 1) {
        dir.floatValue = 1f
        step.intValue += 1
    } else {
        BiographyViewModel.setUnrolled(profile.id)
        onFinish()
    }
}

/**
 * One drag that runs beside other gestures: past [slopDp] it reports the offset from the press in
 * root coordinates, consumes the change when [consume] says so, and reports the end with the
 * vertical velocity in px/s.
 */
internal fun simultaneousDragGesture(
    slopDp: Float,
    coordinates: Array<LayoutCoordinates?>,
    changed: State<(Float, Float) -> Unit>,
    consume: State<(Float, Float) -> Boolean>,
    ended: State<(Float, Float, Float) -> Unit>,
): suspend AwaitPointerEventScope.() -> Unit = {
    val down = awaitFirstDown(requireUnconsumed = false)
    val start = rootOf(coordinates, down.position)
    var dragging = false
    var lastY = start.y
    var lastTime = down.uptimeMillis
    var velocityY = 0f
    while (true) {
        // Only the first pressed pointer is followed. If its change is missing from an event, the
        // loop stops without calling ended.
        val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
        val p = rootOf(coordinates, change.position)
        val dx = p.x - start.x
        val dy = p.y - start.y
        // On release, ended gets the final offset and the last velocity, but only if the slop was
        // crossed, so a tap ends silently.
        if (!change.pressed) {
            if (dragging) ended.value(dx, dy, velocityY)
            break
        }
        // Slop is given in dp and compared in px. For example, 8 dp at density 2.5 needs a
        // straight-line distance of more than 20 px from the press.
        if (!dragging && hypot(dx, dy) > slopDp * density) dragging = true
        if (dragging) {
            val dt = change.uptimeMillis - lastTime
            // Velocity is the vertical move since the previous sample, scaled to px/s: 12 px over
            // 8 ms gives 1500. A zero time step keeps the old value, and the first sample spans
            // from the press.
            if (dt > 0) velocityY = (p.y - lastY) / dt * 1000f
            lastY = p.y
            lastTime = change.uptimeMillis
            // changed receives the total offset from the press, not a per-event delta.
            changed.value(dx, dy)
            // A change that is not consumed stays visible to other handlers.
            if (consume.value(dx, dy)) change.consume()
        }
    }
}
