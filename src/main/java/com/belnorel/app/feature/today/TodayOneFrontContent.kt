/*
 * Draws the front face of the single "one thing" card from the snapshot in the given front. The
 * class is built once with shared mutable state (phase, deck, index, slide direction, pending
 * return, seals) plus callbacks, and is then called as a composable. Swipes, taps, chips and
 * long-press menu entries pass that shared state to the todayOneThingSection helpers. A receipt
 * ends by calling advanceTodayOneReceipt. The same state objects therefore hold what the next
 * recomposition will show.
 */
package com.belnorel.app.feature.today

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.feature.today.model.TodayFeeling
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.shared.AppActionItem
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.appTapOrLongPressMenu

import kotlin.math.abs

// Front card content for a phase: loading space / the live card / the receipt line
// with its stamp.
internal class TodayOneFrontContent(
    private val dragThreshold: Float,
    private val onPerform: (TodayOneThingCandidate.Action) -> Unit,
    private val ctx: State<TodayOneThingContext>,
    private val current: TodayOneThingCandidate,
    private val tone: TodayTone,
    private val phase: MutableState<TodayOnePhase>,
    private val deck: MutableState<List<TodayOneThingCandidate>>,
    private val slideForward: MutableState<Boolean>,
    private val index: MutableIntState,
    private val pendingReturn: MutableState<TodayOneThingCandidate?>,
    private val onFeeling: (TodayFeeling) -> Unit,
    private val lightStore: AppLightInteractionStore,
    private val seals: MutableState<List<String>>,
    private val reduceMotion: Boolean,
) {
    /**
     * Invoked per front, so it branches on front.phase, the snapshot being shown, rather than on
     * the phase state. That lets content that is animating out keep drawing its own phase while
     * the state has already moved on. The scope parameter is accepted but not read.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        front: TodayOneFront,
    ) {
        when (front.phase) {
            TodayOnePhase.Loading -> {
                // Keep the slot's space while loading.
                Box(Modifier.fillMaxWidth().height(140.dp))
            }
            TodayOnePhase.Card -> {
                // A Card phase with no candidate draws the same 140 dp placeholder as Loading. The
                // return inside run is a non-local return, so it leaves invoke entirely and
                // nothing below is composed.
                val candidate = front.candidate ?: run {
                    Box(Modifier.fillMaxWidth().height(140.dp))
                    return
                }
                // Chips exist only when the inline content is the Chips variant. Any other
                // variant, including Feeling or null, yields an empty list.
                val chips = (candidate.inline as? TodayOneThingCandidate.Inline.Chips)?.chips.orEmpty()
                // A mostly horizontal swipe past the threshold steps the deck; left goes forward.
                fun commitDrag(dx: Float, dy: Float) {
                    // Worked example with a threshold of 40: dx = -60 and dy = 30 passes, because
                    // 60 > 40 and 60 > 45, so it steps with direction 1. dx = -60 and dy = 50
                    // fails, because 60 is not greater than 75, so nothing happens.
                    if (abs(dx) > dragThreshold && abs(dx) > abs(dy) * 1.5f) {
                        todayOneThingSectionStep(
                            phase = phase,
                            deck = deck,
                            slideForward = slideForward,
                            index = index,
                            direction = if (dx < 0f) 1 else -1,
                        )
                    }
                }
                // The drag-end observer is the base of the modifier chain. The tap and long-press
                // menu at the next step are layered onto it, so one modifier carries both
                // gestures.
                val dragModifier = Modifier.observeDragEnd(24.dp, ::commitDrag)
                // The click is logged on every tap. The action runs only when the candidate has
                // one, and it goes through the section tap helper together with pendingReturn.
                val onTap: () -> Unit = {
                    Analytics.click("card_action")
                    candidate.action?.let { action ->
                        todayOneThingSectionTap(onPerform, pendingReturn, candidate, action)
                    }
                }
                // Built as a lambda so the menu asks for its entries only when opened. Candidates
                // of kind "season.evergreen" get no entries. The two entries call the same dismiss
                // helper and differ only in the forever flag: false for the first, true for the
                // second.
                val contextActions: () -> List<AppActionItem> = {
                    if (candidate.kind == "season.evergreen") {
                        emptyList()
                    } else {
                        listOf(
                            AppActionItem(
                                title = "今天不看这类",
                                `systemImage` = "eye.slash",
                                action = {
                                    todayOneThingSectionDismissKind(
                                        ctx = ctx,
                                        index = index,
                                        current = current,
                                        deck = deck,
                                        phase = phase,
                                        candidate = candidate,
                                        forever = false,
                                    )
                                },
                            ),
                            AppActionItem(
                                title = "以后少推这类",
                                `systemImage` = "hand.thumbsdown",
                                action = {
                                    todayOneThingSectionDismissKind(
                                        ctx = ctx,
                                        index = index,
                                        current = current,
                                        deck = deck,
                                        phase = phase,
                                        candidate = candidate,
                                        forever = true,
                                    )
                                },
                            ),
                        )
                    }
                }
                val markModifier = dragModifier.appTapOrLongPressMenu(
                    onTap = onTap,
                    longPressHint = "这类提醒",
                    contextTitle = candidate.title,
                    contextActions = contextActions,
                )
                // Feeling candidates get the feeling row as trailing content. They pass neither
                // tappable nor chips, so those parameters keep the card's defaults.
                if (candidate.inline == TodayOneThingCandidate.Inline.Feeling) {
                    TodayOneCard(
                        tone = tone,
                        kicker = candidate.kicker,
                        title = candidate.title,
                        mark = candidate.mark,
                        modifier = markModifier,
                        reason = candidate.displayReason,
                        tint = candidate.tint,
                        tintStrong = candidate.tintStrong,
                        done = candidate.done,
                        seals = front.seals,
                    ) {
                        // A new row host is constructed and called right away on each
                        // recomposition. It receives the same deck, index, phase and seals state,
                        // so a feeling choice can move the card along.
                        TodayOneFeelingRowHost(tone, candidate, onFeeling, ctx, lightStore, deck, index, phase, seals)()
                    }
                } else {
                    // The card is marked tappable only when there is an action. Each chip sends
                    // its own action through the same tap helper used for the whole card.
                    TodayOneCard(
                        tone = tone,
                        kicker = candidate.kicker,
                        title = candidate.title,
                        mark = candidate.mark,
                        modifier = markModifier,
                        reason = candidate.displayReason,
                        tappable = candidate.action != null,
                        tint = candidate.tint,
                        tintStrong = candidate.tintStrong,
                        done = candidate.done,
                        seals = front.seals,
                        chips = chips,
                        onChip = { chip ->
                            todayOneThingSectionTap(onPerform, pendingReturn, candidate, chip.action)
                        },
                    )
                }
            }
            is TodayOnePhase.Receipt -> {
                // front.phase is smart-cast to Receipt here, so its receipt holds both the line to
                // show and the candidate it came from.
                val receipt = front.phase.receipt
                val rc = receipt.candidate
                // A TopStart box lays out the card first and draws the stamp over it. The stamp is
                // then aligned on its own to the bottom-end corner.
                Box(contentAlignment = Alignment.TopStart) {
                    // The ghost card takes its kicker, mark and tints from the original candidate
                    // but shows the receipt line as its title.
                    TodayOneCard(
                        tone = tone,
                        kicker = rc.kicker,
                        title = receipt.line,
                        mark = rc.mark,
                        tint = rc.tint,
                        tintStrong = rc.tintStrong,
                        ghost = true,
                        seals = front.seals,
                    )
                    TodayOneStamp(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(end = 20.dp, bottom = 18.dp),
                        reduceMotion = reduceMotion,
                    )
                }
                // Hold the receipt once per receipt id, then hand off to the next card.
                LaunchedEffect(receipt.id) {
                    // Keyed on receipt.id, a recomposition with the same id does not restart the
                    // effect, while a new id cancels the old coroutine and starts another. The
                    // effect is also cancelled if this content leaves composition.
                    advanceTodayOneReceipt(
                        receipt = receipt,
                        current = current,
                        phase = phase,
                        slideForward = slideForward,
                        ctx = ctx,
                        deck = deck,
                        index = index,
                    )
                }
            }
        }
    }
}
