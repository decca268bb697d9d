/*
 * Shows one mood note as a dialog body: a heading from the note's day and mood word, the trimmed
 * note text in a scroll area capped at 300 dp, and a full-width button that logs a click event and
 * then calls onClose.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.design.sansStyle
import com.belnorel.app.feature.mindtrace.MindTraceAnalytics
import com.belnorel.app.feature.mindtrace.data.MoodNote
import com.belnorel.app.feature.mindtrace.ui.MtText

/**
 * Only the scroll position is remembered here; whether the dialog is shown is left to the caller,
 * which learns of the close request through onClose.
 */
@Composable
internal fun FullTextDialog(
    note: MoodNote,
    onClose: () -> Unit,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, top = 22.dp, end = 20.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The heading joins the formatted day title and the mood word with a middle dot.
        MtText(
            "${MoodMemoirLogic.dateTitle(note.dayKey)} · ${note.moodLevel.word}",
            TodayType.serif(17f, true),
            BiographyStyle.ink,
        )
        // Placing heightIn(max) before verticalScroll lets short notes take only their own height
        // while long ones stop at 300 dp and scroll inside, so the button stays in view; trimming
        // drops blank edges inside the corner brackets.
        Column(
            Modifier
                .fillMaxWidth()
                .heightIn(max = 300.dp)
                .verticalScroll(rememberScrollState()),
        ) { MtText("「${note.text.trim()}」", TodayType.serif(16f), BiographyStyle.ink, Modifier.fillMaxWidth(), lineSpacing = 8f) }
        // The click event is logged before onClose runs, and the minimum height keeps the tap
        // target at least 46 dp tall.
        Box(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 46.dp)
                .pressable { MindTraceAnalytics.click("full_text_dialog_full_note"); onClose() }
                .background(AppTheme.interactionPrimary, ContinuousRoundedRectShape(13.dp)),
            contentAlignment = Alignment.Center,
        ) { MtText("合上", sansStyle(14.5f, FontWeight.SemiBold), Color.White) }
    }
}
