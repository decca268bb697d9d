/*
 * Compose building blocks for a schedule answer screen: reveal, rise and frost animation
 * modifiers, shimmering placeholder bars, a gloss card, a typed-out answer view and a dated road
 * strip. ScheduleAnswerView splits its headline with splitCharacters. An effect keyed on `key`
 * then counts up the revealed characters and afterwards a stage from 1 to 3. Each stage value
 * switches on biographyRise for one row below the headline. ScheduleRoadStrip maps dates to x
 * positions with one local xAt. The canvas drawing and the tappable RoadLamp overlay both use it,
 * and parseDay silently drops dates that fail to parse.
 */
package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsScreen
import com.belnorel.app.core.analytics.trackScreen
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.BiographyGentle
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkGlyphWeight
import com.belnorel.app.shared.rememberReduceMotion

import java.text.BreakIterator
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

/**
 * Composes nothing while `visible` is false. The Animatable and its effect come after the early
 * return, so they exist only while visible, and each time the content appears it fades in again
 * from zero. The fade waits 140 ms and then runs for 200 ms.
 */
@Composable
fun FoldReveal(
    visible: Boolean,
    content: @Composable () -> Unit,
) {
    if (!visible) return
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) { progress.animateTo(1f, tween(200, delayMillis = 140, easing = easeOut)) }
    Box(Modifier.graphicsLayer { alpha = progress.value }) {
        content()
    }
}

/**
 * Animates a 0–1 reveal over 600 ms toward `shown`. At 0 the content is transparent, shifted down
 * 10 dp and blurred 3 dp. At 0.5 it is half opaque, 5 dp down and blurred 1.5 dp. Setting `shown`
 * back to false plays the same path in reverse.
 */
fun Modifier.biographyRise(shown: Boolean): Modifier = composed {
    val reveal by animateFloatAsState(if (shown) 1f else 0f, tween(600, easing = easeOut), label = "biographyRise")
    this
        .graphicsLayer {
            alpha = reveal
            translationY = (1f - reveal) * 10.dp.toPx()
        }
        .blur(((1f - reveal) * 3f).dp)
}

/**
 * Placeholder bar with a frosted gradient, a hairline border and, unless reduce motion is on, a
 * light band that sweeps across it every 2 seconds. With no `width` it fills the available width.
 */
@Composable
fun ScheduleFrostBar(
    modifier: Modifier = Modifier,
    width: Dp? = null,
    height: Dp,
    radius: Dp? = null,
) {
    // The default corner is half the height, capped at 7 dp: a 12 dp bar gets 6 dp corners, and a
    // 26 dp bar gets 7 dp.
    val corner = radius ?: minOf(height / 2, 7.dp)
    val shape = ContinuousRoundedRectShape(corner)
    val reduceMotion = rememberReduceMotion()
    val shimmer = remember { Animatable(0f) }
    // The effect restarts when reduceMotion changes, which cancels the endless loop. With reduce
    // motion on, no shimmer modifier is applied at all.
    LaunchedEffect(reduceMotion) {
        if (reduceMotion) return@LaunchedEffect
        shimmer.snapTo(0f)
        while (true) {
            shimmer.animateTo(1f, tween(2000, easing = LinearEasing))
            shimmer.snapTo(0f)
        }
    }
    val widthModifier = if (width != null) modifier.width(width) else modifier.fillMaxWidth()
    val shimmerModifier = if (reduceMotion) {
        Modifier
    } else {
        Modifier.drawWithContent {
            drawContent()
            // The band is 55% of the bar width and its left edge moves from -0.55w to +1.0w, so it
            // enters and leaves fully outside the bar. For a 200 px bar, startX runs from -110 to
            // 200.
            val bandWidth = size.width * 0.55f
            val travel = size.width * 1.55f
            val startX = travel * shimmer.value - bandWidth
            drawRect(
                brush = Brush.horizontalGradient(
                    listOf(Color.Transparent, Color.White.copy(alpha = 0.6f), Color.Transparent),
                    startX,
                    startX + bandWidth,
                ),
                topLeft = Offset(startX, 0f),
                size = Size(bandWidth, size.height),
            )
        }
    }
    // The shadow is drawn before clip so it is not cut off. The shimmer comes after clip, so the
    // sweeping band stays inside the rounded shape.
    Box(
        widthModifier
            .height(height)
            .iosShadow(Color.Black.copy(alpha = 0.035f), 3.dp, 0.dp, 1.dp, shape)
            .clip(shape)
            .background(
                Brush.verticalGradient(
                    listOf(Color.White.copy(alpha = 0.66f), BiographyStyle.hair.copy(alpha = 0.5f)),
                ),
            )
            .border(0.7.dp, Color.White.copy(alpha = 0.75f), shape)
            .then(shimmerModifier)
            .semantics { contentDescription = ChineseScript.display("") },
    )
}

