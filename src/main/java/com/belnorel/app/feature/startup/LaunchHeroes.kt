/*
 * Builds the startup hero cards: five public composables each take an isActive flag and draw a
 * fixed-width sample card inside the shared LaunchGlass frame. Each one keys a LaunchedEffect on
 * isActive, so any change cancels the running animation. Where the effect resets its state first,
 * the entrance replays on reactivation. Most effects also return early when reduce-motion is on,
 * which leaves that card static. The ahead card pulls upcoming solar terms and festivals through
 * makeAheadRows and lays them out with AheadMarker. The mine card draws its row icons with
 * MineSymbolIcon on a canvas.
 */
package com.belnorel.app.feature.startup

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.AnimatedFloatValue
import com.belnorel.app.design.ContinuousCapsuleShape
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.EaseIn
import com.belnorel.app.design.EaseInOut
import com.belnorel.app.design.EaseOut
import com.belnorel.app.design.LocalReduceMotion
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.centeredStroke
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.localReduceMotion
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.feature.mindtrace.pet.MindTracePetAmbient
import com.belnorel.app.feature.mindtrace.pet.MindTracePetKind
import com.belnorel.app.feature.mindtrace.pet.MindTracePetMood
import com.belnorel.app.feature.mindtrace.pet.MindTracePetSim
import com.belnorel.app.feature.mindtrace.pet.PSize
import com.belnorel.app.feature.mindtrace.pet.drawMindTracePet
import com.belnorel.app.feature.mindtrace.ui.MoodPressureDial
import com.belnorel.app.feature.mindtrace.ui.TodayMoodFace
import com.belnorel.app.feature.profile.deps.BiographyFigureSeal
import com.belnorel.app.feature.profile.deps.BiographyFigureStyle
import com.belnorel.app.feature.season.SeasonCal
import com.belnorel.app.feature.season.SeasonFestivalCalendar
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import com.belnorel.app.feature.today.model.TodayPalette
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkMiscLaunchCardBackground
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

/**
 * Shared content width for every hero card so the cards line up; the pet card also reuses its raw
 * value, 300, as the simulator's drawing width.
 */
private val launchHeroWidth = Dp(300f)

/**
 * Card frame used by every hero: a continuous rounded-rect shadow, then a clip to the same shape,
 * then the ink card background with the content drawn over it. The Box takes its size from the
 * content alone.
 */
@Composable
private fun LaunchGlass(cornerRadius: Dp = Dp(26f), content: @Composable () -> Unit) {
    val shape = ContinuousRoundedRectShape(cornerRadius)
    Box(
        modifier = Modifier
            .iosShadow(
                hex("2B2723", 0.14f),
                Dp(22f),
                Dp(0f),
                Dp(12f),
                shape
            )
            .clip(shape)
    ) {
        // Placed before content so it paints underneath; matchParentSize fills the box without
        // affecting how the box is measured.
        InkMiscLaunchCardBackground(
            Modifier.matchParentSize(),
            cornerRadius
        )
        content()
    }
}

/**
 * Small seal-coloured heading that opens each card: 11-point bold serif with 2sp letter spacing.
 */
@Composable
private fun LaunchHeroKicker(text: String) {
    Text(
        text,
        color = TodayPalette.seal,
        style = TodayType.serif(11f, true).copy(letterSpacing = 2.sp)
    )
}

/**
 * Mood hero: a pressure dial bound to a float that starts at 3 and, while active, springs through
 * sample values, with the rounded level cross-faded under it.
 */
