/*
 * Shows the day's mood level as a warm-tinted paper card with two actions. ReceiptCard fills
 * DialHeader from the MoodLevel's word and plain text, then lays out a row with a create-profile
 * button and a compact outline button. Each button logs an analytics click first and then calls
 * the callback it was given, so navigation and state changes stay with the caller.
 */
package com.belnorel.app.feature.today

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.feature.today.support.MinScaleText

@Composable
internal fun DialHeader(tone: TodayTone, eyebrow: String, headline: String, subtitle: String, headColor: Color) {
    Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
        TodayOneMarkView(TodayOneThingCandidate.Mark.Glyph("天"), tone = tone)
        // Weight 1f gives the text column only the width left after the mark and the 14dp gap, so
        // long text is held in that space instead of widening the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(eyebrow, style = TodayType.sans(10.5f).copy(letterSpacing = 1.sp), color = tone.ink3, maxLines = 1)
            Text(headline, style = TodayType.serif(16f), color = headColor, maxLines = 1)
            // The ink2 color goes in through the style because this call passes no separate color
            // argument.
            MinScaleText(subtitle, style = TodayType.serif(13f).copy(color = tone.ink2), minScale = 0.85f)
        }
    }
}

@Composable
internal fun ReceiptCard(
    level: MoodLevel,
    tone: TodayTone,
    onCreateProfile: () -> Unit,
    onDismiss: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .todayOnePaper(TodayOneThingCandidate.Tint.warm, true)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The headline puts level.word in the middle of fixed text, and the subtitle shows
        // level.plain unchanged.
        DialHeader(
            tone = tone,
            eyebrow = "今天心情",
            headline = "今天心里是「${level.word}」",
            subtitle = level.plain,
            headColor = tone.ink,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Weight 1f lets this button take the width left after the fixed 70dp outline button
            // and the 10dp gap.
            TodayCreateProfileButton(
                title = "建档，生成小传",
                modifier = Modifier.weight(1f),
                onClick = { Analytics.click("receipt_card_create_profile"); onCreateProfile() },
            )
            // The analytics event is sent before onDismiss runs, the same order as the
            // create-profile button.
            OutlineButton(title = "重拨", width = 70.dp, tone = tone, onClick = { Analytics.click("receipt_card_logged"); onDismiss() })
        }
    }
}
