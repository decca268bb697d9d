/*
 * Builds the "ask" surfaces: a card with an animated pet above a title and a tappable ask row, and
 * a round entry bubble with the pet's portrait and an optional sliding hint. AskPetCard remembers
 * one MindTracePetSim and hands it to AskPetArt. AskPetArt advances the sim from a throttled frame
 * loop, draws the ground and the companion from the resulting frame, and pokes the sim on tap.
 * AskEntryBubble places a hint pill beside AskBubble, which stacks glow, ripple, shadow, fill,
 * portrait, outline and badge layers. askBubblePath supplies the one outline shape that
 * AskBubble's shadow, fill and stroke layers all reuse.
 */
package com.belnorel.app.feature.ask

import android.graphics.BlurMaskFilter
import android.graphics.Paint
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.EaseInOut
import com.belnorel.app.design.EaseOut
import com.belnorel.app.design.Haptics
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.mindtrace.pet.MindTracePetAmbient
import com.belnorel.app.feature.mindtrace.pet.MindTracePetArt
import com.belnorel.app.feature.mindtrace.pet.MindTracePetContext
import com.belnorel.app.feature.mindtrace.pet.MindTracePetFrame
import com.belnorel.app.feature.mindtrace.pet.MindTracePetKind
import com.belnorel.app.feature.mindtrace.pet.MindTracePetMood
import com.belnorel.app.feature.mindtrace.pet.MindTracePetSim
import com.belnorel.app.feature.mindtrace.pet.P
import com.belnorel.app.feature.mindtrace.pet.PCap
import com.belnorel.app.feature.mindtrace.pet.PPath
import com.belnorel.app.feature.mindtrace.pet.PSize
import com.belnorel.app.feature.mindtrace.pet.PStroke
import com.belnorel.app.feature.mindtrace.pet.PetClock
import com.belnorel.app.feature.mindtrace.pet.PetCtx
import com.belnorel.app.feature.mindtrace.pet.Shading
import com.belnorel.app.feature.mindtrace.pet.drawMindTracePetPortrait
import com.belnorel.app.feature.mindtrace.pet.rememberReduceMotion
import com.belnorel.app.feature.mindtrace.pet.withMindTracePetCtx
import com.belnorel.app.feature.today.model.TodayDaypart
import com.belnorel.app.shared.MinimumScaleText
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Gives each pet kind a fixed tint, used both for the ground wash under the card's pet and for the
 * head wash in AskBubble; the when has no else, so a new kind must be added here before it
 * compiles.
 */
fun askPetWashColor(kind: MindTracePetKind): Color = when (kind) {
    MindTracePetKind.dog -> hex("EDBC86")
    MindTracePetKind.cat -> hex("DCCCB4")
    MindTracePetKind.bear -> hex("C6C0E6")
    MindTracePetKind.egg -> hex("F2DFA8")
}

/**
 * Lays out a fixed-height card: a 188dp art area over a 78dp text block holding the title and a
 * pill that calls onAsk.
 */
