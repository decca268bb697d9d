/*
 * Composables and layout modifiers that build the animated courtyard scene, working in dp
 * coordinates. TodaySceneView owns a scene clock, tState, which holds seconds since its first
 * composition. A frame loop advances the clock only while the view is active, motion is allowed
 * and the launch scene is not frozen. The tree, bubble and ticker layers read that shared clock to
 * pick their sway, visibility and text. Children are positioned with placedAt and
 * fixedSizeAtOrigin as offsets from the parent's top-left corner, and SceneCanvas scales by
 * density so drawing code can also use dp. TodayArrivalSeal runs its own animations, apart from
 * the clock.
 */
package com.belnorel.app.feature.today.scene

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.feature.startup.TodayInkBaseView
import com.belnorel.app.feature.today.model.TodayBubbleLine
import com.belnorel.app.feature.today.model.TodayPlace
import com.belnorel.app.feature.today.model.TodayTickerItem
import java.time.Instant
import kotlin.math.roundToInt
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** Lays the child out at [width]×[height] dp from the parent's top-left corner, whatever the constraints. */
internal fun Modifier.fixedSizeAtOrigin(width: Float, height: Float): Modifier = layout { measurable, constraints ->
    val w = width.dp.roundToPx()
    val h = height.dp.roundToPx()
    // Sizes are rounded to whole pixels first, so 100.4 dp at density 2 measures the child at 201
    // px.
    val placeable = measurable.measure(androidx.compose.ui.unit.Constraints.fixed(w, h))
    // A reported size past the constraints would be centred by the parent; the constrained one keeps the child at the corner.
    layout(constraints.constrainWidth(w), constraints.constrainHeight(h)) { placeable.place(0, 0) }
}

/** Places the child so that its ([ax], [ay]) fraction sits on the point ([x], [y]) dp. */
internal fun Modifier.placedAt(x: Float, y: Float, ax: Float, ay: Float): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints.copy(minWidth = 0, minHeight = 0))
    // Taking the parent's full maximum size makes the placement offset relative to the parent's
    // corner rather than to a box wrapped around the child.
    layout(constraints.maxWidth, constraints.maxHeight) {
        // For example, at density 2 with x = 100, ax = 0.5 and a child 80 px wide, the left edge
        // lands at 200 - 40 = 160 px.
        placeable.place((x.dp.toPx() - placeable.width * ax).roundToInt(), (y.dp.toPx() - placeable.height * ay).roundToInt())
    }
}

/** The scene's live drawing surface, in the scene's dp coordinates. */
@Composable
internal fun SceneCanvas(draw: (InkCtx) -> Unit) {
    Canvas(Modifier.fillMaxSize()) {
        val canvas = drawContext.canvas
        canvas.save()
        // With this scale, drawing code works in dp: a 120-unit shape covers 360 px at density 3.
        canvas.scale(density, density)
        try {
            draw(InkCtx(canvas))
        } finally {
            canvas.restore()
        }
    }
}

/** Sky-to-ground wash with the static courtyard painted over the image rect. */
@Composable
internal fun SceneBase(season: TodaySeasonScene, geometry: TodaySceneGeometry, size: Size, compact: Boolean) {
    val termIndex = season.term.rawValue
    // The courtyard is rebuilt only when the base, the term index or compact changes, not on every
    // recomposition.
    val courtyard = remember(season.base, termIndex, compact) { TodayInkCourtyard(season.base, termIndex, 0.0, compact) }
    // The gradient fills the whole scene, so any area outside the image rect shows the
    // sky-to-ground wash.
    Box(
        Modifier
            .fixedSizeAtOrigin(size.width, size.height)
            .background(Brush.verticalGradient(listOf(TodayInkCourtyard.skyTop(termIndex), TodayInkCourtyard.groundBottom(season.base, termIndex)))),
    ) {
        // Anchor fractions of 0 put the image rect's top-left on its own offset, and
        // fixedSizeAtOrigin then gives it the rect's exact size.
        TodayInkBaseView(
            courtyard,
            Modifier.placedAt(geometry.imageRect.left, geometry.imageRect.top, 0f, 0f)
                .fixedSizeAtOrigin(geometry.imageRect.width, geometry.imageRect.height),
        )
    }
}

