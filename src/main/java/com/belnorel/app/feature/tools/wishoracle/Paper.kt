/*
 * Lays out the paper layer of the wish oracle screen from a shared WishOracleState: a method
 * picker row on top, then either the ask block or the result paper, plus a create-profile prompt
 * when the profile is a preview. Paper reads state and never changes it, so it only decides which
 * pieces show. The result is keyed by reading id so each new reading plays its own entrance. Width
 * flows down: the given width loses 48dp of side padding before the picker splits it into five
 * slots.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.shared.AppLightInteractionRecord

/** 纸面层：方法条 → 起卦中 → 结果 / 求签页内容。 */
@Composable
internal fun Paper(
    state: WishOracleState,
    width: Dp,
    lightRecords: List<AppLightInteractionRecord>,
    onCreateProfile: () -> Unit,
) {
    // The 48dp is the 24dp start and end padding that MethodPicker applies, so slots fit the
    // padded row.
    val contentWidth = width - 48.dp
    // 方法条：常驻，始终是五支签。
    MethodPicker(state, contentWidth, modifier = Modifier.padding(start = 24.dp, top = 18.dp, end = 24.dp))

    val reading = state.reading
    // This holds exactly when the check below fails, so the intro and the ask block appear
    // together and never alongside the result.
    if (reading == null || state.stagePhase.isCasting) {
        // 未出结果或起卦中：方法介绍随所选方法交叉淡入淡出。
        Crossfade(targetState = state.method, animationSpec = tween(250), label = "plainIntro") { }
    }
    // A reading that exists while casting still shows the ask page, so an old result does not
    // flash during a new cast.
    if (reading != null && !state.stagePhase.isCasting) {
        // —— 结果页 ——
        if (showsAskedLine(state, reading)) {
            AskedLine(state, reading, modifier = Modifier.padding(start = 24.dp, top = 16.dp, end = 24.dp))
        }
        // 每支签按 id 独立进场，不复用旧节点。
        key(reading.id) {
            // Starting at false with target true makes AnimatedVisibility play the enter animation
            // on first composition, and key resets this per reading id.
            val visibleState = remember { MutableTransitionState(false).apply { targetState = true } }
            val spec = SwiftUIAnimation.spring<IntOffset>(0.48f, 0.86f)
            AnimatedVisibility(
                visibleState = visibleState,
                enter = fadeIn(SwiftUIAnimation.spring(0.48f, 0.86f)) + slideInVertically(spec) { it / 8 },
                exit = ExitTransition.None,
            ) {
                Column {
                    ResultPaper(state, reading, width, lightRecords)
                }
            }
        }
    } else {
        // —— 求签页 ——
        AskBlock(state, modifier = Modifier.padding(start = 24.dp, top = 18.dp, end = 24.dp))
    }

    if (state.profile.isPreview) {
        Column(
            modifier = Modifier.padding(start = 24.dp, top = 28.dp, end = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                "这一页问的是示例档案「${state.profile.name}」。建一份自己的，今天抽到的签、带走的那一步都会记在你名下。",
                color = BiographyStyle.ink2,
                style = TodayType.serif(13f).withLineSpacing(3f),
            )
            BiographySealButton("建一份自己的档案", symbol = "plus") {
                // The click is logged before the callback runs.
                Analytics.click("paper_create_profile")
                onCreateProfile()
            }
        }
    }
}

// ── 方法条快速切换器 ──

@Composable
private fun MethodPicker(state: WishOracleState, width: Dp, modifier: Modifier = Modifier) {
    // Four 8dp gaps sit between five slots, so a 327dp width gives (327 − 32) / 5 = 59dp per slot.
    val slot = (width - 8.dp * 4) / 5
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(112.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // The slot is passed as a plain dp number, and the slot math assumes five entries.
        WishOracleMethod.entries.forEach { method -> Slip(state, method, slot.value) }
    }
}
