/*
 * Renders one home-care action as a single vertical sheet: a heading, the action's title with its
 * duration and summary, its steps separated by thin rules, and a row with a confirm button and,
 * sometimes, a swap control. Whether payload is null sets the sheet's state: with a payload, a
 * change summary and closing line appear, the button switches label, flag and description, and the
 * swap control is hidden. Taps are not handled here but passed out through onConfirm and onSwap.
 * Size changes animate over 250 ms.
 */
package com.belnorel.app.feature.tools.homecare

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.shared.rememberReduceMotion

@Composable
fun HomeCareActionSheet(
    action: HomeCareAction,
    payload: HomeCareCompletionPayload?,
    area: HomeCareArea,
    onConfirm: () -> Unit,
    onSwap: () -> Unit,
) {
    // Read on every composition, so the choice below follows the current setting.
    val reduceMotion = rememberReduceMotion()
    // Size changes are only animated when the user has not asked for reduced motion.
    val motion = if (reduceMotion) Modifier else Modifier.animateContentSize(tween(250, easing = easeInOut))
    // The motion modifier is chained after fillMaxWidth, so the whole sheet resizes smoothly when
    // the payload block appears or disappears.
    Column(
        Modifier
            .fillMaxWidth()
            .then(motion),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        HomeCareSectionTitle("今天照看这一处")
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                action.title,
                color = BiographyStyle.ink,
                style = TodayType.serif(20f, bold = true).withLineSpacing(5f),
            )
            // Duration and summary share one Text so they wrap together. The duration is bold
            // ink2, followed by a spaced middle dot and the summary in lighter ink3.
            Text(
                buildAnnotatedString {
                    withStyle(SpanStyle(color = BiographyStyle.ink2, fontWeight = FontWeight.Bold)) {
                        append(action.durationText)
                    }
                    withStyle(SpanStyle(color = BiographyStyle.ink3)) {
                        append("  ·  ${action.enoughSummary}")
                    }
                },
                style = TodayType.serif(13f).withLineSpacing(3f),
            )
        }

        Column(Modifier.fillMaxWidth()) {
            action.stepPresentations.forEachIndexed { index, step ->
                HomeCareStepRow(index, step)
                // Dividers go only between steps. With three steps (lastIndex 2), rules follow
                // indexes 0 and 1 but not 2. With zero steps, nothing is drawn.
                if (index < action.stepPresentations.lastIndex) {
                    Box(
                        Modifier
                            .padding(vertical = 10.dp)
                            .padding(start = 34.dp)
                            .fillMaxWidth()
                            .height(0.6.dp)
                            .background(BiographyStyle.hair),
                    )
                }
            }
        }
        // The summary and closing line appear only when a payload exists.
        payload?.let {
            Column(Modifier.padding(top = 2.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    it.changeSummary,
                    color = BiographyStyle.ink,
                    style = TodayType.serif(15f, bold = true),
                )
                Text(
                    "一处就够了，其余的明天再说。",
                    color = BiographyStyle.ink3,
                    style = TodayType.serif(12.5f),
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Label, boolean flag and spoken description all switch on payload, and the
            // description includes the area's title. onConfirm is the same callback in both
            // states. The filled-state description says a second tap cancels, so the caller
            // decides what a repeat tap does.
            HomeCareSealButton(
                if (payload == null) "此处已安" else "已安此处",
                payload != null,
                if (payload == null)
                    "记下今天照看了${area.title}"
                else
                    "今天已照看${area.title}，再点取消",
                onConfirm,
            )
            // Swapping is offered only before completion and only when the area has at least two
            // actions, since a single action has nothing to swap to.
            if (payload == null && area.actions.size > 1) {
                // The semantics lambda is remembered per area, so recompositions reuse it until
                // the area changes.
                val swapSemantics: SemanticsPropertyReceiver.() -> Unit = remember(area) {
                    {
                        contentDescription = ChineseScript.display("换一件${area.title}的小事")
                    }
                }
                // Clickable comes before the horizontal padding, so the padded edges of the 40 dp
                // pill are tappable too. mergeDescendants makes the symbol and label one
                // accessibility element that carries the swap description.
                Row(
                    Modifier
                        .height(40.dp)
                        .background(BiographyStyle.paperDeep, CircleShape)
                        .plainClickable(onClick = onSwap)
                        .padding(horizontal = 12.dp)
                        .semantics(mergeDescendants = true, properties = swapSemantics),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    HomeCareSwapSymbol(BiographyStyle.ink2, 11.dp)
                    Text(
                        "换个小事",
                        color = BiographyStyle.ink2,
                        softWrap = false,
                        maxLines = 1,
                        style = TodayType.serif(13.5f),
                    )
                }
            }
        }
    }
}
