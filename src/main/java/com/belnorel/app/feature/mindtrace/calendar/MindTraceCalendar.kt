/*
 * Draws a mood calendar as a grid of rounded day cells, one column per week and one row per
 * weekday, and lets the user select a day to reveal a card the caller supplies beneath it.
 * MindTraceCalendarPanel owns the selected key and passes it into MindTracePixelGrid. The grid
 * turns taps into day keys and hands them back through onTap, and it animates the selection ring
 * from whatever key the panel passes in. Each cell is painted by drawPixel, which picks logged,
 * inferred or empty styling by comparing ISO date strings with today's, then layers today's border
 * and the ring through borderShape. Sizes are kept in dp and multiplied by density only when
 * drawing.
 */
package com.belnorel.app.feature.mindtrace.calendar

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.continuousRoundedRectPath
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.hex
import com.belnorel.app.design.TodayType

import java.time.LocalDate

import kotlinx.coroutines.launch

/**
 * Day-per-cell mood grid: weeks as columns, day-of-week as rows, month labels on top.
 *
 * Tapping a day toggles its selection; the parent renders [dayCard] for the selected
 * day inside the panel's `animateContentSize` slot below the grid.
 */
private const val GAP = 2f
/**
 * Width in dp reserved for the weekday label column; it is subtracted both when sizing cells and
 * when mapping a tap's x back to a week column, so both uses rely on the same value.
 */
private const val LABEL_W = 16f
private const val MONTH_ROW_H = 14f

/** Calendar tint by mood level: low 蓝紫 → high 琥珀. */
fun moodYearGridTint(level: Int): Color = when (level.coerceIn(1, 5)) {
    // Levels are clamped to 1..5 first, so 0 or negatives get the darkest purple-blue and anything
    // above 5 gets the amber.
    5 -> hex("E8B55A") // 琥珀
    4 -> hex("F0D39B") // 淡暖色
    3 -> hex("D9D0BC") // 中性灰色
    2 -> hex("B9B3DD") // 冷紫蓝
    else -> hex("8F88C4") // 深紫蓝
}

/**
 * Tapping the selected day again clears the selection, and tapping another day replaces it.
 */
@Composable
fun MindTraceCalendarPanel(
    /** 真实录入的每日**心情**等级，key `yyyy-MM-dd`，仅认你记过心情的日子。 */
    moodByDay: Map<String, Int>,
    width: Dp,
    modifier: Modifier = Modifier,
    inferred: Map<String, Int> = emptyMap(),
    /** Reference date; defaults to today. */
    date: LocalDate = LocalDate.now(),
    /** Card content for the selected day key. */
    dayCard: @Composable (String) -> Unit,
) {
    // Remembered without keys, so the selection survives recomposition, including a change of
    // date; nothing here clears it when the grid's window moves.
    val selected = remember { mutableStateOf<String?>(null) }
    val sel = selected.value
    Column(modifier = modifier) {
        MindTracePixelGrid(
            levels = moodByDay,
            width = width,
            selectedKey = sel,
            onTap = { k -> selected.value = if (selected.value == k) null else k },
            inferred = inferred,
            date = date,
        )
        // Reveal slot below the grid; `animateContentSize` animates its height as the
        // card appears and disappears.
        Column(
            modifier = Modifier
                .animateContentSize(animationSpec = tween(250, easing = easeInOut))
                .padding(top = 12.dp),
        ) {
            // The fade-in waits 140ms and then runs for 200ms, overlapping the 250ms height
            // animation; with no exit transition, the card vanishes at once on deselect while the
            // slot's height shrinks.
            AnimatedVisibility(
                visible = sel != null,
                enter = fadeIn(tween(200, 140, easeOut)),
                exit = ExitTransition.None,
            ) {
                Column {
                    val k = sel
                    if (k != null) dayCard(k)
                    // Fixed-height spacer below the card.
                    Box(modifier = Modifier.height(12.dp))
                }
            }
        }
        // The legend sits below the reveal slot, so it moves down as the card opens.
        LegendRow()
    }
}

/**
 * Legend under the grid: the pen-mark glyph labelled as days you logged, then swatches for tint
 * levels 5, 3 and 1.
 */
@Composable
private fun LegendRow() {
    Row(
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 你记的 — pen-mark glyph
        Row(
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Uses the same 62% ink alpha and round cap as the pen mark on logged cells, so the
            // glyph matches the grid.
            Canvas(modifier = Modifier.size(8.dp)) {
                val pen = MindTracePenMark.createOutline(size, LayoutDirection.Ltr, this)
                drawOutline(
                    outline = pen,
                    color = BiographyStyle.ink.copy(alpha = BiographyStyle.ink.alpha * 0.62f),
                    style = Stroke(width = 1.4.dp.toPx(), cap = StrokeCap.Round),
                )
            }
            Text(
                "你记的",
                color = BiographyStyle.ink3,
                softWrap = false,
                maxLines = 1,
                style = TodayType.serifFixed(11f),
            )
        }
        Legend(moodYearGridTint(5), "好心情")
        Legend(moodYearGridTint(3), "平常心")
        Legend(moodYearGridTint(1), "低气压")
    }
}