/** The courtyard tree, swaying with the wind. */
@Composable
internal fun SceneTree(season: TodaySeasonScene, geometry: TodaySceneGeometry, layers: TodaySceneLayers, tState: MutableDoubleState) {
    // Rebuilt only when the tree kind or the term changes.
    val tree = remember(season.tree, season.term) { TodayInkTree(season.tree, season.term.rawValue) }
    SceneCanvas { ctx ->
        val at = geometry.point(0.56, 0.36)
        val w = geometry.width(120f / 360f)
        val h = geometry.height(216f / 640f)
        // The order is translate, rotate, scale. The sway turns about the anchor point before the
        // uneven scale is applied, and restore undoes all three.
        ctx.canvas.save()
        ctx.canvas.translate(at.x, at.y)
        // Canvas rotation is in degrees, so a gust value of 0.5 tilts the tree by 0.6°.
        ctx.canvas.rotate((layers.gust(tState.doubleValue) * 1.2).toFloat())
        // The tree draws in a 120 × 216 unit box, so a target width of 150 gives an x scale of
        // 1.25.
        ctx.canvas.scale(w / 120f, h / 216f)
        tree.draw(ctx)
        ctx.canvas.restore()
    }
}

/** The deer's speech bubble: the current line, shown for [life] seconds from [shownAt]. */
@Composable
internal fun TodayBubbleLayer(
    geometry: TodaySceneGeometry,
    tState: MutableDoubleState,
    season: TodaySeasonScene,
    deerLies: Boolean,
    alive: Boolean,
    lines: List<TodayBubbleLine>,
    shownAt: Double?,
    life: Double,
    reduceMotion: Boolean,
    onTap: () -> Unit,
) {
    // Nothing is shown with no lines or no show time. Only the first line is used.
    val line = lines.firstOrNull() ?: return
    val since = shownAt ?: return
    // For example, with shownAt 10 and life 6, the bubble is hidden once the clock passes 16.
    if (tState.doubleValue - since > life) return
    // A lying deer moves the bubble's x fraction from 0.7 to 0.62.
    val at = geometry.point(if (deerLies) 0.62 else 0.7, 0.74)
    Box(Modifier.fillMaxSize()) {
        // The anchor (0.5, 1) puts the bubble's bottom centre on the point, so it sits above it.
        // Because background and clickable come before padding, both cover the padded area.
        Text(
            ChineseScript.display(line.action),
            fontSize = 13.sp,
            color = Color(0xFF3B332B),
            modifier = Modifier
                .placedAt(at.x, at.y, 0.5f, 1f)
                .background(Color(0xF2FBF7EE), RoundedCornerShape(10.dp))
                .clickable(onClick = onTap)
                .padding(horizontal = 10.dp, vertical = 6.dp)
                .testTag("today_bubble"),
        )
    }
}

/** The five room tags; tapping one opens its room sheet. */
@Composable
internal fun TodayTagsLayer(geometry: TodaySceneGeometry, tState: MutableDoubleState, onTapPlace: (TodayPlace) -> Unit, enabled: Boolean) {
    Box(Modifier.fillMaxSize()) {
        for (place in TodayPlace.entries) {
            // The anchor (0.5, 0.5) centres each tag on its place's anchor point. When enabled is
            // false, the tags are drawn but ignore taps.
            val at = geometry.point(place.tagAnchor)
            Text(
                ChineseScript.display(place.tagTitle),
                fontSize = 11.sp,
                color = Color(0xFF3B332B),
                modifier = Modifier
                    .placedAt(at.x, at.y, 0.5f, 0.5f)
                    .background(Color(0xCCFBF7EE), RoundedCornerShape(6.dp))
                    .clickable(enabled = enabled) { onTapPlace(place) }
                    .padding(horizontal = 6.dp, vertical = 3.dp)
                    .testTag("today_tag_${place.id}"),
            )
        }
    }
}