@Composable
fun AskPetCard(
    context: MindTracePetContext,
    daypart: TodayDaypart,
    width: Dp,
    animated: Boolean,
    title: String,
    askPlaceholder: String,
    onAsk: () -> Unit,
    modifier: Modifier = Modifier,
    clock: PetClock = PetClock.system,
    reduceMotion: Boolean = rememberReduceMotion(),
) {
    // Remembered without keys, so one sim lives for as long as the card stays composed, and
    // AskPetArt reads and mutates that same instance.
    val sim = remember { MindTracePetSim() }
    val kind = context.kind
    val isNight = daypart == TodayDaypart.Night
    // The flag sits in an array rather than in Compose state, so flipping it inside the effect
    // does not cause a recomposition.
    val firstRun = remember { booleanArrayOf(true) }
    val mood = context.mood
    // The effect runs once on entry and again whenever kind, mood or night changes; switching from
    // Night to another daypart, for example, resets the sim.
    LaunchedEffect(kind, mood, isNight) {
        // The first run keeps the fresh sim; later changes start it over.
        if (firstRun[0]) firstRun[0] = false
        else sim.reset()
    }

    Column(
        modifier = modifier
            .size(width, AskPetCardMetrics.totalHeight.dp)
            .clip(ContinuousRoundedRectShape(8.dp))
            .background(AppTheme.editorialPaperRaised),
    ) {
        // The night flag is passed on as the sleepy input that the sim and frame use.
        AskPetArt(sim, context, isNight, width, animated, clock, reduceMotion)

        Column(
            modifier = Modifier
                .size(width, 78.dp)
                .padding(horizontal = 10.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            MinimumScaleText(
                title,
                TodayType.serif(14f, true),
                BiographyStyle.ink,
                0.8f,
                Modifier.fillMaxWidth(),
            )

            // Modifier order matters here: the 4dp top padding comes before pressable and
            // background, so the gap above the pill is neither tappable nor painted, and the inner
            // 10dp padding sits inside both.
            Row(
                modifier = Modifier
                    .padding(top = 4.dp)
                    .fillMaxWidth()
                    .height(28.dp)
                    .pressable(onClick = onAsk)
                    .background(BiographyStyle.paperDeep.copy(alpha = 0.9f), CircleShape)
                    .padding(horizontal = 10.dp)
                    .semantics { contentDescription = ChineseScript.display("接着问") },
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AskSymbol("bubble.left", 11.dp, BiographyStyle.ink3)
                // Weight 1 gives the placeholder all the width left after the symbol and the 6dp
                // gap, and longer text is clipped to one line.
                Text(
                    askPlaceholder,
                    Modifier.weight(1f),
                    color = BiographyStyle.ink3,
                    overflow = TextOverflow.Clip,
                    maxLines = 1,
                    style = TodayType.serif(12f),
                )
            }
        }
    }
}

/**
 * Renders the animated pet, its ground and any speech bubble in a 188dp-high area, driving the sim
 * from the clock and from taps.
 */
@Composable
private fun AskPetArt(
    sim: MindTracePetSim,
    context: MindTracePetContext,
    sleepy: Boolean,
    width: Dp,
    animated: Boolean,
    clock: PetClock,
    reduceMotion: Boolean,
) {
    // When not animated, an empty box of the same size keeps the card's layout unchanged.
    if (!animated) {
        Box(Modifier.size(width, 188.dp))
        return
    }
    val kind = context.kind
    // The sim works in the dp value of the width, so sim coordinates line up one-to-one with the
    // dp used to place the bubble.
    val widthPt = width.value.toDouble()
    val sz = PSize(widthPt, 188.0)
    // tick counts taps and exists only to be read; nowTick is the clock sample that moves the
    // animation forward.
    var tick by remember { mutableIntStateOf(0) }
    var nowTick by remember { mutableDoubleStateOf(clock.now()) }
    // With reduce motion on, no loop runs and nowTick keeps its first value. Otherwise the loop
    // restarts whenever reduceMotion or clock changes. Frames at about 16.7ms apart update nowTick
    // on every second frame, because one gap is under 33,000,000ns and two gaps are over it.
    LaunchedEffect(reduceMotion, clock) {
        if (reduceMotion) return@LaunchedEffect
        var last = 0L
        while (true) {
            withFrameNanos { nanos ->
                if (nanos - last >= 33_000_000L) { // About 30 fps.
                    last = nanos
                    nowTick = clock.now()
                }
            }
        }
    }
    // Reading tick makes a poke recompose the art.
    tick
    // Each recomposition derives a fresh frame from the sim at now. Under reduce motion it uses a
    // static frame and a fixed reaction age of 99.0 instead of asking the sim.
    val now = nowTick
    val frame: MindTracePetFrame = if (reduceMotion) sim.staticFrame(kind, sleepy, sz, context.mood)
    else sim.advance(now, kind, sleepy, sz, context)
    val react = if (reduceMotion) 99.0 else sim.reactAge(now)
    val dawn = MindTracePetAmbient.dawn
    // pointerInput(Unit) keeps its first lambda for good, so the tap reads these updated holders;
    // plain captures would poke with the kind, sleepy flag and context from the first composition.
    val currentContext by rememberUpdatedState(context)
    val currentKind by rememberUpdatedState(kind)
    val currentSleepy by rememberUpdatedState(sleepy)

    Box(
        modifier = Modifier
            .size(width, 188.dp)
            .clearAndSetSemantics {
                // clearAndSetSemantics replaces the children's semantics with one button whose
                // description includes the kind's display name.
                contentDescription = ChineseScript.display(kind.displayName + "，你的桌宠。轻点它打个招呼")
                role = Role.Button
            }
            .pointerInput(Unit) {
                // A tap gives a light haptic, logs a click, pokes the sim at the current clock
                // time and bumps tick. Bumping tick recomposes the art even under reduce motion,
                // when no frame loop is running.
                detectTapGestures(onTap = {
                    Haptics.impact(Haptics.Impact.Light)
                    Analytics.click("ask_pet_poke")
                    sim.poke(clock.now(), currentKind, currentSleepy, currentContext)
                    tick += 1
                })
            },
    ) {
        // The ground is drawn first so the companion paints over it, and both use the same frame
        // so the contact shadow follows frame.x.
        Canvas(modifier = Modifier.size(width, 188.dp)) {
            withMindTracePetCtx { ctx ->
                drawAskPetGround(ctx, sz, frame.x, kind)
                MindTracePetArt.drawCompanion(ctx, sz, kind, context.mood, dawn, frame, react)
            }
        }
        // Speech bubble centred above the pet's head, kept inside the card.
        val bubble = sim.bubble(now)
        if (bubble != null) {
            // Clamps x to at least 56 from each edge; with a width of 160, frame.x 20 becomes 56
            // and 150 becomes 104, and below a width of 112 the upper bound wins. y stays 16 above
            // the head top but never above 26.
            val x = min(max(frame.x, 56.0), widthPt - 56.0)
            val y = max(26.0, MindTracePetArt.headTopY(sz, frame, kind) - 16)
            // The bubble fades with the alpha the sim supplies and is centred on (x, y) without
            // changing the box's size.
            Box(
                modifier = Modifier
                    .alpha(bubble.alpha.toFloat())
                    .askPosition(x.toFloat().dp, y.toFloat().dp),
            ) {
                AskPetBubble(bubble.text, width)
            }
        }
    }
}

/**
 * Draws the ground layers relative to MindTracePetArt.groundY, so they move with whatever ground
 * line the art uses.
 */
private fun drawAskPetGround(ctx: PetCtx, sz: PSize, petX: Double, kind: MindTracePetKind) {
    val groundY = MindTracePetArt.groundY(sz)
    // The radial wash fades from 0.34 alpha to clear, centred 44 above the ground at mid-width and
    // reaching half the width.
    val wash = askPetWashColor(kind)

    // Soft wash behind the pet, a faint table edge and the pet's contact shadow.
    ctx.fill(
        MindTracePetArt.E(sz.width / 2, groundY - 44, sz.width * 0.46, 66.0),
        Shading.radial(
            listOf(wash.copy(alpha = 0.34f), wash.copy(alpha = 0f)),
            P(sz.width / 2, groundY - 44),
            0.0,
            sz.width * 0.5,
        ),
    )
    // The table edge is a single curve spanning 14% to 86% of the width, a few units below the
    // ground line.
    val edge = PPath()
    edge.move(P(sz.width * 0.14, groundY + 3))
    edge.curve(
        P(sz.width * 0.86, groundY + 2),
        P(sz.width * 0.38, 5 + groundY),
        P(sz.width * 0.62, groundY + 1),
    )
    ctx.stroke(edge, hex("3A2E2A", 0.2f), PStroke(1.3, PCap.round))
    // The contact shadow is placed at petX, so it tracks the pet horizontally.
    ctx.fill(MindTracePetArt.E(petX, groundY + 3, 26.0, 4.5), hex("3A2E2A", 0.1f))
}

/** Places the content centred on ([x], [y]) without taking up any layout space. */
private fun Modifier.askPosition(x: Dp, y: Dp): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints.copy(0, Int.MAX_VALUE, 0, Int.MAX_VALUE))
    // Reporting a 0×0 size keeps the parent Box from growing, and the loosened constraints let the
    // bubble take its natural width. An 80×24 px bubble at x=100dp is placed 40 px left of that
    // point and 12 px above y.
    layout(0, 0) {
        placeable.place(x.roundToPx() - placeable.width / 2, y.roundToPx() - placeable.height / 2)
    }
}