/**
 * One swatch: a 10dp square in the given colour with 2dp corners, followed by its label in the
 * legend's 11pt serif.
 */
@Composable
private fun Legend(color: Color, label: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.size(10.dp).background(color, RoundedCornerShape(2.dp)))
        Text(
            label,
            color = BiographyStyle.ink3,
            softWrap = false,
            maxLines = 1,
            style = TodayType.serifFixed(11f),
        )
    }
}

/** Pixel matrix: one column per week, one row per weekday; month labels on top,
 * weekday labels on the left. */
@Composable
fun MindTracePixelGrid(
    levels: Map<String, Int>,
    width: Dp,
    selectedKey: String?,
    onTap: (String) -> Unit,
    modifier: Modifier = Modifier,
    inferred: Map<String, Int> = emptyMap(),
    date: LocalDate = LocalDate.now(),
) {
    val weeks = MindTraceCalendarMath.weekCount(date)
    // Cell side in dp fills the width left after the label column and the gaps between weeks, with
    // a floor of 6dp; e.g. width 360 and 26 weeks give (360 − 16 − 25·2) / 26 ≈ 11.31dp. Below the
    // floor the cells no longer fit in width.
    val cell = maxOf((width.value - LABEL_W - (weeks - 1) * GAP) / weeks, 6f)
    // Distance between cell origins; drawing multiplies by it and hit-testing divides by it.
    val step = cell + GAP
    // This is an ISO yyyy-MM-dd string, and day keys are compared with it as strings, which orders
    // them the same way as the dates.
    val todayKey = date.toString()

    // Crossfade state: the previously selected cell fades out while the new one
    // grows in.
    val pendingOnTap = rememberUpdatedState(onTap)
    // Recomputed only when date changes; each pair is a week column index and its label text.
    val monthLabels = remember(date) { MindTraceCalendarMath.monthLabels(date) }
    // Number of days in the window that have a logged level; it is used only in the accessibility
    // description.
    val recorded = remember(levels, date) {
        MindTraceCalendarMath.dayKeys(date).count { levels[it] != null }
    }
    // Ring animation state: currentKey and currentGrow track the incoming selection, while prevKey
    // and prevShrink track the outgoing one.
    val currentKey = remember { mutableStateOf(selectedKey) }
    val prevKey = remember { mutableStateOf<String?>(null) }
    // Starts fully grown when a day is already selected on first composition, so that ring appears
    // without animating.
    val currentGrow = remember { Animatable(if (selectedKey != null) 1f else 0f) }
    val prevShrink = remember { Animatable(0f) }
    // Only 一, 三, 五 are labelled.
    val weekdayChars = listOf("一", "", "三", "", "五", "", "")

    // Restarts on every selectedKey change, and a restart cancels the previous run, including its
    // launched fade-out. The snapTo calls then continue from wherever those animations stopped.
    // Example: selecting A, then B while A's ring is at 0.5, snaps prevShrink to 0.5 and fades A
    // out from there while B grows from 0.
    LaunchedEffect(selectedKey) {
        // This also keeps the first composition from animating, since currentKey starts equal to
        // selectedKey.
        if (selectedKey == currentKey.value) return@LaunchedEffect
        // Snapshot the outgoing cell at its current alpha, retire it, then
        // grow the incoming cell. snapTo keeps the crossfade continuous across
        // rapid taps instead of snapping back to 0/1 first.
        prevKey.value = currentKey.value
        prevShrink.snapTo(currentGrow.value)
        currentKey.value = selectedKey
        currentGrow.snapTo(0f)
        // The fade-out runs in a child coroutine so it plays alongside the grow-in below; on
        // deselect (null), only the fade-out plays.
        launch { prevShrink.animateTo(0f, tween(200, easing = easeInOut)) }
        if (selectedKey != null) currentGrow.animateTo(1f, tween(200, easing = easeInOut))
    }

    Column(
        modifier = modifier
            .width(width)
            .semantics(mergeDescendants = false) {
                // The spoken description covers the window, says pen-marked days are logged and
                // the rest inferred, and ends with the recorded count.
                contentDescription = ChineseScript.display(
                    "前五个月和后一个月的心迹，一格一天，带笔的是你记的，其余是日书推演，你记过心情的有${recorded}天"
                )
            },
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Top X-axis — month numbers
        Box(modifier = Modifier.width(width).height(10.dp)) {
            // Each label is offset to its week column's x plus the label column; unbounded
            // wrapping lets the text extend past its box without being wrapped.
            monthLabels.forEach { (l, name) ->
                Text(
                    name,
                    modifier = Modifier
                        .offset(x = (l * step + LABEL_W).dp, y = 0.dp)
                        .wrapContentSize(Alignment.TopStart, unbounded = true),
                    color = BiographyStyle.ink3,
                    softWrap = false,
                    maxLines = 1,
                    style = TodayType.serifFixed(9f),
                )
            }
        }
        // Hit-testing covers the whole row, weekday label column included. The block restarts only
        // when these keys change, and onTap is read through pendingOnTap so a new lambda takes
        // effect without a restart.
        Row(
            modifier = Modifier.pointerInput(weeks, todayKey, inferred, cell) {
                detectTapGestures { pos ->
                    val x = pos.x / density - LABEL_W
                    // Positions arrive in pixels; dividing by density puts them in the same dp
                    // units as step, and x already has the label column removed.
                    val y = pos.y / density
                    // Taps on the weekday labels give a negative x and are ignored.
                    if (x < 0f || y < 0f) return@detectTapGestures
                    // Truncation assigns a tap in the 2dp gap to the cell before it; e.g. x = 84dp
                    // with a step of 13.31 gives week 6.
                    val l = (x / step).toInt()
                    val d = (y / step).toInt()
                    // Drops taps past the last week or below the seventh row.
                    if (l >= weeks || d >= 7) return@detectTapGestures
                    // Taps resolve through MindTraceCalendarMath.key while the canvas builds keys
                    // from firstMonday, so both must give the same day for a tap to select the
                    // drawn cell.
                    val key = MindTraceCalendarMath.key(l, d, date)
                    // Only past days, today, and future days with an inferred level can be
                    // selected; empty future cells ignore taps.
                    if (key <= todayKey || inferred[key] != null) pendingOnTap.value(key)
                }
            },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Y-axis — day-of-week labels.
            Column(
                modifier = Modifier.width(LABEL_W.dp),
                verticalArrangement = Arrangement.spacedBy(GAP.dp),
            ) {
                // Each label box is one cell high and the column uses the same GAP spacing, so
                // labels line up with canvas rows; only rows 0, 2 and 4 carry text.
                for (d in 0 until 7) {
                    // The box takes 13dp of the 16dp column, leaving a 3dp space before the grid.
                    Box(modifier = Modifier.size(width = 13.dp, height = cell.dp), contentAlignment = Alignment.CenterEnd) {
                        Text(
                            text = weekdayChars[d],
                            modifier = Modifier.wrapContentSize(Alignment.CenterEnd, unbounded = true),
                            color = BiographyStyle.ink3,
                            softWrap = false,
                            maxLines = 1,
                            style = TodayType.serifFixed(8.5f),
                        )
                    }
                }
            }
            // One column per week, seven day rows.
            Canvas(
                modifier = Modifier
                    .size(width = (weeks * cell + (weeks - 1) * GAP).dp, height = (7 * cell + 6 * GAP).dp),
            ) {
                // The cell at week l, row d is first plus l·7 + d days, so row 0 holds first's
                // weekday, which the 一 label marks.
                val first = MindTraceCalendarMath.firstMonday(date)
                for (l in 0 until weeks) {
                    for (d in 0 until 7) {
                        val key = first.plusDays((l * 7 + d).toLong()).toString()
                        // The animated value becomes the ring alpha: the incoming cell uses
                        // currentGrow, the outgoing cell uses prevShrink, and a cell that is both
                        // takes the larger. Every other cell gets 0 and draws no ring.
                        val grow = when {
                            key == currentKey.value && key == prevKey.value ->
                                maxOf(currentGrow.value, prevShrink.value)
                            key == currentKey.value -> currentGrow.value
                            key == prevKey.value -> prevShrink.value
                            else -> 0f
                        }
                        // Translation is in pixels, so the dp step is scaled by density here.
                        val x = l * step * density
                        val y = d * step * density
                        translate(left = x, top = y) {
                            // The Animatable values are read inside the Canvas, so the grid
                            // redraws on each animation frame.
                            drawPixel(key, todayKey, cell, levels, inferred, grow)
                        }
                    }
                }
            }
        }
    }
}

