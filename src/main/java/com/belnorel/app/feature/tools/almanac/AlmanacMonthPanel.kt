/*
 * Renders a month calendar panel with a header, previous and next buttons, weekday labels, a
 * seven-column day grid that can be swiped sideways to change month, and two actions at the
 * bottom. Every month change, from a button or a swipe, goes through
 * SeasonViewModel.browseCalendarMonth, and the grid redraws from viewModel.dashboard.calendar.
 * Tapping a day only stores it in local pickedDay state, which overrides the model's selected key
 * for highlighting; onPick hears of it only when the jump button is pressed. The drag handlers,
 * the settle lambda and commitSwipe share dragOffset, swipeDirection and swiping, and swiping
 * keeps the header buttons inert until a swipe has settled.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.season.SeasonCalendarDay
import com.belnorel.app.feature.season.SeasonDateCoding
import com.belnorel.app.feature.season.SeasonMonthCalendar
import com.belnorel.app.feature.season.SeasonRuntime
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.feature.season.support.SeasonSymbol
import com.belnorel.app.feature.season.support.SeasonSymbolWeight
import com.belnorel.app.shared.rememberReduceMotion

import java.time.Instant

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun AlmanacMonthPanel(
    viewModel: SeasonViewModel,
    onPick: (Instant) -> Unit,
    onToday: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Decides in settle whether a committed swipe slides the grid out first or changes month at
    // once.
    val reduceMotion = rememberReduceMotion()
    val scope = rememberCoroutineScope()
    // Horizontal grid translation in pixels: 0 at rest, negative when dragged left toward the next
    // month, and held within ±slotWidth while dragging.
    val dragOffset = remember { Animatable(0f) }
    val swipeDirection = remember { mutableStateOf<Int?>(null) }
    val swiping = remember { mutableStateOf(false) }
    // Tapped day not yet committed; it takes priority over the view model's selection both for
    // highlighting and for the jump button.
    val pickedDay = remember { mutableStateOf<SeasonCalendarDay?>(null) }
    LaunchedEffect(Unit) {
        pickedDay.value = null
    }
    val calendar = viewModel.dashboard.calendar
    val selectedKey = viewModel.selectedCalendarDayKey ?: ""
    val displayedKey = pickedDay.value?.key ?: selectedKey
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(BiographyStyle.paper)
            .padding(start = 20.dp, end = 20.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    calendar.title,
                    color = BiographyStyle.ink,
                    maxLines = 1,
                    style = TodayType.serif(22f, true),
                )
                Text(
                    calendar.subtitle,
                    color = BiographyStyle.ink2,
                    maxLines = 1,
                    style = TodayType.serif(13f),
                )
            }
            // The tap is logged but ignored while a swipe is active, so a button cannot shift the
            // month on top of a pending swipe commit.
            AlmanacMonthShift(
                symbol = "chevron.left",
                months = -1,
                onClick = {
                    Analytics.click("month_shift_browse_calendar_month")
                    if (!swiping.value) viewModel.browseCalendarMonth(-1)
                },
            )
            AlmanacMonthShift(
                symbol = "chevron.right",
                months = 1,
                onClick = {
                    Analytics.click("month_shift_browse_calendar_month")
                    if (!swiping.value) viewModel.browseCalendarMonth(1)
                },
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                // Labels run Monday to Sunday, so the columns only line up if each seven-day chunk
                // of calendar.days starts on a Monday.
                listOf("一", "二", "三", "四", "五", "六", "日").forEach { label ->
                    Text(
                        label,
                        modifier = Modifier.weight(1f),
                        color = BiographyStyle.ink3,
                        textAlign = TextAlign.Center,
                        style = TodayType.serifFixed(11f),
                    )
                }
            }
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(0.5.dp)
                    .background(BiographyStyle.hair),
            )
        }
        // Fixed height with clipping, so a grid that has slid off to either side is hidden instead
        // of drawn over its neighbours.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .height(320.dp)
                .clipToBounds(),
        ) {
            // Full width in pixels; it is both the drag clamp and the distance the grid slides out
            // before a commit.
            val slotWidth = constraints.maxWidth.toFloat()
            val velocityTracker = remember { VelocityTracker() }
            // Either springs the grid back (months == 0) or slides it out and moves to the next/previous month.
            val settle: (Int) -> Unit = { months ->
                if (months == 0) {
                    // Swipe state is reset right away rather than after the animation, so the
                    // header buttons work again during the 200 ms return.
                    scope.launch {
                        dragOffset.animateTo(
                            0f,
                            tween(
                                durationMillis = 200,
                                easing = CubicBezierEasing(0f, 0f, 0.2f, 1f),
                            ),
                        )
                    }
                    swipeDirection.value = null
                    swiping.value = false
                } else if (reduceMotion) {
                    // With reduced motion the slide-out is skipped and the month changes
                    // immediately.
                    commitSwipe(viewModel, scope, dragOffset, swipeDirection, swiping, months)
                } else {
                    scope.launch {
                        // Forward moves slide left off-screen, back moves slide right; commitSwipe
                        // runs only after the animation finishes. If a new drag stops this
                        // animation, animateTo ends with cancellation and this commit is not
                        // reached.
                        dragOffset.animateTo(
                            if (months > 0) -slotWidth else slotWidth,
                            tween(
                                durationMillis = 250,
                                easing = CubicBezierEasing(0f, 0f, 0.2f, 1f),
                            ),
                        )
                        commitSwipe(viewModel, scope, dragOffset, swipeDirection, swiping, months)
                    }
                }
            }
            // The lambda form of offset reads dragOffset during placement, so each animation frame
            // moves the grid without recomposing it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .offset { IntOffset(dragOffset.value.roundToInt(), 0) }
                    .pointerInput(calendar.title, slotWidth) {
                        // Drag start stops any running return or slide, so the drag continues from
                        // the current offset. It also resets the tracker, so the velocity reflects
                        // only this gesture.
                        detectHorizontalDragGestures(
                            onDragStart = {
                                swiping.value = true
                                velocityTracker.resetTracking()
                                scope.launch { dragOffset.stop() }
                            },
                            onDragEnd = {
                                val velX = velocityTracker.calculateVelocity().x
                                val projected = almanacProjectedEnd(dragOffset.value, velX)
                                val distThreshold = slotWidth * 0.22f
                                settle(
                                    when {
                                        // Example with slotWidth 1000 px, so the threshold is 220:
                                        // release at offset -100 moving at -1000 px/s projects to
                                        // about -599, which is past -220, so months = 1. A still
                                        // release at -150 stays at -150 and springs back.
                                        projected < -distThreshold -> 1
                                        projected > distThreshold -> -1
                                        else -> 0
                                    },
                                )
                            },
                            onDragCancel = { settle(0) },
                        ) { change, dx ->
                            change.consume()
                            // Each move event feeds the tracker, and onDragEnd reads the release
                            // velocity from it.
                            velocityTracker.addPosition(change.uptimeMillis, change.position)
                            // The grid follows the finger at 42 %, so a 100 px drag moves it 42
                            // px, and it can never pass one full width either way.
                            val target = (dragOffset.value + dx * 0.42f).coerceIn(-slotWidth, slotWidth)
                            // A target of exactly 0 counts as -1.
                            swipeDirection.value = if (target < 0f) 1 else -1
                            scope.launch { dragOffset.snapTo(target) }
                        }
                    },
            ) {
                // The grid highlights the pending pick if there is one; taps only update pickedDay
                // and never touch the view model.
                AlmanacMonthGrid(
                    calendar = calendar,
                    selectedKey = displayedKey,
                    onPick = { day -> pickedDay.value = day },
                )
            }
        }
        // Weighted spacer that pushes the action row to the bottom of the panel.
        Box(modifier = Modifier.weight(1f))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            AlmanacSealButton(
                title = "回到今天",
                symbol = "arrow.uturn.backward",
                selected = false,
                onClick = {
                    Analytics.click("almanac_month_panel_today")
                    onToday()
                },
                modifier = Modifier.weight(1f),
            )
            AlmanacSealButton(
                title = "跳到这天",
                symbol = "arrow.right",
                selected = true,
                onClick = {
                    Analytics.click("almanac_month_panel_pick")
                    onPick(pickedDay.value?.date ?: SeasonDateCoding.parseDay(selectedKey) ?: SeasonRuntime.now())
                },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * Applies a committed swipe. The model shifts by months first, and then the offset snaps back to 0
 * so the new month appears at rest. Clearing swipeDirection and swiping re-enables the header
 * buttons. It is called directly under reduced motion, or from the slide-out coroutine.
 */