/**
 * Draws the speech bubble text in a pill no wider than the card minus 16dp, with a small downward
 * tail under it.
 */
@Composable
private fun AskPetBubble(text: String, width: Dp) {
    val paper = hex("FFFCF5")
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        MinimumScaleText(
            text,
            TodayType.serifFixed(11.5f, true),
            BiographyStyle.ink,
            0.7f,
            Modifier
                .widthIn(max = width - 16.dp)
                .iosShadow(Color.Black.copy(alpha = 0.08f), 3.dp, y = 1.dp, shape = CircleShape)
                .background(paper, CircleShape)
                .border(0.7.dp, hex("1F1D1B", 0.12f), CircleShape)
                .padding(10.dp, 5.dp),
        )
        // Tail tucked 1dp up under the bubble.
        Canvas(
            Modifier
                .size(6.dp, 5.dp)
                .layout { m, constraints ->
                    val placeable = m.measure(constraints)
                    // Reporting a height 1dp shorter than the canvas and placing it 1dp up makes
                    // the tail overlap the pill's bottom edge, so no seam shows and the column
                    // does not grow.
                    val lift = 1.dp.roundToPx()
                    layout(placeable.width, placeable.height - lift) {
                        placeable.place(0, -lift)
                    }
                },
        ) {
            // A triangle spanning the full top edge and meeting at the bottom centre, filled with
            // the same paper colour as the pill.
            val path = Path()
            path.moveTo(0f, 0f)
            path.lineTo(size.width, 0f)
            path.lineTo(size.width / 2f, size.height)
            path.close()
            drawPath(path, paper)
        }
    }
}