/** One ticker line under the top inset, changing every eight seconds. */
@Composable
internal fun TodayTickerLayer(
    geometry: TodaySceneGeometry,
    size: Size,
    tState: MutableDoubleState,
    items: List<TodayTickerItem>,
    topInset: Float,
    reduceMotion: Boolean,
) {
    if (items.isEmpty()) return
    // At t = 17.3 s, 17.3 / 8 truncates to 2, so with three items index 2 is shown; at t = 24 s, 3
    // mod 3 gives 0. Reduced motion pins the first item.
    val index = if (reduceMotion) 0 else (tState.doubleValue / 8.0).toInt().mod(items.size)
    // The line sits 52 dp below the top inset, centred horizontally.
    Box(Modifier.fillMaxWidth().padding(top = (topInset + 52f).dp), contentAlignment = Alignment.TopCenter) {
        Text(ChineseScript.display(items[index].text), fontSize = 12.sp, color = Color(0xFF5A5048), modifier = Modifier.testTag("today_ticker"))
    }
}

/** The red arrival seal: drops in, then a ripple spreads once. */
@Composable
internal fun TodayArrivalSeal(landing: Boolean, modifier: Modifier, reduceMotion: Boolean) {
    // Both animations start at 0 only when the drop will actually play. Otherwise they start at 1,
    // the end state: a full-size seal and an invisible ripple. Because remember has no key, these
    // start values are fixed at first composition.
    val landed = remember { Animatable(if (landing && !reduceMotion) 0f else 1f) }
    val ripple = remember { Animatable(if (landing && !reduceMotion) 0f else 1f) }
    // The effect is keyed only on landing. coroutineScope returns once both animations finish,
    // which run side by side.
    LaunchedEffect(landing) {
        if (landing && !reduceMotion) {
            coroutineScope {
                launch { landed.animateLanded() }
                launch { ripple.animateRipple() }
            }
        }
    }
    Box(modifier, contentAlignment = Alignment.Center) {
        Box(
            Modifier.fixedSizeAtOrigin(30f, 30f).scale(1f + ripple.value * 0.8f).alpha(1f - ripple.value)
                .background(Color(0x55C8483A), CircleShape),
        )
        // landed scales the seal from 0.6× up to full size.
        Box(Modifier.fixedSizeAtOrigin(22f, 22f).scale(0.6f + landed.value * 0.4f).background(Color(0xFFC8483A), RoundedCornerShape(4.dp)))
    }
}

/** The animated courtyard scene: the scene clock ticks while [isActive] and motion is allowed. */
@Composable
internal fun TodaySceneView(
    season: TodaySeasonScene,
    topInset: Float,
    compact: Boolean,
    tickerItems: List<TodayTickerItem>,
    reduceMotion: Boolean,
    deerLies: Boolean,
    arrivalSeal: Boolean,
    arrivalText: String?,
    bubbleSince: Instant?,
    bubbleLines: List<TodayBubbleLine>,
    bubbleLife: Double,
    onTapBubble: () -> Unit,
    onTapPlace: (TodayPlace) -> Unit,
    isActive: Boolean,
    launchSceneFrozen: Boolean,
    arrivalSealLanding: Boolean,
    modifier: Modifier = Modifier,
    artFrameHeight: Dp? = null,
) {
    // The clock measures wall time since first composition, not active time, so after a pause the
    // scene jumps ahead instead of resuming where it stopped.
    val startMillis = remember { System.currentTimeMillis() }
    val tState = remember { mutableDoubleStateOf(0.0) }
    // A change to any key cancels the running loop and re-checks whether to tick; while it returns
    // early, tState keeps its last value.
    LaunchedEffect(isActive, reduceMotion, launchSceneFrozen) {
        if (!isActive || reduceMotion || launchSceneFrozen) return@LaunchedEffect
        // The frame callback only paces the updates; the time itself comes from currentTimeMillis,
        // divided into seconds.
        while (true) withFrameMillis { tState.doubleValue = (System.currentTimeMillis() - startMillis) / 1000.0 }
    }
    // artFrameHeight is passed as its raw dp value, or null when absent.
    val content = TodaySceneBoxContent(
        artFrameHeight?.value, topInset, season, compact, tState, tickerItems, reduceMotion, deerLies, arrivalSeal,
        arrivalText, bubbleSince, bubbleLines, bubbleLife, onTapBubble, onTapPlace, isActive, launchSceneFrozen,
        arrivalSealLanding, startMillis,
    )
    // The content lambda is invoked with the BoxWithConstraints scope as its receiver.
    BoxWithConstraints(modifier) { content(this) }
}