/** One day cell: mood tint (logged or inferred), a pen mark on logged days, a
 * vermilion border on today, and the selection ring faded in by [ringAlpha]. */
private fun DrawScope.drawPixel(
    key: String,
    todayKey: String,
    hPt: Float,
    levels: Map<String, Int>,
    inferred: Map<String, Int>,
    ringAlpha: Float,
) {
    // hPt is the cell side in dp; every size below is scaled to pixels with density.
    val px = density
    val side = hPt * px
    // Corner radius is 24% of the side with a 2dp minimum; e.g. an 11.31dp cell gets ≈2.71dp, and
    // a 6dp cell gets 2dp.
    val radius = maxOf(0.24f * hPt, 2f) * px
    val cellSize = Size(side, side)
    // Future days show an inferred level at 42% alpha, or just a faint hairline outline. They can
    // get the ring but never today's border or a pen mark.
    if (key > todayKey) {
        val infLv = inferred[key]
        if (infLv != null) fillShape(cellSize, radius, moodYearGridTint(infLv), alpha = 0.42f)
        else { val hair = BiographyStyle.hair; borderShape(px, side, radius, hair.copy(alpha = hair.alpha * 0.6f), 0.5f) }
        ring(ringAlpha, px, side, radius)
        return
    }
    // Logged level for this past or current day.
    val todayLv = levels[key]
    when {
        todayLv != null -> {
            // The pen mark is 56% of the side and centred; e.g. an 11.31dp cell gets a ≈6.33dp
            // mark with a ≈1.70dp stroke (15% of the side, at least 1dp).
            fillShape(cellSize, radius, moodYearGridTint(todayLv))
            // Pen mark for a day you logged
            val size = 0.56f * hPt * px
            val off = (side - size) / 2
            val path = Path()
            addPenMark(path, Rect(off, off, off + size, off + size))
            drawPath(
                path = path,
                color = BiographyStyle.ink.copy(alpha = BiographyStyle.ink.alpha * 0.62f),
                style = Stroke(width = maxOf(0.15f * hPt, 1f) * px, cap = StrokeCap.Round),
            )
        }
        else -> {
            // Unlogged past days show the inferred tint at full opacity but no pen mark; with no
            // inferred level, they get a paper fill with a hairline border.
            val infLv = inferred[key]
            if (infLv != null) fillShape(cellSize, radius, moodYearGridTint(infLv))
            else { fillShape(cellSize, radius, BiographyStyle.paperDeep); borderShape(px, side, radius, BiographyStyle.hair, 0.5f) }
        }
    }
    // Drawn after the fill so today's vermilion border sits on top of any tint.
    if (key == todayKey) borderShape(px, side, radius, BiographyStyle.vermilion, 1.2f)
    // The ring is drawn last so it covers the fill and borders.
    ring(ringAlpha, px, side, radius)
}