/**
 * Shows the round ask bubble with an optional hint pill to its left that slides in and out from
 * the right.
 */
@Composable
fun AskEntryBubble(
    kind: MindTracePetKind,
    mood: MindTracePetMood,
    modifier: Modifier = Modifier,
    width: Dp = 60.dp,
    selected: Boolean = false,
    hint: String? = null,
    visible: Boolean = true,
) {
    val ink = hex("2B2723")
    val paper = hex("FFFCF3")
    // Keeps the last hint so it can still be shown while fading out.
    var lastHint by remember { mutableStateOf(hint ?: "") }
    // This write happens during composition, so the pill always shows the newest non-null hint; a
    // null initial hint starts lastHint as an empty string.
    if (hint != null) lastHint = hint
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The slide offset { it } is the pill's full width, so the pill enters from and exits to
        // its right; entry uses a spring and exit a 300ms tween.
        AnimatedVisibility(
            visible = hint != null,
            enter = fadeIn(SwiftUIAnimation.spring(0.45f, 0.82f)) +
                slideInHorizontally(SwiftUIAnimation.spring(0.45f, 0.82f)) { it },
            exit = fadeOut(tween(300, easing = EaseInOut)) +
                slideOutHorizontally(tween(300, easing = EaseInOut)) { it },
        ) {
            Text(
                lastHint,
                Modifier
                    .iosShadow(ink.copy(alpha = 0.12f), 6.dp, y = 2.dp, shape = CircleShape)
                    .background(paper, CircleShape)
                    .border(0.8.dp, ink.copy(alpha = 0.16f), CircleShape)
                    .padding(13.dp, 7.dp),
                color = ink,
                softWrap = false,
                maxLines = 1,
                style = TodayType.serifFixed(13f, true),
            )
        }
        AskBubble(kind, mood, width, selected, visible)
    }
}