/**
 * Frosts content in and out. While enabled and frostVisible is still false, the target is 1: alpha
 * 0.35 and a blur equal to `radius`. Once the effect sets frostVisible after one frame, the target
 * drops to 0 and the frost clears over 650 ms. If enabled is already true on first composition,
 * the animation starts at full frost.
 */
fun Modifier.scheduleFrostIn(enabled: Boolean, radius: Dp = 10.dp): Modifier = composed {
    var frostVisible by remember { mutableStateOf(false) }
    LaunchedEffect(enabled) {
        frostVisible = false
        if (enabled) {
            // Let one frame show the frosted state before clearing it.
            withFrameNanos { }
            frostVisible = true
        }
    }
    val frost by animateFloatAsState(if (enabled && !frostVisible) 1f else 0f, tween(650, easing = easeOut), label = "frostIn")
    this
        .graphicsLayer { alpha = 1f - frost * 0.65f }
        .blur(radius * frost)
}

/**
 * Closed outline in the caller's units. It starts 3 units in from the bottom-left, rises to 35% of
 * the height and curves to the top centre. It then curves down to 40% of the height on the right
 * and returns to the bottom 3 units in from the right.
 */
fun scheduleStonePath(width: Float, height: Float): Path {
    return Path().apply {
        moveTo(3f, height)
        lineTo(1f, height * 0.35f)
        quadraticTo(4f, 2f, width / 2f, 0f)
        quadraticTo(width - 3f, 1f, width - 1f, height * 0.4f)
        lineTo(width - 3f, height)
        close()
    }
}

/**
 * Card for one gloss: a header with a small marker, the term and a close button, then the plain
 * explanation. An extra labelled row appears only when `inPicture` is non-null. The shadow is
 * applied before clip so it shows outside the rounded shape.
 */
@Composable
fun ScheduleGlossCard(
    gloss: ScheduleGloss,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = ContinuousRoundedRectShape(16.dp)
    Column(
        modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .iosShadow(hex("2B2A52", 0.18f), 18.dp, 0.dp, 8.dp, shape)
            .clip(shape)
            .background(BiographyStyle.paper)
            .border(0.6.dp, BiographyStyle.hair, shape)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(16.dp)
                    .background(BiographyStyle.vermilion, ContinuousRoundedRectShape(2.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Text("注", color = hex("FFF3E6"), style = TodayType.serifFixed(10f, true))
            }
            Text(gloss.term, color = BiographyStyle.ink, style = TodayType.serif(16f, true))
            // Weighted empty box that pushes the close button to the end of the row.
            Box(Modifier.weight(1f))
            Box(
                Modifier
                    .size(28.dp)
                    .plainClickable { Analytics.click("biography_gloss_card_close"); onClose() },
                contentAlignment = Alignment.Center,
            ) {
                InkGlyph(InkGlyphKind.Close, size = 10.dp, weight = InkGlyphWeight.Bold, color = BiographyStyle.ink3)
            }
        }
        BiographyGentle(Modifier.fillMaxWidth()) {
            Text(gloss.plain, color = BiographyStyle.ink, style = TodayType.serif(14f).withLineSpacing(4f))
        }
        gloss.inPicture?.let { inPicture ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                Text("在画里", color = BiographyStyle.vermilion, style = TodayType.serif(11f))
                Text(inPicture, color = BiographyStyle.ink2, style = TodayType.serif(12f).withLineSpacing(3f))
            }
        }
    }
}

