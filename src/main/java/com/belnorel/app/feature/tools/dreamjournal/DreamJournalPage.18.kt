package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.season.getNonEmpty
import com.belnorel.app.feature.season.support.BiographyCinnabarPill
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionRecord
import com.belnorel.app.shared.AppLightInteractionStore

@Composable
private fun ColumnScope.WakeSheet(
    model: DreamJournalViewModel,
    profile: HomeProfile,
    book: DreamComposeBook,
    appLightInteractions: List<AppLightInteractionRecord>,
    onOpenMoodJournal: () -> Unit,
    onMark: (String, String) -> Unit,
) {
    val wakeFootnote = book.psych?.view?.getNonEmpty()
    DreamCardTitle(
        title = model.t("secWake", "醒来之后"),
        lines = if (wakeFootnote != null) 3 else 2,
        trailing = {
            if (!profile.isPreview) BiographyCinnabarPill(
                label = "记心情",
                icon = "heart",
                onClick = onOpenMoodJournal,
                a11y = "醒来的心情，也记一笔，进心情笔记",
            )
        },
    )
    book.wake?.intro?.getNonEmpty()?.let { DreamGentleText(it, size = 13f, tint = BiographyStyle.ink3, lineHeightSp = 4f) }
    book.wake?.step?.getNonEmpty()?.let { step ->
        DreamGentleText(step, strong = true, size = 17f, tint = BiographyStyle.ink, lineHeightSp = 6f)
        // The step counts as done once today's (or this record's) mood entry holds the same text.
        val wakeRecordId = AppLightInteractionStore.recordID(AppLightInteractionKind.DreamMood, profile.id, model.currentRecordID ?: AppLightInteractionStore.dayKey())
        // A missing record yields null, which never equals the step, so the button stays active
        // until a mood entry stores exactly this text.
        val repeatedDream = appLightInteractions.firstOrNull { it.id == wakeRecordId }?.value == step
        // Once marked, the button is disabled, so the step cannot be recorded twice.
        DreamSealButton(
            title = model.t(if (repeatedDream) "btnWakeDone" else "btnWakeDo", if (repeatedDream) "已记下" else "今天就这么做"),
            icon = if (repeatedDream) "checkmark" else "seal",
            enabled = !repeatedDream,
            active = !repeatedDream,
            onClick = { Analytics.click("wake_sheet_mark_wake"); onMark(step, book.head?.title ?: "") },
        )
    }
    // A null or empty question list hides the whole block, label included.
    book.questions?.takeIf { it.isNotEmpty() }?.let { qs ->
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 2.dp)) {
            DreamAskLabel(model.t("secQuestions", "再想一想"))
            qs.forEach { q ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // The 8dp top offset lines the 4dp dot up with the first text line, since the
                    // row aligns to the top.
                    Box(modifier = Modifier.padding(top = 8.dp).size(4.dp).background(BiographyStyle.ink3.dreamOpacity(0.5f), CircleShape))
                    DreamGentleText(q, size = 14f, tint = BiographyStyle.ink2, lineHeightSp = 4f, modifier = Modifier.weight(1f))
                }
            }
        }
    }
}