/**
 * Stacks centred layers in declaration order, each later Canvas painting over the earlier ones:
 * glow, ripple, shadow, fill, head wash, portrait, outline and badge.
 */
@Composable
private fun AskBubble(kind: MindTracePetKind, mood: MindTracePetMood, width: Dp, selected: Boolean, visible: Boolean) {
    val dark = hex("2B2723")
    val ring = hex("B8402F")
    val paper = hex("FFFCF3")
    val wash = askPetWashColor(kind)
    // The head layers are 12dp smaller than the bubble; at the default 60dp width they get a 48dp
    // canvas.
    val headMargin = width - 12.dp

    // A slow ripple grows out of the bubble while visible.
    val phase = if (visible) {
        // The ripple phase loops from 0 to 1 every 2.8s with ease-out and restarts at 0; when not
        // visible it stays 0.
        rememberInfiniteTransition("askRipple").animateFloat(
            0f,
            1f,
            infiniteRepeatable(tween(2_800, easing = EaseOut), RepeatMode.Restart),
            "askRipplePhase",
        ).value
    } else 0f

    Box(Modifier.size(width).clearAndSetSemantics { }, contentAlignment = Alignment.Center) {
        // requiredSize lets the glow canvas be twice the bubble's size and overflow its box.
        // radius equals the width, so the centre is the canvas centre. The colour holds until stop
        // 0.32/0.98, about 0.327 of glowRadius, then fades to clear.
        Canvas(Modifier.requiredSize(width * 2f)) {
            val radius = width.toPx()
            val glowRadius = radius * 0.98f
            drawCircle(
                Brush.radialGradient(
                    0f to hex("EBA866", 0.4f),
                    0.32f * radius / glowRadius to hex("EBA866", 0.4f),
                    1f to hex("EBA866", 0f),
                    center = Offset(radius, radius),
                    radius = glowRadius,
                ),
                radius = radius,
                center = Offset(radius, radius),
            )
        }
        Canvas(
            Modifier
                .requiredSize(width)
                .graphicsLayer {
                    // The ring grows from 1× to 1.62× while its alpha drops from 0.42 to 0; at
                    // phase 0.5 it is 1.31× at 0.21 alpha.
                    val grow = phase * 0.62f + 1f
                    scaleX = grow; scaleY = grow
                },
        ) {
            val alpha = if (visible) (1f - phase) * 0.42f else 0f
            drawCircle(
                color = ring.copy(alpha = alpha),
                radius = size.width / 2,
                style = Stroke(width = 1.3.dp.toPx()),
            )
        }
        // The shadow is drawn through the platform canvas because BlurMaskFilter needs a native
        // Paint; save and restore keep the 5dp downward shift from leaking into later drawing.
        Canvas(Modifier.requiredSize(width)) {
            val path = askBubblePath(size.width)
            val canvas = drawContext.canvas
            val paint = Paint()
            paint.isAntiAlias = true
            paint.color = hex("3A2E2A", 0.22f).toArgb()
            // 5dp is treated as a blur sigma and converted to the radius BlurMaskFilter expects.
            val blur = 5.dp.toPx()
            // The 0.1 floor keeps the radius positive, which BlurMaskFilter requires. At density 3
            // the blur is 15px, giving (15 - 0.5) / 0.57735 ≈ 25.1.
            paint.maskFilter = BlurMaskFilter(max((blur - 0.5f) / 0.57735f, 0.1f), BlurMaskFilter.Blur.NORMAL)
            canvas.nativeCanvas.save()
            canvas.nativeCanvas.translate(0f, 5.dp.toPx())
            canvas.nativeCanvas.drawPath(path.asAndroidPath(), paint)
            canvas.nativeCanvas.restore()
        }
        // The vertical gradient runs from paper at the top to a deeper tint at the bottom of the
        // bubble square; the tail below the square takes the end colour.
        Canvas(Modifier.requiredSize(width)) {
            drawPath(
                askBubblePath(size.width),
                Brush.verticalGradient(listOf(paper, hex("F1E6CF")), startY = 0f, endY = size.height),
            )
        }
        // The wash is brighter toward an off-centre point at 40% across and 35% down, giving the
        // head a lit side.
        Canvas(Modifier.requiredSize(headMargin)) {
            drawCircle(
                Brush.radialGradient(
                    listOf(wash.copy(alpha = 0.62f), wash.copy(alpha = 0.22f)),
                    center = Offset(size.width * 0.4f, size.height * 0.35f),
                    radius = size.width * 0.62f,
                ),
            )
        }
        Canvas(Modifier.requiredSize(headMargin)) {
            // The portrait is drawn in dp units scaled against a 56dp reference. At the default
            // 48dp head canvas, w is 48, the scale is about 0.857 and the centre is raised 1.5.
            val w = (size.width / density).toDouble()
            val c = w / 2.0
            drawMindTracePetPortrait(c, c - 1.5, w / 56.0, kind, mood, selected)
        }
        // The outline reuses the same path as the shadow and fill, so all three share one
        // silhouette.
        Canvas(Modifier.requiredSize(width)) {
            drawPath(
                askBubblePath(size.width),
                dark.copy(alpha = 0.78f),
                style = Stroke(
                    width = 1.7.dp.toPx(),
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round,
                ),
            )
        }
        // Tilted badge on the top-right corner.
        Box(Modifier.size(width).clearAndSetSemantics { }, contentAlignment = Alignment.TopEnd) {
            // The badge is pushed 5dp right and 5dp up past the top-right corner and rotated 6
            // degrees.
            val badgeShape = ContinuousRoundedRectShape(4.5.dp)
            Box(
                Modifier
                    .offset(5.dp, (-5).dp)
                    .rotate(6f)
                    .iosShadow(dark.copy(alpha = 0.18f), 2.dp, y = 1.dp, shape = badgeShape)
                    .size(20.dp)
                    .background(ring, badgeShape)
                    .border(1.4.dp, paper, badgeShape),
                contentAlignment = Alignment.Center,
            ) { Text("问", color = paper, style = TodayType.serifFixed(12f, true)) }
        }
    }
}

