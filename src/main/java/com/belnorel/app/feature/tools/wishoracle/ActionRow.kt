/*
 * Renders the wish-oracle action checklist row and the footer under a reading, both driven by the
 * shared WishOracleState. A tap on a row logs an analytics click, then hands the action, the
 * reading's legacy, the force label and the current added flag to toggleOracleAction, so state
 * decides the new value and the row only redraws once state changes added. The footer logs a click
 * and then calls beginCasting or clearForAnother, choosing its buttons by the reading's method.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.pressable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.shared.SFSymbolIcon

/** Tap toggles the action; tapping does nothing in preview. */
@Composable
internal fun ActionRow(
    state: WishOracleState,
    action: String,
    added: Boolean,
    reading: WishOracleReading,
    forceLabel: String,
) {
    // Preview is read three ways: it disables pressable, it is checked again inside onClick before
    // touching state, and it dims the empty ring (0.3 instead of 0.6 alpha).
    val preview = state.profile.isPreview
    // The same shape clips the row background whether or not the action is added.
    val rowShape = ContinuousRoundedRectShape(12.dp)
    // markT runs from 0 to 1 over 180 ms when added flips, and back again when it clears. The ring
    // uses 1 - markT while the fill and check use markT, so they crossfade: halfway through, the
    // ring and fill are both at 0.5 alpha, with the fill's 0.94 colour alpha on top.
    val markT by animateFloatAsState(
        targetValue = if (added) 1f else 0f,
        animationSpec = androidx.compose.animation.core.tween(
            durationMillis = 180,
        ),
        label = "actionMark",
    )

    // Unlike the mark, the row background swaps at once between vermilionSoft and half-alpha
    // paperDeep when added changes.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = if (added) BiographyStyle.vermilionSoft
                else BiographyStyle.paperDeep.copy(alpha = 0.5f),
                shape = rowShape,
            )
            .pressable(enabled = !preview, onClick = {
                Analytics.click("action_row_toggle_oracle_action")
                if (!preview) state.toggleOracleAction(
                    action, reading.legacy, forceLabel, added,
                )
            })
            .padding(horizontal = 12.dp, vertical = 10.dp),
        // `Top` 对齐让 checkbox 钉到第一行，action 文本换行时也不移动。
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Box checkbox — size 22dp。
        Box(
            modifier = Modifier
                .padding(top = 1.dp)
                .size(22.dp),
            contentAlignment = Alignment.Center,
        ) {
            // 未选: 1dp ink circle stroke, fades out as the mark appears.
            Box(
                modifier = Modifier.size(22.dp).alpha(1f - markT).border(
                    width = 1.dp, color = BiographyStyle.ink3.copy(
                        alpha = if (preview) 0.3f else 0.6f,
                    ), shape = CircleShape,
                ),
            )
            // 朱砂 fill overlay 带 opacity 动画。
            Box(
                modifier = Modifier.size(22.dp).alpha(markT).background(
                    color = BiographyStyle.vermilion.copy(alpha = 0.94f),
                    shape = CircleShape,
                ),
            )
            // Declared last in the Box, so the checkmark is drawn above the fill, and it fades
            // with the same markT.
            SFSymbolIcon(
                sfName = "checkmark",
                size = 10.dp,
                tint = hex("FFF3E6"),
                modifier = Modifier.alpha(markT),
                weight = FontWeight.Bold,
            )
        }
        // weight(1f) gives the text whatever width is left after the 22dp box and 12dp gap, so
        // long actions wrap. The 1dp top padding matches the checkbox's, keeping the first line
        // level with it.
        Text(
            text = action,
            modifier = Modifier.weight(1f).padding(top = 1.dp),
            color = BiographyStyle.ink,
            style = TodayType.serif(14f, added).withLineSpacing(extra = 4f),
        )
    }
}

// ============================================================
// Footer — switches between Daily (re-draw) / other methods (re-cast or change question)
// ============================================================

@Composable
internal fun Footer(
    state: WishOracleState,
    reading: WishOracleReading,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // For Daily there is one button, shown only while canDraw holds; otherwise the footer row
        // is empty.
        if (reading.method == WishOracleMethod.Daily) {
            // 日签 — 朱砂印 button: "再抽一支 · 余 N"
            if (state.dailyStore.canDraw) {
                // This button has no weight, so it takes its own width, and its title shows the
                // current remainingDraws count.
                BiographySealButton(
                    title = "再抽一支 · 余 ${state.dailyStore.remainingDraws}",
                    onClick = {
                        Analytics.click("footer_begin_casting")
                        state.beginCasting()
                    },
                )
            }
        } else {
            // 其他方式 — "同一件事再{verb}" + "换件事"。
            BiographySealButton(
                title = "同一件事再${reading.method.verb}",
                modifier = Modifier.weight(1f),
                onClick = {
                    Analytics.click("footer_begin_casting_2")
                    state.beginCasting()
                },
            )
            // The fixed 120dp width here, plus the 12dp spacing, leaves the weighted re-cast
            // button all of the remaining width.
            BiographySealButton(
                title = "换件事",
                symbol = "arrow.uturn.left",
                modifier = Modifier.width(120.dp),
                onClick = {
                    Analytics.click("footer_clear_for_another")
                    state.clearForAnother()
                },
            )
        }
    }
}