/** Continuous-curvature rounded cell shape. */
private fun DrawScope.fillShape(cellSize: Size, radius: Float, color: Color, alpha: Float = 1f) =
    drawPath(
        path = continuousRoundedRectPath(cellSize, radius, radius, radius, radius),
        color = color.copy(alpha = color.alpha * alpha),
        style = Fill,
    )

/**
 * Strokes a rounded square whose stroke stays inside the cell edge, which inset pushes outward. A
 * stroke is centred on its path, so the path shrinks by the stroke width and shifts by half of it;
 * e.g. side 30px, w 2px, inset 0 gives a 28px path at (1,1), which paints 0..30.
 */
private fun DrawScope.borderShape(
    px: Float, side: Float, radius: Float, color: Color, widthPt: Float, inset: Float = 0f,
) {
    val w = widthPt * px
    val off = inset * px
    val s = side + 2 * off - w
    // The outer curve of the stroke keeps the cell's radius; r is floored at 0 when the stroke is
    // wider than twice the radius.
    val r = maxOf(radius - w / 2, 0f)
    translate(left = -off + w / 2, top = -off + w / 2) {
        drawPath(
            path = continuousRoundedRectPath(Size(s, s), r, r, r, r),
            color = color,
            style = Stroke(width = w),
        )
    }
}

/** Selection ring around the whole cell, inset 1.5pt outside it; [ringAlpha] (0…1)
 * fades it in. */
private fun DrawScope.ring(ringAlpha: Float, px: Float, side: Float, radius: Float) {
    // Skips drawing once the ring has fully faded, as for every unselected cell.
    if (ringAlpha <= 0f) return
    val ink = BiographyStyle.ink.copy(alpha = BiographyStyle.ink.alpha * 0.85f * ringAlpha)
    // A 1.4dp stroke whose outer edge lies 1.5dp outside the cell, within the 2dp gap, so it
    // doesn't reach neighbouring cells; its corner radius is not enlarged for the larger square.
    borderShape(px, side, radius, ink, 1.4f, 1.5f)
}

/** Pen mark: a diagonal from bottom-left to top-right plus a short stroke along the
 * bottom edge. */
internal fun addPenMark(path: Path, rect: Rect) {
    val w = rect.width
    path.moveTo(rect.left, rect.bottom)
    path.lineTo(rect.right, rect.top)
    // A new moveTo starts a separate subpath, so the bottom stroke isn't joined to the diagonal;
    // it is 28% of the width, e.g. ≈1.77 for a 6.33 mark.
    path.moveTo(rect.left, rect.bottom)
    path.lineTo(rect.left + w * 0.28f, rect.bottom)
}