@Composable
fun LaunchHeroMood(isActive: Boolean) {
    val reduceMotion = LocalReduceMotion.current
    val scope = rememberCoroutineScope()
    // remember keeps one AnimatedFloatValue across recompositions; it is built with this
    // composition's coroutine scope, which also runs its animations.
    val value = remember { AnimatedFloatValue(3f, scope) }
    // Rounds the live float to the nearest whole number before clamping, e.g. 3.6 becomes 4, so
    // the caption changes only when the dial crosses a half step.
    val level = MoodLevel.clamping(value.value.roundToInt())

    // Cycles the dial through sample moods while active, unless motion is reduced.
    LaunchedEffect(isActive) {
        if (!isActive || reduceMotion) return@LaunchedEffect
        // Each pass waits 1.9 s, then springs to the next target; index modulo 4 repeats 4, 2, 5,
        // 3, and the real period is the wait plus the spring time.
        val targets = listOf(4f, 2f, 5f, 3f)
        var index = 0
        while (isActive) {
            delay(1900L)
            value.animateTo(targets[index % targets.size], SwiftUIAnimation.spring(0.6f, 0.75f))
            index++
        }
    }

    LaunchGlass {
        Column(
            modifier = Modifier
                .width(launchHeroWidth)
                .padding(vertical = Dp(22f)),
            verticalArrangement = Arrangement.spacedBy(Dp(8f)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            LaunchHeroKicker("\u4eca\u65e5\u5fc3\u60c5")
            // Drags on the dial snap the value at once instead of animating; the loop keeps
            // running and springs away from the dragged value at its next step.
            MoodPressureDial(
                value.value.toDouble(),
                { newValue -> value.snapTo(newValue.toFloat()) },
                Modifier
                    .fillMaxWidth()
                    .height(Dp(150f))
                    .padding(horizontal = Dp(20f))
                    .padding(top = Dp(4f))
            )
            // Keyed on the rounded level rather than the float, so the 250 ms fade runs once per
            // level change and not on every animation frame.
            Crossfade(
                targetState = level,
                animationSpec = tween(250, easing = EaseInOut),
                label = "moodLevel"
            ) { mood ->
                Text(mood.toString())
            }
        }
    }
}

/**
 * Biography hero: a seal and a sentence that cycle through three sample pairs by fading out,
 * swapping while invisible, and fading back in.
 */
@Composable
fun LaunchHeroBiography(isActive: Boolean) {
    val reduceMotion = LocalReduceMotion.current
    // Each pair holds a day-master key for the seal style (first) and a phrase inserted into the
    // caption (second).
    val samples = remember {
        listOf("戊" to "一座山", "甲" to "一棵大树", "壬" to "一条大河")
    }
    var index by remember { mutableStateOf(0) }
    // index and alpha are remembered, so a reactivation continues from the sample last shown
    // rather than restarting at the first.
    val alpha = remember { Animatable(1f) }

    // Cycles through the samples: hold, fade out, switch, fade back in.
    LaunchedEffect(isActive) {
        if (!isActive || reduceMotion) return@LaunchedEffect
        // Hold before the first swap; every later swap is followed by the same 2.4 s hold.
        delay(2_400)
        while (true) {
            alpha.animateTo(0.0f, tween(250, easing = EaseOut))
            delay(300)
            // Advancing only after the 250 ms fade-out and the 300 ms pause keeps the swap itself
            // unseen; the modulo wraps 0, 1, 2 back to 0.
            index = (index + 1) % samples.size
            alpha.animateTo(1.0f, tween(350, easing = EaseIn))
            if (!isActive) return@LaunchedEffect
            delay(2_400)
        }
    }

    LaunchGlass {
        Column(
            modifier = Modifier
                .width(launchHeroWidth)
                .padding(horizontal = 0.dp, vertical = 22.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                LaunchHeroKicker("小传")
                Text(
                    text = "· 示例",
                    color = TodayPalette.ink3,
                    style = TodayType.serif(11f)
                )
            }
            // Only this inner column fades; the kicker row above and the tag row below stay fully
            // opaque during swaps.
            Column(
                modifier = Modifier.alpha(alpha.value),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // The scale follows the fade: 0.94 at alpha 0 and 1.0 at alpha 1, so the seal
                // shrinks slightly while hidden.
                BiographyFigureSeal(
                    style = BiographyFigureStyle.forDayMaster(samples[index].first),
                    diameter = 112.dp,
                    modifier = Modifier.scale(0.94f + 0.06f * alpha.value)
                )
                Text(
                    text = "那一天，你像${samples[index].second}。",
                    color = TodayPalette.ink,
                    style = TodayType.serif(19f, true).copy(letterSpacing = 1.sp)
                )
            }
            // Three fixed outlined capsule tags, untouched by the fade.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                listOf("那一天", "你像什么", "你的天气").forEach { tag ->
                    Text(
                        text = tag,
                        modifier = Modifier
                            .centeredStroke(ContinuousCapsuleShape(24.dp), TodayPalette.ink.copy(alpha = 0.22f), 0.8.dp)
                            .padding(horizontal = 10.dp, vertical = 5.dp),
                        color = TodayPalette.ink2,
                        style = TodayType.serif(11f)
                    )
                }
            }
        }
    }
}