/**
 * Shows a headline that types itself out and then lets the note, other and avoid rows rise one
 * after another. When `skeleton` is true it shows frost bars laid out like the answer instead.
 * While `loading` is true the answer is dimmed and blurred.
 */
@Composable
fun ScheduleAnswerView(
    key: String,
    headline: String,
    contentWidth: Dp,
    compact: Boolean,
    note: String?,
    other: String?,
    avoid: String?,
    loading: Boolean,
    modifier: Modifier = Modifier,
    hasOtherRow: Boolean = false,
    hasAvoidRow: Boolean = false,
    skeleton: Boolean = false,
) {
    val reduceMotion = rememberReduceMotion()
    // Grapheme clusters rather than chars, so the typing never splits a multi-char symbol.
    val chars = remember(headline) { splitCharacters(headline) }
    var revealed by remember { mutableIntStateOf(0) }
    var stage by remember { mutableIntStateOf(0) }
    // For compact mode the size is 24. Otherwise the width is divided by about half the character
    // count (integer division) plus 0.6, floored and clamped to 17–24, which aims at two lines. At
    // 300 dp: 10 chars gives 300/5.6 → 24. 30 chars gives 300/15.6 → 19. 40 chars gives 300/20.6 →
    // 14, raised to 17.
    val fontSize = if (compact) 24f else minOf(24.0, maxOf(17.0, floor(contentWidth.value / ((maxOf(chars.size, 1) + 1) / 2 + 0.6)))).toFloat()

    // Keyed on `key`, not on headline. Each new key resets and replays the sequence at 55 ms per
    // character, then 180 ms per stage. Ten characters finish typing at 550 ms and reach stage 3
    // at 1090 ms. With reduce motion, everything is shown at once.
    LaunchedEffect(key) {
        if (reduceMotion) {
            revealed = chars.size
            stage = 3
            return@LaunchedEffect
        }
        revealed = 0
        stage = 0
        while (revealed < chars.size) {
            delay(55)
            revealed += 1
        }
        for (s in 1..3) {
            delay(180)
            stage = s
        }
    }

    // While loading, the answer fades to 0.35 alpha and blurs 1.2 dp. Both values animate over 250
    // ms in each direction.
    val opacity by animateFloatAsState(if (loading) 0.35f else 1f, tween(250, easing = easeOut), label = "answerLoading")
    val blurRadius by animateFloatAsState(if (loading) 1.2f else 0f, tween(250, easing = easeOut), label = "answerBlur")
    val lineLimit = if (compact) 1 else 2

    Box(modifier.fillMaxWidth().trackScreen(AnalyticsScreen.scheduleAnswer), contentAlignment = Alignment.TopStart) {
        // AnswerGhost is invisible but gives the Box at least the height of a full answer.
        // Switching between skeleton and answer therefore does not change its size.
        AnswerGhost()
        if (skeleton) {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                ScheduleFrostBar(width = contentWidth * 0.66f, height = 26.dp)
                Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                    ScheduleFrostBar(height = 14.dp)
                    ScheduleFrostBar(width = contentWidth * 0.6f, height = 14.dp)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    ScheduleFrostBar(width = 30.dp, height = 12.dp)
                    ScheduleFrostBar(width = contentWidth * 0.62f, height = 12.dp)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    ScheduleFrostBar(width = 30.dp, height = 12.dp)
                    ScheduleFrostBar(width = contentWidth * 0.5f, height = 12.dp)
                }
            }
        } else {
            // Revealed characters are drawn in ink. A vermilion caret follows them only while
            // characters remain, so it disappears once typing is complete.
            val shownCount = revealed
            val annotated = buildAnnotatedString {
                withStyle(SpanStyle(color = BiographyStyle.ink)) {
                    append(chars.take(shownCount).joinToString(""))
                }
                if (shownCount < chars.size) {
                    withStyle(SpanStyle(color = BiographyStyle.vermilion)) {
                        append("▎")
                    }
                }
            }
            Column(
                Modifier
                    .fillMaxWidth()
                    .graphicsLayer { alpha = opacity }
                    .blur(blurRadius.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Box(contentAlignment = Alignment.TopStart) {
                    // Invisible full headline reserves the final layout while typing.
                    Text(
                        headline,
                        style = TodayType.serif(fontSize, true).withLineSpacing(fontSize * 0.4f),
                        maxLines = lineLimit,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.alpha(0f),
                    )
                    // Color.Unspecified lets the span colours from `annotated` show. The semantics
                    // give screen readers the whole headline rather than the partly typed text.
                    Text(
                        annotated,
                        style = TodayType.serif(fontSize, true).withLineSpacing(fontSize * 0.4f),
                        maxLines = lineLimit,
                        overflow = TextOverflow.Ellipsis,
                        color = Color.Unspecified,
                        modifier = Modifier.semantics { contentDescription = ChineseScript.display(headline) },
                    )
                }
                // Each row exists only when its value is non-null, but stage still counts to 3
                // either way. Missing rows leave no gap in the timing of the rows that follow.
                note?.let {
                    Text(
                        it,
                        color = BiographyStyle.ink,
                        style = TodayType.serif(15f).withLineSpacing(5f),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .fillMaxWidth()
                            .biographyRise(stage >= 1),
                    )
                }
                other?.let { AnswerRow(label = "另有", text = it, hot = hasOtherRow, modifier = Modifier.biographyRise(stage >= 2)) }
                avoid?.let { AnswerRow(label = "避开", text = it, hot = hasAvoidRow, modifier = Modifier.biographyRise(stage >= 3)) }
            }
        }
    }
}

