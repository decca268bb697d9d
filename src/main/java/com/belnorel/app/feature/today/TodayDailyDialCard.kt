/*
 * Shows a daily mood card that switches between a pending dial and a receipt, depending on whether
 * a level is stored for dayKey. The dial's double value starts at 3.0 and is rounded and passed to
 * MoodLevel.clamping. Once the dial has moved, that level drives the glow tint, the subtitle and
 * the button label. Committing stores the raw level for the day, records it as a note using the
 * profile and the shared light interaction store, then sets logged so Crossfade shows the receipt.
 * Dismissing the receipt or a new dayKey resets the pending state.
 */
package com.belnorel.app.feature.today

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.Haptics
import com.belnorel.app.design.hex
import com.belnorel.app.design.easeInOut
import com.belnorel.app.feature.mindtrace.calendar.moodYearGridTint
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.feature.mindtrace.ui.MoodPressureDial
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.feature.today.support.LocalTodayReduceMotion
import com.belnorel.app.shared.AppLightInteractionStore
import kotlin.math.roundToInt

@Composable
fun TodayDailyDialCard(
    tone: TodayTone,
    dayKey: String,
    profile: HomeProfile,
    onCreateProfile: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A continuous dial position; 3.0 is the resting value at start and after every reset.
    var dialValue by remember { mutableDoubleStateOf(3.0) }
    // Gates the glow alpha (0.38 versus 0), the subtitle, the button label and the one-time
    // selection haptic.
    var hasMoved by remember { mutableStateOf(false) }
    // 当日已记 → 回档章态（跨天由 dayKey 变化触发重读）
    var logged by remember { mutableStateOf(TodayFirstVisitMemory.dialLevel(dayKey)) }
    // When true, the crossfade below uses a zero-length tween.
    val reduceMotion = LocalTodayReduceMotion.current
    val store = AppLightInteractionStore.shared
    // Recomputed on every recomposition, for example 2.4 rounds to 2 before clamping.
    val level = MoodLevel.clamping(dialValue.roundToInt())
    // dayKey 变化 → 重读记忆、复位待定态
    LaunchedEffect(dayKey) {
        // The remember calls above have no key, so they keep the previous day's values; this
        // effect refreshes them.
        logged = TodayFirstVisitMemory.dialLevel(dayKey)
        hasMoved = false
        dialValue = 3.0
    }
    // A null logged shows the dial and a non-null one shows the receipt; storedLevel lets each
    // faded branch keep its own value.
    Crossfade(
        targetState = logged,
        modifier = modifier,
        animationSpec = if (reduceMotion) tween(0) else tween(300, easing = easeInOut),
        label = "dailyDial",
    ) { storedLevel ->
        if (storedLevel != null) {
            val storedMood = MoodLevel.clamping(storedLevel)
            // onDismiss only resets local state and does not write TodayFirstVisitMemory, so a
            // later dayKey change rereads the stored level.
            ReceiptCard(storedMood, tone, onCreateProfile, onDismiss = {
                logged = null
                hasMoved = false
                dialValue = 3.0
            })
        } else {
        // The glow stays invisible until the dial is first moved.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .todayOnePaper(TodayOneThingCandidate.Tint.dusk, true)
                .todayCardGlow(moodYearGridTint(level.rawValue), if (hasMoved) 0.38f else 0f)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val ask = TodayMoodAsk.question()
            DialHeader(
                tone = tone,
                eyebrow = "今天 · 心里的天",
                headline = ask,
                subtitle = if (hasMoved) level.plain else "拨一下针，不用打字。",
                headColor = hex("8E563B"),
            )
            // 拨盘：复用 MindTrace 的 MoodPressureDial
            MoodPressureDial(
                value = dialValue,
                onValueChange = {
                    if (!hasMoved) {
                        // Fires once per reset, since hasMoved stays true until dismissal or a
                        // dayKey change.
                        hasMoved = true
                        Haptics.selection()
                    }
                    dialValue = it
                },
                modifier = Modifier.height(98.dp).padding(top = 12.dp),
            )
            // Even unmoved, a commit stores the level from 3.0, i.e. MoodLevel.clamping(3).
            val commitLabel = if (hasMoved) "就是这样，${level.word}" else "就这样，平常心"
            // The click stores the day's level, then records the note, and sets logged last to
            // switch the view.
            DialButton(
                title = commitLabel,
                tone = tone,
                accessibilityLabel = "记下这一档：${level.word}",
                modifier = Modifier.padding(top = 6.dp),
                onClick = {
                    Analytics.click("dial_card_picked")
                    Haptics.impact(Haptics.Impact.Soft)
                    val raw = level.rawValue
                    TodayFirstVisitMemory.setDialLevel(raw, dayKey)
                    // 把这一档记成一条笔记
                    TodayFirstVisitMemory.recordDialAsNote(level, profile, lightStore = store)
                    logged = raw // Crossfade 切到回档章态
                },
            )
        }
        }   // else(未记 → 待定态)
    }
}