// The next two solar terms and the first festival within 90 days, soonest first.
private fun makeAheadRows(now: LocalDate): List<AheadRow> {
    // The first context gives the start of the next term after midnight today in SeasonCal.zone.
    // Each loop pass then asks for the context at that start to name the term beginning there,
    // before advancing to its own next start.
    val termCalendar = SeasonSolarTermCalendar.shared
    val termContext = termCalendar.context(now.atStartOfDay(SeasonCal.zone).toInstant())
    val rows = mutableListOf<AheadRow>()
    var nextTermStart = termContext.nextTermStart
    // Two passes give the next two terms. days counts whole calendar days from now to the term's
    // start date in SeasonCal.zone, e.g. a term starting twelve days out gives 12.
    repeat(2) {
        val next = SeasonSolarTermCalendar.shared.context(nextTermStart)
        rows += AheadRow(
            name = next.term.termName,
            kind = "节气",
            days = ChronoUnit.DAYS.between(now, nextTermStart.atZone(SeasonCal.zone).toLocalDate()).toInt()
        )
        nextTermStart = next.nextTermStart
    }

    // Scans days 1 through 90 after now, so today is never checked, and stops at the first
    // festival found; if none falls in range, no festival row is added.
    for (offset in 1..90) {
        val day = now.plusDays(offset.toLong())
        val festival = SeasonFestivalCalendar.festival(day.atStartOfDay(SeasonCal.zone).toInstant())
        if (festival != null) {
            rows += AheadRow(name = festival.name, kind = "节日", days = offset)
            break
        }
    }
    // At most three rows exist here (two terms plus one festival), so take(3) keeps them all. The
    // sort places the festival by distance, and sortedBy is stable, so on a tie the terms stay
    // first.
    return rows.sortedBy { it.days }.take(3)
}