/**
 * Invisible stack sized like the largest answer. Its 9.6 line spacing equals 24 × 0.4, the spacing
 * of the headline at its largest size. Its two-line note matches the note's maxLines of 2 and its
 * spacing of 5.
 */
@Composable
private fun AnswerGhost() {
    Column(Modifier.fillMaxWidth().alpha(0f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("占", style = TodayType.serif(24f, true).withLineSpacing(9.6f), maxLines = 1)
        Text("占\n占", style = TodayType.serif(15f).withLineSpacing(5f))
        AnswerRow(label = "另有", text = "占", hot = false, modifier = Modifier)
        AnswerRow(label = "避开", text = "占", hot = false, modifier = Modifier)
    }
}

/**
 * One labelled answer row. The fixed 30 dp label column lines the texts up and matches the 30 dp
 * frost bars in the skeleton. `hot` switches the text colour from ink2 to ink3.
 */
@Composable
private fun AnswerRow(
    label: String,
    text: String,
    hot: Boolean,
    modifier: Modifier,
) {
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.width(30.dp), color = BiographyStyle.ink3, style = TodayType.serifFixed(12f, true))
        Text(
            text,
            color = if (hot) BiographyStyle.ink3 else BiographyStyle.ink2,
            style = TodayType.serif(14f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Splits text into user-perceived characters using the default locale's character BreakIterator.
 * An empty string gives an empty list.
 */
fun splitCharacters(value: String): List<String> {
    if (value.isEmpty()) return emptyList()
    val iterator = BreakIterator.getCharacterInstance()
    iterator.setText(value)
    val out = mutableListOf<String>()
    // first() is 0. Each next() boundary closes one cluster, until DONE after the last.
    var start = iterator.first()
    var end = iterator.next()
    while (end != BreakIterator.DONE) {
        out.add(value.substring(start, end))
        start = end
        end = iterator.next()
    }
    return out
}

/**
 * Horizontal timeline from `from` to `to`. The canvas draws the line, weekend ticks, month ticks
 * and labels, and an oval for each avoid date. Each parsable day is then placed as a tappable lamp
 * on top of the canvas. All positions are in dp along a 62 dp high strip.
 */
@Composable
fun ScheduleRoadStrip(
    from: LocalDate,
    to: LocalDate,
    days: List<SchedulePickBook.Day>,
    avoid: List<SchedulePickBook.Avoid>,
    selected: String?,
    settled: Set<String>,
    onTap: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val pad = 10f
    val focusY = 36f
    val labelY = focusY + 16f
    // At least one day, so xAt never divides by zero. This also holds when `to` is on or before
    // `from`.
    val totalDays = maxOf(ChronoUnit.DAYS.between(from, to).toDouble(), 1.0)
    val textMeasurer = rememberTextMeasurer()
    val labelStyle = TodayType.serifFixed(10f).copy(color = BiographyStyle.ink3)
    BoxWithConstraints(modifier.fillMaxWidth().height(62.dp)) {
        val widthDp = maxWidth.value
        // Dates outside the range are pinned to the ends. For a 320 dp width and a 30-day range,
        // day 15 gives 10 + 300 × 0.5 = 160.
        fun xAt(date: LocalDate): Float {
            val fraction = (ChronoUnit.DAYS.between(from, date) / totalDays).coerceIn(0.0, 1.0)
            return pad + (widthDp - pad * 2) * fraction.toFloat()
        }
        Canvas(Modifier.fillMaxWidth().height(62.dp)) {
            // xAt and the layout constants are in dp, while the canvas draws in pixels, so every
            // coordinate passes through px.
            fun px(value: Float) = value * density
            val path = Path().apply {
                moveTo(px(pad), px(focusY))
                lineTo(px(widthDp - pad), px(focusY))
            }
            drawPath(path, BiographyStyle.ink3.copy(alpha = 0.5f), style = Stroke(width = px(1.2f), cap = StrokeCap.Round))

            // This local shadows the `days` parameter. The loop is inclusive, so both end dates
            // get a weekend tick when they fall on a weekend.
            val days = totalDays.roundToInt()
            for (offset in 0..days) {
                val date = from.plusDays(offset.toLong())
                if (date.dayOfWeek == DayOfWeek.SATURDAY || date.dayOfWeek == DayOfWeek.SUNDAY) {
                    val x = px(xAt(date))
                    drawLine(BiographyStyle.ink3.copy(alpha = 0.45f), Offset(x, px(focusY + 2f)), Offset(x, px(focusY + 6f)), strokeWidth = px(0.8f))
                }
            }

            // `today` is the first day of the month after `from`. The month of `from` itself is
            // labelled once at the left edge.
            val today = from.withDayOfMonth(1).plusMonths(1)
            drawText(textMeasurer.measure(AnnotatedString(ChineseScript.display("${from.monthValue}月")), labelStyle), topLeft = Offset(px(pad), px(labelY)))
            // Starting 22 dp past the edge label means a month boundary must be past x = 58 to get
            // its own label. Labels also stay at least 26 dp apart. Ticks are drawn regardless.
            var lastLabelX = pad + 22f
            var date = today
            while (!date.isAfter(to)) {
                val x = xAt(date)
                drawLine(BiographyStyle.ink3.copy(alpha = 0.7f), Offset(px(x), px(focusY - 4f)), Offset(px(x), px(focusY + 7f)), strokeWidth = px(1f))
                if (x - lastLabelX > 26f) {
                    drawText(textMeasurer.measure(AnnotatedString(ChineseScript.display("${date.monthValue}月")), labelStyle), topLeft = Offset(px(x + 2f), px(labelY)))
                    lastLabelX = x
                }
                date = date.plusMonths(1)
            }

            // Each avoid oval is 9 × 6.5 dp, centred on its date and sitting just above the line.
            // Unparsable dates are skipped.
            avoid.forEach { item ->
                val avoidDate = parseDay(item.date) ?: return@forEach
                val x = xAt(avoidDate)
                drawOval(hex("7E7466", 0.85f), topLeft = Offset(px(x - 4.5f), px(focusY - 6f)), size = Size(px(9f), px(6.5f)))
            }
        }

        // Lamps are composables rather than canvas drawings so they can take clicks and semantics.
        // The offset centres the 36 dp box on x, and its top lands at 36 − 12 − 20 = 4 dp.
        days.forEach { day ->
            val date = parseDay(day.date) ?: return@forEach
            val x = xAt(date)
            val lampSize = 12f
            // Selection and marks compare the raw date strings, not parsed dates.
            val isSelected = selected == day.date
            val hasMark = day.date in settled
            RoadLamp(
                day,
                isSelected,
                hasMark,
                Modifier
                    .androidOffset(x = x - 18f, y = focusY - lampSize - 20f)
                    .size(36.dp, 40.dp)
                    .plainClickable {
                        Analytics.click("mark_tap")
                        onTap(day.date)
                    }
                    .semantics { contentDescription = ChineseScript.display("${day.date} ${day.weekday}") },
            )
        }
    }
}

/**
 * Parses ISO dates such as yyyy-MM-dd. Any failure yields null instead of throwing.
 */
private fun parseDay(value: String): LocalDate? {
    return runCatching { LocalDate.parse(value) }.getOrNull()
}

/**
 * Treats the float arguments as dp values.
 */
private fun Modifier.androidOffset(x: Float, y: Float): Modifier = offset(x = x.dp, y = y.dp)

/**
 * One lamp: a radial halo, a gradient core, an optional vermilion ring when marked, and a small
 * dot when the day is first. Best days get a stronger halo and warmer core colours.
 */
@Composable
private fun RoadLamp(day: SchedulePickBook.Day, selected: Boolean, marked: Boolean, modifier: Modifier) {
    // The core grows from 10 to 13 dp when selected, over 300 ms.
    val size by animateFloatAsState(if (selected) 13f else 10f, tween(300), label = "roadLamp")
    Box(modifier, contentAlignment = Alignment.Center) {
        Canvas(Modifier.size(30.dp)) {
            val haloColor = hex("FFD9A8", if (day.isBest) 0.9f else 0.45f)
            drawCircle(Brush.radialGradient(listOf(haloColor, Color.Transparent), center = center, radius = 15.dp.toPx()), radius = 15.dp.toPx(), center = center)
        }
        Box(
            Modifier
                .size(size.dp)
                .clip(CircleShape)
                .background(
                    Brush.verticalGradient(
                        if (day.isBest) listOf(hex("FFF3DC"), hex("F2B870")) else listOf(hex("F3E7D2"), hex("C9A981")),
                    ),
                )
                .border(0.7.dp, hex("7A5A33", 0.55f), CircleShape),
        )
        // The 17 dp ring fits around the core even at its selected size of 13 dp.
        if (marked) {
            Box(Modifier.size(17.dp).border(1.6.dp, BiographyStyle.vermilion, CircleShape))
        }
        // The padding makes a centred 16 × 16 dp box with the 4 dp dot in its top-right corner.
        // That places the dot 6 dp right of and 6 dp above the lamp centre.
        if (day.isFirst) {
            Box(Modifier.padding(start = 12.dp, bottom = 12.dp).size(4.dp).background(BiographyStyle.vermilion, CircleShape))
        }
    }
}
