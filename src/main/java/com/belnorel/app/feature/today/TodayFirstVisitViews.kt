/*
 * Shows the Today screen's first-visit card, crossfading between a mood dial and a lamp card based
 * on the stage. During the greeting or dial stage, the dial keeps a local slider value starting at
 * 3.0, rounds and clamps it to a mood level, and passes that level to onDial on confirm. Any other
 * stage shows the lamp card, seeded from a pending first mood when one is stored.
 */
package com.belnorel.app.feature.today

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.memory.TodayFirstVisitStage
import com.belnorel.app.design.Haptics
import com.belnorel.app.design.easeInOut
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.feature.today.model.TodayPhenology
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.feature.today.support.LocalTodayReduceMotion
import kotlin.math.roundToInt

@Composable
fun TodayFirstVisitCard(
    stage: TodayFirstVisitStage,
    tone: TodayTone,
    phenology: TodayPhenology,
    onDial: (MoodLevel) -> Unit,
    onCreateProfile: () -> Unit,
    onRefine: () -> Unit,
    onBrowse: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The slider value lives only in remember, so it restarts at 3.0 if the card leaves
    // composition; 3.6 rounds to 4 before clamping.
    var value by remember { mutableDoubleStateOf(3.0) }
    var hasMoved by remember { mutableStateOf(false) }
    val reduceMotion = LocalTodayReduceMotion.current
    val previewLevel = MoodLevel.clamping(value.roundToInt())

    Crossfade(
        targetState = stage == TodayFirstVisitStage.greeting || stage == TodayFirstVisitStage.dial,
        modifier = modifier,
        animationSpec = if (reduceMotion) tween(0) else tween(320, easing = easeInOut),
        label = "firstVisitStage",
    ) { showDial ->
        if (showDial) {
            FirstVisitDialCard(
                tone,
                previewLevel,
                hasMoved,
                value,
                { value = it },
                { hasMoved = true },
                {
                    // The click is logged and a soft haptic plays before onDial receives the
                    // rounded previewLevel.
                    Analytics.click("dial_card_dial")
                    Haptics.impact(Haptics.Impact.Soft)
                    onDial(previewLevel)
                },
            )
        } else {
            // Falls back to level 3 when no pending first mood exists.
            val createdLevel = TodayFirstVisitMemory.pendingFirstMood?.level
            TodayFirstLampCard(
                MoodLevel.clamping(createdLevel ?: 3),
                tone,
                onRefine,
                onCreateProfile,
                onBrowse,
            )
        }
    }
}
