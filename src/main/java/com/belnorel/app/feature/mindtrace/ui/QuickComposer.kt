/*
 * Renders the quick mood-entry panel: a dial, a face with the current draft level's word and
 * description, save and cancel buttons, a link to the mood journal, and a note for preview
 * profiles. All state lives in the model. The dial writes to model.dialValue, cancel clears
 * model.isComposing, and save logs a click before calling model.save with the reader's forecast
 * for today.
 */
package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.mindtrace.data.MindTraceReader
import com.belnorel.app.feature.mindtrace.data.MindTraceText
import kotlin.math.min
import kotlin.reflect.KFunction1

// Turns a day count into the words used in the journal hint.
private val cn: KFunction1<Int, String> = ::chineseCount

@Composable
internal fun QuickComposer(
    model: MindTracePageModel,
    reader: MindTraceReader,
    boardWidth: Dp,
) {
    // Read once so the face, the word and the description all show the same draft level during one
    // composition.
    val level = model.draftLevel

    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxWidth(),
    ) {
        // The height is 62% of the board width, capped at 204 dp. A 300 dp board gives 186 dp,
        // while a 360 dp board would give 223.2 dp and is capped to 204 dp.
        MoodPressureDial(
            value = model.dialValue,
            onValueChange = { model.dialValue = it },
            modifier = Modifier
                .padding(top = 4.dp)
                .height(min(boardWidth.value * 0.62f, 204f).dp),
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            TodayMoodFace(
                level = level.rawValue,
                size = 26.dp,
                color = BiographyStyle.ink,
                modifier = Modifier.padding(top = 2.dp),
            )
            // The weight gives this text column the row width left after the 26 dp face and the 12
            // dp gap, so a long description wraps instead of pushing the face aside.
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.weight(1f),
            ) {
                MtText(level.word, TodayType.serif(22f, bold = true), BiographyStyle.ink)
                MtText(
                    MindTraceText.tidy(level.plain),
                    TodayType.serif(13f),
                    BiographyStyle.ink3,
                    Modifier.fillMaxWidth(),
                    lineSpacing = 4f,
                )
            }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(top = 2.dp),
        ) {
            // The event is logged before model.save runs, and the save is given
            // reader.forecastToday.
            BiographySealButton(
                title = "记下",
                icon = MindTraceSfSymbol.pencilLine,
                modifier = Modifier.weight(1f),
                onClick = {
                    model.click("quick_composer_save")
                    model.save(reader.forecastToday)
                },
            )
            // Cancelling only clears isComposing; the dial value is left as it is.
            InkButton("算了") { model.isComposing = false }
        }

        // Link into the mood journal.
        val journalRecorded = reader.recentRecordedCount
        // A positive recorded count picks the message that spells the count through cn, so 3
        // becomes cn(3). Zero or a negative count falls back to the general invitation.
        val journalHint = MindTraceText.tidy(
            if (journalRecorded > 0) {
                "近十四天记了${cn(journalRecorded)}天，想写细一点去心情笔记"
            } else {
                "想写细一点（词、原因、一句话），去心情笔记"
            },
        )
        // Like the save button, the link logs a click before calling model.onOpenMoodJournal.
        BiographyInlineLink(
            text = journalHint,
            onClick = {
                model.click("quick_composer_open_mood_journal")
                model.onOpenMoodJournal()
            },
            modifier = Modifier
                .negativePadding(horizontal = 6.dp),
        )

        // Shown only while the profile is still a preview.
        if (model.profile.isPreview) {
            // fillMaxWidth lets the preview note wrap across the whole column width.
            MtText(
                text = MindTraceText.tidy(
                    "还没建档也能记，先放在这台手机里；以后建了档案，会自动归到最早的那一份。",
                ),
                style = TodayType.serif(12f),
                color = BiographyStyle.ink3,
                modifier = Modifier.fillMaxWidth(),
                lineSpacing = 3f,
            )
        }
    }
}