/** 先把将来的日子浮出来:一条"今天"标记 + 逐行浮现的提前行 + 一行空位提示。 */
@Composable
fun LaunchHeroAhead(isActive: Boolean, now: LocalDate = LocalDate.now()) {
    // With reduce-motion on, the row animations use zero-length tweens, but the 200 ms delay
    // before shown becomes true still applies.
    val reduce = localReduceMotion.current
    // Keyed on now, so rows are recomputed only when the date changes; the default LocalDate.now()
    // is re-read on recomposition but gives an equal key within one day.
    val rows = remember(now) { makeAheadRows(now) }
    var shown by remember { mutableStateOf(false) }
    LaunchedEffect(isActive) {
        // Reset before the early return, so deactivating hides the rows and reactivating replays
        // the staggered entrance from zero.
        shown = false
        if (!isActive) return@LaunchedEffect
        delay(200)
        shown = true
    }
    LaunchGlass {
        Column(
            modifier = Modifier.width(launchHeroWidth).padding(horizontal = 24.dp, vertical = 22.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Box(modifier = Modifier.padding(bottom = 14.dp), contentAlignment = Alignment.TopStart) {
                LaunchHeroKicker("往前看")
            }
            // 第一行恒为"今天"标记
            AheadMarker("今天", null, true)
            // Each row gets its own animation delayed 150 × (i + 1) ms: the rows start at 150, 300
            // and 450 ms after shown flips, each lasting 500 ms.
            rows.forEachIndexed { i, row ->
                val target by animateFloatAsState(
                    targetValue = if (shown) 1f else 0f,
                    animationSpec = if (reduce) tween(0)
                    else tween(500, 150 * (i + 1), easeOut),
                    label = "aheadRow",
                )
                // At target 0 a row is transparent and sits 10 dp lower; it rises as target
                // reaches 1. graphicsLayer moves it without changing layout, so later rows never
                // jump. In the badge, days of 0 or less shows the today label; otherwise it shows
                // the count, e.g. 5 gives "还有 5 天".
                Box(
                    modifier = Modifier.graphicsLayer { alpha = target; translationY = (1f - target) * 10.dp.toPx() },
                    contentAlignment = Alignment.TopStart,
                ) { AheadMarker(row.name, row.kind to if (row.days <= 0) "今天" else "还有 ${row.days} 天", false) }
            }
            // 1dp 虚线圆 + "+ 把要紧的日子记在这里"
            val emptyT by animateFloatAsState(
                targetValue = if (shown) 1f else 0f,
                animationSpec = if (reduce) tween(0) else tween(500, 700, easeOut),
                label = "aheadEmpty",
            )
            // The placeholder's 700 ms delay falls after the third row's 450 ms start, so it
            // appears last.
            Row(
                modifier = Modifier.padding(top = 2.dp).alpha(emptyT),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(modifier = Modifier.width(20.dp), contentAlignment = Alignment.Center) {
                    // Dashed ring on a 10 dp canvas: 1 dp stroke, 2 dp dashes and 3 dp gaps, with
                    // radius half the smaller side. Its alpha is 0.4 of ink's own alpha, so it
                    // stays proportional to the palette colour.
                    Canvas(modifier = Modifier.size(10.dp)) {
                        val strokePx = 1.dp.toPx()
                        drawCircle(
                            color = TodayPalette.ink.copy(alpha = TodayPalette.ink.alpha * 0.4f),
                            radius = size.minDimension / 2f,
                            style = Stroke(width = strokePx, pathEffect = PathEffect.dashPathEffect(floatArrayOf(2.dp.toPx(), 3.dp.toPx()))),
                        )
                    }
                }
                Text("＋ 把要紧的日子记在这里", color = TodayPalette.ink3, style = TodayType.serif(13f))
            }
        }
    }
}

// One timeline entry: a dot with a connecting line on the left, and the label with an
// optional badge (first) and caption (second) on the right.
@Composable
private fun AheadMarker(
    label: String,
    badge: Pair<String, String>?,
    active: Boolean,
) {
    val ink = TodayPalette.ink
    // IntrinsicSize.Min makes the row as tall as its text column needs. That lets the left
    // column's fillMaxHeight and the line's weight(1f) stretch the connector down through the
    // entry's bottom padding toward the next dot.
    Row(
        modifier = Modifier.height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = Modifier.width(20.dp).fillMaxHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val circle = CircleShape
            // The 7 dp top padding lowers the dot toward the label's first line. Active dots are
            // filled and ringed in seal; the others are filled light and ringed in ink at 55 % of
            // its alpha.
            Box(
                modifier =
                    Modifier
                        .padding(top = 7.dp)
                        .size(10.dp)
                        .background(
                            if (active) TodayPalette.seal else hex("FBF6EF"),
                            circle,
                        )
                        .centeredStroke(
                            shape = circle,
                            color =
                                if (active) TodayPalette.seal else ink.copy(alpha = ink.alpha * 0.55f),
                            width = 1.2.dp,
                        ),
            )
            Box(
                modifier =
                    Modifier
                        .width(1.dp)
                        .weight(1f)
                        .background(ink.copy(alpha = ink.alpha * 0.18f)),
            )
        }
        Column(
            modifier = Modifier.weight(1f).padding(bottom = 14.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The active entry, the today marker, uses 15-point regular serif in ink2;
                // inactive entries use 19-point bold in ink, because bold is passed as !active.
                Text(
                    label,
                    style = TodayType.serif(if (active) 15.0f else 19.0f, !active),
                    color = if (active) TodayPalette.ink2 else TodayPalette.ink,
                )
                // badge.first sits in a thin outlined chip beside the label, and badge.second is a
                // seal-coloured line below it. Both are skipped when badge is null, as for the
                // today marker.
                if (badge != null) {
                    Text(
                        badge.first,
                        modifier =
                            Modifier
                                .centeredStroke(
                                    shape = ContinuousRoundedRectShape(2.dp),
                                    color = ink.copy(alpha = ink.alpha * 0.24f),
                                    width = 0.6.dp,
                                )
                                .padding(horizontal = 5.dp, vertical = 1.5.dp),
                        style = TodayType.serif(10.0f),
                        color = TodayPalette.ink3,
                    )
                }
            }
            if (badge != null) {
                Text(
                    badge.second,
                    style = TodayType.serif(12.0f),
                    color = TodayPalette.seal,
                )
            }
        }
    }
}

/**
 * Pet hero: a simulated dog drawn on a canvas whose time value follows the wall clock, over a row
 * of seven sample mood faces ending today.
 */