/** Round thought bubble of diameter [w] with a short tail at the lower left. */
fun askBubblePath(w: Float): Path {
    // Angles run clockwise from the positive x axis because y points down, so both onCircle and
    // arcTo measure the same way.
    val c = w / 2
    fun onCircle(cx: Float, r: Float, cy: Float, degrees: Double): Offset {
        val rad = Math.toRadians(degrees)
        return Offset(cx + cos(rad).toFloat() * r, cy + r * sin(rad).toFloat())
    }
    // With w=60, the start point at 148° is about (4.56, 45.9), on the lower-left of the circle.
    val headPoint = onCircle(c, c, c, 148.0)
    val tail = Offset(0f - 0.04f * w, 0.1f * w + w)
    return Path().apply {
        moveTo(headPoint.x, headPoint.y)
        // The arc starts at the current point and sweeps 312° to end at 100°, about (24.8, 59.5)
        // for w=60, leaving a gap at the lower left for the tail.
        arcTo(Rect(0f, 0f, w, w), 148f, 312f, false)
        // The tail tip sits outside the w×w square, at (-2.4, 66) for w=60, and the second curve
        // returns to the start point to close the shape.
        quadraticTo(c - 0.16f * w, 0.08f * w + w, tail.x, tail.y)
        quadraticTo(0.02f * w + 0f, c + w * 0.34f, headPoint.x, headPoint.y)
        close()
    }
}