internal fun commitSwipe(
    model: SeasonViewModel,
    scope: CoroutineScope,
    dragOffset: Animatable<Float, AnimationVector1D>,
    swipeDirection: MutableState<Int?>,
    swiping: MutableState<Boolean>,
    months: Int,
) {
    model.browseCalendarMonth(months)
    // commitSwipe is not suspending, so the snap runs in its own coroutine in the given scope.
    scope.launch {
        dragOffset.snapTo(0f)
    }
    swipeDirection.value = null
    swiping.value = false
}

@Composable
private fun AlmanacMonthShift(
    symbol: String,
    months: Int,
    onClick: () -> Unit,
) {
    // A 44 dp touch target around a 36 dp tinted circle. The sign of months picks the spoken
    // label: previous month for negatives, next month otherwise.
    Box(
        modifier = Modifier
            .size(44.dp)
            .pressable(onClick = onClick)
            .semantics {
                contentDescription = ChineseScript.display(if (months < 0) "上个月" else "下个月")
                role = Role.Button
            },
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .background(BiographyStyle.ink.copy(alpha = 0.05f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            SeasonSymbol(symbol, BiographyStyle.ink, 13.dp, SeasonSymbolWeight.Semibold)
        }
    }
}

@Composable
internal fun AlmanacMonthGrid(
    calendar: SeasonMonthCalendar,
    selectedKey: String?,
    enabled: Boolean = true,
    onPick: (SeasonCalendarDay) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Days are laid out seven per row in list order; for example, 30 days give four full rows
        // and a final row of 2.
        calendar.days.chunked(7).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { day ->
                    Box(modifier = Modifier.weight(1f)) {
                        // A cell is selected only when its key equals selectedKey, so a null key
                        // selects none.
                        AlmanacMonthCell(day, day.key == selectedKey, enabled, onPick)
                    }
                }
                // Pads a short last row with empty weighted boxes, so its cells keep the same
                // width as full rows; a row of 2 gets 5 blanks.
                repeat(7 - row.size) {
                    Box(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun AlmanacMonthCell(
    day: SeasonCalendarDay,
    selected: Boolean,
    enabled: Boolean,
    onPick: (SeasonCalendarDay) -> Unit,
) {
    // Skips the 今天 tag because today is already shown by the ring and colour; the first other tag
    // replaces the lunar text below the number.
    val sublabel = day.tags.firstOrNull { it != "今天" }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .alpha(if (day.isCurrentMonth) 1f else 0.32f)
            .then(if (enabled) Modifier.plainClickable { onPick(day) } else Modifier)
            .semantics(mergeDescendants = true) {
                // Cell children merge into one node whose description is the key, the lunar text,
                // and a today suffix for the current day.
                contentDescription = ChineseScript.display(day.key + "，" + day.lunarText + if (day.isToday) "，今天" else "")
                this.selected = selected
                role = Role.Button
            },
        verticalArrangement = Arrangement.spacedBy(3.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(30.dp)
                .background(
                    if (selected) BiographyStyle.vermilion.copy(alpha = 0.92f) else Color.Transparent,
                    CircleShape,
                )
                .border(
                    1.dp,
                    BiographyStyle.vermilion.copy(alpha = if (day.isToday && !selected) 0.5f else 0f),
                    CircleShape,
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                day.dayText,
                color = if (selected) SealCream else {
                    if (day.isToday) BiographyStyle.vermilion else BiographyStyle.ink
                },
                maxLines = 1,
                style = TodayType.serif(16f, selected || day.isToday).copy(fontFeatureSettings = "tnum"),
            )
        }
        // A tag, if present, is shown in vermilion, otherwise the lunar text in muted ink; long
        // text may shrink to 60 % to fit the narrow cell.
        ShrinkText(
            sublabel ?: day.lunarText,
            color = if (sublabel != null) BiographyStyle.vermilion else BiographyStyle.ink3,
            style = TodayType.serifFixed(9.5f),
            minScale = 0.6f,
            align = TextAlign.Center,
        )
    }
}

/**
 * Treats the release velocity as pixels per millisecond that decays by a factor of 0.998 each
 * millisecond. The divisor is about 1 − 0.998, so the added distance is roughly 499 ms of the
 * release speed; for example, -1000 px/s adds about -499 px.
 */
fun almanacProjectedEnd(translation: Float, velocityPxPerSec: Float): Float =
    translation + velocityPxPerSec / 1000f * 0.998f / 0.0019999743f
