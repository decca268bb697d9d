/*
 * Renders the first-visit mood card: a header with a glyph mark and asking text, a
 * MoodPressureDial, and a button below it. The caller owns the dial value and the mood level. The
 * card passes dial moves back through onValueChange, calls onSaveLevel on each dial tick, and
 * sends the button tap to onDetail. firstMoodRecordedToday switches the glow, the subtitle and the
 * button title between an invitation and the current level's wording.
 */
package com.belnorel.app.feature.today

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.Haptics
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.feature.mindtrace.calendar.moodYearGridTint
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.feature.mindtrace.ui.MoodPressureDial
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.feature.today.support.MinScaleText

/**
 * The card holds no state of its own and never derives level from value. Both come from the
 * caller, so the texts match the dial position only if the caller keeps them in step.
 */
@Composable
internal fun FirstVisitDialCard(
    tone: TodayTone,
    level: MoodLevel,
    firstMoodRecordedToday: Boolean,
    value: Double,
    onValueChange: (Double) -> Unit,
    onSaveLevel: () -> Unit,
    onDetail: () -> Unit,
) {
    // The glow is tinted by the level's grid color, but its opacity is 0 until a mood is recorded
    // today, so nothing is drawn before that. Padding comes after the glow, so the glow covers the
    // whole card, padding included.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .todayOnePaper(TodayOneThingCandidate.Tint.dusk, isHero = true)
            .todayCardGlow(moodYearGridTint(level.rawValue), if (firstMoodRecordedToday) 0.38f else 0f)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        ) {
        // The mark and the text column sit 14dp apart and are centered vertically on each other.
        Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TodayOneMarkView(TodayOneThingCandidate.Mark.Glyph("天"), tone = tone)
                // Weight 1f gives the texts only the width left beside the mark. They are stacked
                // 5dp apart.
                Column(
                    modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.Start,
                ) {
                    // Held to one line, at 10.5sp with 1sp letter spacing.
                    Text(
                        "初见 · 今天",
                        color = tone.ink3,
                        maxLines = 1,
                        style = TodayType.sans(10.5f).copy(letterSpacing = 1.sp),
                    )
                    // The question shrinks rather than wraps, from 16sp down to 16 × 0.85 = 13.6sp
                    // at the smallest.
                    MinScaleText(
                        TodayMoodAsk.question(),
                        style = TodayType.serif(16f, bold = true).copy(color = hex("8E563B")),
                        minScale = 0.85f,
                    )
                    // Before the first record this line asks for a dial turn; afterwards it shows
                    // the level's plain text.
                    MinScaleText(
                        if (firstMoodRecordedToday) level.plain else "拨一下针，不用打字。",
                        style = TodayType.serif(13f).copy(color = tone.ink2),
                        minScale = 0.85f,
                    )
                }
            }
            // Height 98 includes the 12 top padding, leaving the dial 86 tall. Saving runs before
            // the selection haptic, so the haptic follows the save call.
            MoodPressureDial(
                value = value,
                onValueChange = { onValueChange(it) },
                modifier = Modifier.height(98.dp).padding(top = 12.dp),
                onTick = {
                    onSaveLevel()
                    Haptics.selection()
                },
            )
            // Tapping the button opens detail and does not save; saving happens only through the
            // dial's onTick. The hint always names the current level, even before anything is
            // recorded.
            DialButton(
                title = if (firstMoodRecordedToday) "就是这样，" + level.word else "就这样，平常心",
                tone = tone,
                accessibilityLabel = "记下这一档：" + level.word,
                modifier = Modifier.padding(top = 6.dp),
                onClick = onDetail,
            )
    }
}