@Composable
fun LaunchHeroPet(isActive: Boolean, date: LocalDate = LocalDate.now()) {
    val reduce = localReduceMotion.current
    // Clock seconds since 2001-01-01, refreshed at most ~24 times per second.
    val startSeconds = if (reduce) 0.0 else referenceDateSeconds()
    // remember captures only the first start value; later recompositions recompute startSeconds
    // but never reset this state.
    var seconds by remember { mutableStateOf(startSeconds) }
    // Also keyed on reduce, so turning reduce-motion on cancels the frame loop and turning it off
    // restarts it.
    LaunchedEffect(isActive, reduce) {
        if (!isActive || reduce) return@LaunchedEffect
        var last = Long.MIN_VALUE
        while (true) {
            withFrameNanos { nanos ->
                if (last == Long.MIN_VALUE || nanos - last >= 41_666_666L) {
                    last = nanos
                    seconds = referenceDateSeconds()
                }
            }
        }
    }
    val kind = MindTracePetKind.dog
    val mood = MindTracePetMood.happy
    val sim = remember { MindTracePetSim() }
    val size = PSize(launchHeroWidth.value.toDouble(), 196.0)
    // The frame is rebuilt on every recomposition before t is set, so each change of seconds
    // recomposes and redraws at the new time; reduced motion pins t to 0.
    val frame = sim.staticFrame(kind, false, size, mood)
    frame.t = if (reduce) 0.0 else seconds
    // One sample mood level per day; index 6 is today.
    val samples = listOf(3, 4, 2, 3, 4, 5, 5)
    LaunchGlass {
        Column(Modifier.width(launchHeroWidth)) {
            Box(Modifier.size(launchHeroWidth, 196.dp)) {
                Canvas(Modifier.size(launchHeroWidth, 196.dp)) {
                    // size carries the dp values 300 and 196 as plain numbers; the other constants
                    // pass through to drawMindTracePet unchanged.
                    drawMindTracePet(size.width, size.height, kind, mood, MindTracePetAmbient.day, frame, 99.0, null, 20.0, null)
                }
                Text(
                    "小柴 · ${mood.word}",
                    Modifier
                        .padding(14.dp)
                        .background(Color.White.copy(alpha = 0.8f), ContinuousCapsuleShape(24.dp))
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    TodayPalette.ink.copy(alpha = TodayPalette.ink.alpha * 0.82f),
                    style = TodayType.serif(11f, bold = true).copy(letterSpacing = 1.sp),
                )
            }
            Row(
                Modifier.fillMaxWidth().padding(vertical = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Seven equally weighted columns; day i is offset i − 6 from date. So i = 0 is six
                // days back, and i = 6 is today, the only undimmed face and the only label in seal
                // colour.
                repeat(7) { i ->
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        TodayMoodFace(level = samples[i], size = 18.dp, color = TodayPalette.ink, dimmed = i != 6)
                        Text(
                            weekdayText(date, i - 6),
                            color = if (i == 6) TodayPalette.seal else TodayPalette.ink3,
                            style = TodayType.serif(10f),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Turns epoch milliseconds into fractional seconds before subtracting the fixed 978,307,200-second
 * offset, which keeps sub-second precision for the animation clock.
 */
private fun referenceDateSeconds(): Double =
    System.currentTimeMillis() / 1000.0 - 978_307_200.0

/**
 * DayOfWeek.value runs from Monday = 1 to Sunday = 7, so value % 7 maps Sunday to index 0, the
 * first list entry; a Wednesday (3) picks index 3.
 */
private fun weekdayText(today: LocalDate, offset: Int): String {
    val date = today.plusDays(offset.toLong())
    return listOf("日", "一", "二", "三", "四", "五", "六")[date.dayOfWeek.value % 7]
}

// ── Hero: 我的 ―― 一纸印章盖在「不用登录」上 ───────────────


@Composable
fun LaunchHeroMine(isActive: Boolean) {
    // Mine hero: four static feature rows with a seal stamp that lands on the card's bottom-right
    // corner half a second after activation.
    val reduceMotion = LocalReduceMotion.current
    // Stamp progress from 0 to 1; the alpha clamp below allows for a spring carrying it past 1
    // before it settles.
    val stamped = remember { Animatable(0f) }
    val rows = remember { listOf(
        Triple(MineSymbol.PersonCropCircle, "我的档案", "自己与家人"),
        Triple(MineSymbol.Calendar, "记下的日子", "要紧的日子都在"),
        Triple(MineSymbol.MoonStars, "心事与梦", "只留在这里"),
        Triple(MineSymbol.Headphones, "收听", "听过的、收藏的"),
    ) }

    LaunchedEffect(isActive) {
        // Snapping to 0 first makes every activation restart the stamp from its unstamped state,
        // including a switch to inactive.
        stamped.snapTo(0f)
        if (!isActive || reduceMotion) return@LaunchedEffect
        delay(500)
        stamped.animateTo(1f, SwiftUIAnimation.spring(0.38f, 0.55f))
    }
    // With reduce-motion on, the effect never animates, so the stamp is shown fully stamped
    // straight away.
    val stampProgress = if (reduceMotion) 1f else stamped.value

    LaunchGlass {
        // The outer Box lays the stamp over the rows; the 40 dp spacer under the rows keeps the
        // corner clear for it.
        Box(Modifier.width(launchHeroWidth), contentAlignment = Alignment.TopStart) {
            Column(Modifier.width(launchHeroWidth).padding(horizontal = 18.dp, vertical = 20.dp)) {
                Box(Modifier.padding(bottom = 12.dp)) { LaunchHeroKicker("一生的手卷") }
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    rows.forEach { (symbol, title, subtitle) ->
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .background(Color.White.copy(alpha = 0.7f), ContinuousRoundedRectShape(12.dp))
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(Modifier.size(34.dp).background(hex("EFE8DA"), CircleShape), contentAlignment = Alignment.Center) {
                                MineSymbolIcon(symbol, TodayPalette.ink2, 15.dp)
                            }
                            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                Text(title, color = TodayPalette.ink, style = TodayType.serif(15.0f, bold = true))
                                Text(subtitle, color = TodayPalette.ink3, style = TodayType.serif(11.0f))
                            }
                            InkGlyph(kind = InkGlyphKind.Forward, iconSize = 11.dp, color = TodayPalette.ink.copy(alpha = 0.28f * TodayPalette.ink.alpha))
                        }
                    }
                }
                Spacer(Modifier.height(40.dp))
            }

            // 「不用登录」纸印
            val stampModifier = Modifier.align(Alignment.BottomEnd).padding(end = 18.dp, bottom = 16.dp)
                .graphicsLayer {
                    // Tilted 8° the other way from positive rotation. Scale is 2.2 − 1.2 ×
                    // progress: at 0 the stamp is 2.2× and invisible, and at 1 it lands at 1.0×.
                    // Progress above 1 shrinks it below 1× while alpha stays clamped at 1.
                    rotationZ = -8f; val s = 2.2f - 1.2f * stampProgress
                    scaleX = s; scaleY = s; alpha = stampProgress.coerceIn(0f, 1f)
                }
                .size(54.dp)
                .background(TodayPalette.seal.copy(alpha = 0.08f), ContinuousRoundedRectShape(Dp(4.0f)))
            // The stroke is appended to the shared stamp modifier after size and background, so it
            // is drawn on the same rotated, scaled 54 dp layer.
            Column(
                modifier = stampModifier.centeredStroke(shape = ContinuousRoundedRectShape(Dp(4.0f)), color = TodayPalette.seal.copy(alpha = 0.9f), width = 1.6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Text("不用", style = TodayType.serif(14.0f, bold = true).copy(letterSpacing = 2.sp), color = TodayPalette.seal)
                Text("登录", style = TodayType.serif(14.0f, bold = true).copy(letterSpacing = 2.sp), color = TodayPalette.seal)
            }
        }
    }
}

// Draws the chosen mine symbol in the given colour on a square canvas of the given size.
@Composable
private fun MineSymbolIcon(symbol: MineSymbol, color: Color, iconSize: Dp) {
    val lineCap = StrokeCap.Round
    val lineJoin = StrokeJoin.Round

    // All geometry is in fractions of the canvas width s, so icons scale with iconSize, and the
    // square canvas makes height equal s. Stroke is 8.5 % of s, e.g. 15 dp gives about 1.3 dp.
    Canvas(modifier = Modifier.size(iconSize)) {
        val s = size.width
        val stroke = s * 0.085f
        val mirrored = Stroke(stroke, cap = lineCap, join = lineJoin)
        when (symbol) {
            MineSymbol.PersonCropCircle -> {
                drawCircle(color = color, radius = s * 0.47f, style = mirrored)
                drawCircle(
                    color = color,
                    radius = s * 0.15f,
                    center = Offset(s * 0.5f, s * 0.4f),
                    style = mirrored,
                )
                // The arc's box reaches 1.10 s, below the canvas, and 200° to 340° covers only its
                // upper part, so the shoulder curve is all that shows inside the outer circle.
                val body = Path().apply {
                    arcTo(
                        rect = Rect(left = s * 0.24f, top = s * 0.58f, right = s * 0.76f, bottom = s * 1.10f),
                        startAngleDegrees = 200f,
                        sweepAngleDegrees = 140f,
                        forceMoveTo = true,
                    )
                }
                drawPath(path = body, color = color, style = mirrored)
            }
            MineSymbol.Calendar -> {
                val left = s * 0.06f
                val top = s * 0.14f
                val right = s * 0.94f
                val bottom = s * 0.92f
                val radius = s * 0.14f
                drawRoundRect(
                    color = color,
                    topLeft = Offset(left, top),
                    size = androidx.compose.ui.geometry.Size(right - left, bottom - top),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(radius),
                    style = mirrored,
                )
                // Header line at 0.4 s. The two binder rings at 0.3 s and 0.7 s run from 0.04 s to
                // 0.24 s, crossing the frame's top edge at 0.14 s.
                drawLine(
                    color = color,
                    start = Offset(left, s * 0.4f),
                    end = Offset(right, s * 0.4f),
                    strokeWidth = stroke,
                    cap = lineCap,
                )
                drawLine(
                    color = color,
                    start = Offset(s * 0.3f, s * 0.04f),
                    end = Offset(s * 0.3f, s * 0.24f),
                    strokeWidth = stroke,
                    cap = lineCap,
                )
                drawLine(
                    color = color,
                    start = Offset(s * 0.7f, s * 0.04f),
                    end = Offset(s * 0.7f, s * 0.24f),
                    strokeWidth = stroke,
                    cap = lineCap,
                )
            }
            MineSymbol.MoonStars -> {
                // The three cubics end back at the start point, closing the crescent: the first
                // two trace the outer edge round the left and bottom, and the third cuts back
                // inside to form the hollow.
                val moon = Path().apply {
                    moveTo(s * 0.62f, s * 0.08f)
                    cubicTo(s * 0.20f, s * 0.14f, s * 0.04f, s * 0.60f, s * 0.34f, s * 0.84f)
                    cubicTo(s * 0.54f, s * 1.00f, s * 0.84f, s * 0.90f, s * 0.92f, s * 0.66f)
                    cubicTo(s * 0.58f, s * 0.74f, s * 0.42f, s * 0.36f, s * 0.62f, s * 0.08f)
                }
                drawPath(path = moon, color = color, style = mirrored)
                // No style is given, so the star is a filled dot rather than a stroked ring.
                drawCircle(color = color, radius = s * 0.045f, center = Offset(s * 0.80f, s * 0.22f))
            }
            MineSymbol.Headphones -> {
                val band = Path().apply {
                    // Starting at 180° and sweeping 180° draws the upper half of the ellipse as
                    // the headband; both ends sit at 0.52 s height, at x = 0.10 s and 0.90 s.
                    arcTo(
                        rect = Rect(left = s * 0.10f, top = s * 0.12f, right = s * 0.90f, bottom = s * 0.92f),
                        startAngleDegrees = 180f,
                        sweepAngleDegrees = 180f,
                        forceMoveTo = true,
                    )
                }
                drawPath(path = band, color = color, style = mirrored)
                // The ear cups mirror each other, the left spanning 0.06 to 0.26 and the right
                // 0.74 to 0.94. Both start at 0.54 s, just below the band's ends.
                drawRoundRect(
                    color = color,
                    topLeft = Offset(s * 0.06f, s * 0.54f),
                    size = androidx.compose.ui.geometry.Size(s * 0.20f, s * 0.34f),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(s * 0.08f),
                    style = mirrored,
                )
                drawRoundRect(
                    color = color,
                    topLeft = Offset(s * 0.74f, s * 0.54f),
                    size = androidx.compose.ui.geometry.Size(s * 0.20f, s * 0.34f),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(s * 0.08f),
                    style = mirrored,
                )
            }
        }
    }
}
